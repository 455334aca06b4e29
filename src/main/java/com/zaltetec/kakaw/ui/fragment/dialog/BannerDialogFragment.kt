/*
 * Shows a non-cancelable dialog with an auto-cycling slider of banners and turns a banner click
 * into navigation. Banners arrive as JSON in the arguments and are parsed lazily, and onStart
 * sizes the window to the passed screen width less 40. Each click is first reported to the parent
 * fragment's HomeViewModel. It is then routed in order of precedence: product id, category id, a
 * multiProducts query, a product list, and finally the banner's URL. Each in-app target replaces
 * frame_container on the activity's back stack. The dialog then dismisses itself, and for
 * multiProducts only after the server's answer arrives.
 */
package com.zaltetec.kakaw.ui.fragment.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ImageSliderAdapter
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.smarteist.autoimageslider.SliderView

class BannerDialogFragment() : DialogFragment(), ImageSliderAdapter.BannerClicked {
    // The banners and the width travel in the arguments, so the dialog the system recreates (after
    // a rotation, say) through the no-argument constructor shows them again.
    constructor(banners: List<Banner>, screenWidth: Int) : this() {
        arguments = Bundle().apply {
            putString("banners", Gson().toJson(banners))
            putInt("screenWidth", screenWidth)
        }
    }

    /**
     * Parsed on first access, which needs arguments to be set; an instance built with the
     * no-argument constructor and given no arguments throws in requireArguments.
     */
    val banners: List<Banner> by lazy {
        Gson().fromJson<List<Banner>>(requireArguments().getString("banners"), object : TypeToken<List<Banner>>() {}.type)
    }
    /**
     * Read again on each access rather than cached; onStart subtracts 40, so a width of 1080 gives
     * a 1040-pixel window.
     */
    val screenWidth get() = requireArguments().getInt("screenWidth")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The dialog already exists here because onCreateDialog runs before onCreateView, and the
        // title feature must be requested before the content view is set.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        return inflater.inflate(R.layout.dialog_banner, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), theme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window's default background so that only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val imgBanner =
            this.view!!.findViewById<SliderView>(R.id.imgBanner)
        setBanner(imgBanner, banners)

        this.view!!.findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dialog?.dismiss()
        }

    }

    private fun setBanner(
        imageSlider: SliderView, bannerList: List<Banner>
    ) {
        // An empty list hides the slider, leaving only the close button.
        if (bannerList.isNullOrEmpty())
            imageSlider.visibility = View.GONE
        else {
            // The adapter gets this fragment as its click callback, which leads into
            // OnBannerClicked.
            val adapter = ImageSliderAdapter(requireContext(), this)
            for (banner in bannerList) {
                adapter.addItem(banner)
            }
            imageSlider.setSliderAdapter(adapter)

            imageSlider.startAutoCycle()
        }

    }

    // The screen that shows the dialog holds its view model, so a click report still under way
    // when the dialog is dismissed and removed is not cancelled with it.
    private val viewModel by lazy {
        ViewModelProvider(requireParentFragment())[HomeViewModel::class.java]
    }

    override fun onStart() {
        super.onStart()
        val width = screenWidth - 40
        dialog?.window?.setLayout(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun OnBannerClicked(banner: Banner?) {
        // The click is reported before any routing, whatever target the banner has.
        viewModel.onBannerClick(banner!!.id)
        // Zero means unset, so the checks fall through in order; a banner with product_id 5 and
        // cat_id 2 opens product 5 and ignores the category.
        if (banner.product_id != 0)
            openProductDetails(banner.product_id)
        else if (banner.cat_id != 0)
            openCategory(banner.cat_id)
        else if (!banner.multiProducts.isNullOrEmpty()) {
            // This target closes the dialog in filterProducts, once its answer has been handled.
            filterProducts(banner.multiProducts)
            return
        } else if (!banner.products.isNullOrEmpty()) {
            openBannerProducts(banner.products)
        } else try {
            // When no installed app can open the URL, ActivityNotFoundException is caught and
            // ignored, and the dialog still dismisses below.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(banner.url)))
        } catch (e: ActivityNotFoundException) {
        }

        // The other targets close the dialog right after a click. DialogFragment.dismiss also
        // removes the fragment, so it is not shown again.
        dismiss()
    }

    private fun filterProducts(multiProducts: String) {
        // The request starts first, and the observer is bound to this dialog's lifecycle, so
        // answers are delivered only while the dialog is started.
        viewModel.getNotificationProducts(multiProducts)
        viewModel.dataNotificationProducts.observe(this) {
            if (it.status && it.code == 200) {
                // Only a success with code 200 navigates, and the cast expects data to hold
                // Product items.
                openBannerProducts(it.data as ArrayList<Product>)
            }
            // The dialog closes once the answer has been handled, whatever it is.
            dismiss()
        }

    }

    private fun openBannerProducts(products: ArrayList<Product>) {
        val b = Bundle()
        // putParcelableArrayList needs Product to be Parcelable, and the list is stored under the
        // key products.
        b.putParcelableArrayList("products", products)
        val fragment =
            BannerProductsFragment()
        fragment.arguments = b
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment).commit()
    }

    private fun openCategory(catId: Int) {
        val bundle = Bundle()
        // The id is stored as a String rather than an Int and categoryName is empty, so the
        // receiver must read both as strings.
        bundle.putString("categoryID", catId.toString())
        bundle.putString("categoryName", "")
        val fragment = CategoryProductsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, fragment).commit()
    }

    private fun openProductDetails(productID: Int) {
        val bundle = Bundle()
        // The product id is likewise passed as a String under productID.
        bundle.putString("productID", productID.toString())
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, fragment).commit()

    }

}
