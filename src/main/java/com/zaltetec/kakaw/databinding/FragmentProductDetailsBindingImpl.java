/*
 * Implements the product details binding. A static table assigns each of the fifteen view ids a
 * slot from 1 to 15, with the root ConstraintLayout in slot 0. mapBindings fills a sixteen-slot
 * array from that table. The private constructor casts each slot into the position the parent
 * constructor expects. No variables or observed fields exist, so the dirty flag is the only state,
 * and executeBindings just resets it.
 */
package com.zaltetec.kakaw.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;
import com.smarteist.autoimageslider.SliderView;

public class FragmentProductDetailsBindingImpl extends FragmentProductDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.shareProductIV, 1);
        sViewsWithIds.put(R.id.productImageLayout, 2);
        sViewsWithIds.put(R.id.productImagesIS, 3);
        sViewsWithIds.put(R.id.productNameTV, 4);
        sViewsWithIds.put(R.id.productPriceTV, 5);
        sViewsWithIds.put(R.id.productOldPriceTV, 6);
        sViewsWithIds.put(R.id.addToCart, 7);
        sViewsWithIds.put(R.id.shoppingBtnsLayout, 8);
        sViewsWithIds.put(R.id.continueShoppingBtn, 9);
        sViewsWithIds.put(R.id.goToCartBtn, 10);
        sViewsWithIds.put(R.id.quantityLayout, 11);
        sViewsWithIds.put(R.id.btnIncrease, 12);
        sViewsWithIds.put(R.id.txtQuantity, 13);
        sViewsWithIds.put(R.id.btnDecrease, 14);
        sViewsWithIds.put(R.id.btnRemove, 15);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentProductDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the highest slot, 15, plus one; adding a view id to the table means raising this
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentProductDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, the second argument, btnDecrease, comes from bindings[14] because
        // R.id.btnDecrease was put at 14. Changing a table entry without changing the matching
        // index here would cast the wrong view or throw ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[7]
            , (ImageView) bindings[14]
            , (ImageView) bindings[12]
            , (ImageView) bindings[15]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (CardView) bindings[2]
            , (SliderView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[11]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[8]
            , (TextView) bindings[13]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's plain tag. setRootTag then links this binding to root, so a later bind
        // on that view reuses this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests a rebind right after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The binding guards mDirtyFlags with its own monitor, so this write and the reset
                // in executeBindings do not interleave.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // There are no layout variables, so any id is accepted and the value is ignored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a change notification never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The only work is the reset, which makes hasPendingBindings false until invalidateAll
            // runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
