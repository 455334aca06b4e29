/*
 * Implements the profile binding. A static table gives each of the twenty-two view ids a slot from
 * 1 to 22, and the root ConstraintLayout takes slot 0. mapBindings fills a twenty-three-slot array
 * from it, and the private constructor casts each slot into the parent constructor's position. The
 * layout has no variables or observed fields, so the only state is a dirty flag that invalidateAll
 * sets and executeBindings clears.
 */
package com.zaltetec.kakaw.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zaltetec.kakaw.R;
import com.rishabhharit.roundedimageview.RoundedImageView;

public class FragmentProfileBindingImpl extends FragmentProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.languageSelectionLayout, 1);
        sViewsWithIds.put(R.id.lang, 2);
        sViewsWithIds.put(R.id.languageSpinner, 3);
        sViewsWithIds.put(R.id.editProfileIV, 4);
        sViewsWithIds.put(R.id.editImageIV, 5);
        sViewsWithIds.put(R.id.profileImageIV, 6);
        sViewsWithIds.put(R.id.nameLayout, 7);
        sViewsWithIds.put(R.id.nameDummyTV, 8);
        sViewsWithIds.put(R.id.userNameET, 9);
        sViewsWithIds.put(R.id.phoneLayout, 10);
        sViewsWithIds.put(R.id.phoneDummyTV, 11);
        sViewsWithIds.put(R.id.userPhoneTV, 12);
        sViewsWithIds.put(R.id.addressLayout, 13);
        sViewsWithIds.put(R.id.addressDummyTV, 14);
        sViewsWithIds.put(R.id.userAddressTV, 15);
        sViewsWithIds.put(R.id.countryLayout, 16);
        sViewsWithIds.put(R.id.countryDummyTV, 17);
        sViewsWithIds.put(R.id.userCountryTV, 18);
        sViewsWithIds.put(R.id.notificationsLayout, 19);
        sViewsWithIds.put(R.id.notificationsDummyTV, 20);
        sViewsWithIds.put(R.id.notifiactionsSwitch, 21);
        sViewsWithIds.put(R.id.saveProfileTV, 22);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the highest slot, 22, plus one, so bindings[22] is the last valid index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private FragmentProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example, notifiactionsSwitch sits in slot 21 and is the twelfth view argument, so
        // that position casts bindings[21] to Switch. A slot and position that disagree cast the
        // wrong view or throw ClassCastException.
        super(bindingComponent, root, 0
            , (TextView) bindings[14]
            , (RelativeLayout) bindings[13]
            , (TextView) bindings[17]
            , (RelativeLayout) bindings[16]
            , (ImageView) bindings[5]
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[1]
            , (AppCompatSpinner) bindings[3]
            , (TextView) bindings[8]
            , (RelativeLayout) bindings[7]
            , (Switch) bindings[21]
            , (TextView) bindings[20]
            , (RelativeLayout) bindings[19]
            , (TextView) bindings[11]
            , (RelativeLayout) bindings[10]
            , (RoundedImageView) bindings[6]
            , (TextView) bindings[22]
            , (TextView) bindings[15]
            , (TextView) bindings[18]
            , (EditText) bindings[9]
            , (TextView) bindings[12]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's plain tag before setRootTag links this binding to it.
        this.mboundView0.setTag(null);
        // A later bind on the same root then returns this instance instead of mapping the views
        // again.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flag is set under the binding's own lock, the same lock executeBindings uses
                // to clear it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // The result is true between invalidateAll and the next executeBindings, and false
                // otherwise.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist in this layout, so every id returns true and the value is
            // discarded.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no change can trigger a rebind from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag is the only work; no view values are written by this binding.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
