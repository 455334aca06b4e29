/*
 * Shows the user's notification list and opens whatever screen a tapped notification points to.
 * onViewCreated builds the response observer first, then loadNotifications starts the fetch on
 * SettingsViewModel, observes its dataNotifications and attaches the adapter to the RecyclerView.
 * A successful response replaces the adapter's contents. A tap marks the item read, picks one
 * destination in a fixed order of fields, and opens it by replacing frame_container with a back
 * stack entry. Both view models come from the activity, so their data is shared with other screens
 * of that activity.
 */
package com.zaltetec.kakaw.ui.fragment.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.NotificationsAdapter
import com.zaltetec.kakaw.databinding.FragmentNotificationBinding
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.notification.Notification
import com.zaltetec.kakaw.model.notification.NotificationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.SettingsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext

class NotificationsFragment : Fragment(), NotificationsAdapter.OnNotificationClicked {

    private lateinit var mBinder: FragmentNotificationBinding
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java)
    }
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
    }
    var notifications = arrayListOf<Notification>()
    /**
     * The adapter is built at construction with this list and with this fragment as its click
     * listener.
     */
    private val notificationAdapter = NotificationsAdapter(notifications, this)
    private lateinit var notificationsObserver: Observer<FullGeneral<NotificationResponse>>
    private var firstLoad = true
    private var page = 1
    private var loadMore = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinder = FragmentNotificationBinding.inflate(inflater, container, false)
        mBinder!!.executePendingBindings()
        // Clears any views already inside the container before this layout is returned.
        container?.removeAllViews()

        return mBinder!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Constant.setPageTitle(requireActivity(), getString(R.string.notifications))

        // Acts only when firstLoad is true and the response has status true and code 200; the
        // items in data.data are copied into a new list and replace the adapter's contents.
        notificationsObserver = Observer<FullGeneral<NotificationResponse>> {
            if (firstLoad && it.status && it.code == 200) {
                if (it.data != null) {
                    if (page > it.data!!.pages) loadMore = false
                    loadNotifications(ArrayList(it.data!!.data))
                }
                notificationAdapter.notifyDataSetChanged()
            }
        }
        loadNotifications()
    }

    private fun loadNotifications() {
        viewModel.getNotifications()
        // Bound to viewLifecycleOwner, so updates stop arriving once this view is destroyed and
        // the observer is re-registered each time the view is recreated.
        viewModel.dataNotifications.observe(viewLifecycleOwner, notificationsObserver)

        // The adapter and layout manager are set after observing, so an already-held value
        // refreshes the adapter before the list is attached.
        requireView().findViewById<RecyclerView>(R.id.notifiactionsRV).run {
            adapter = notificationAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * Only the first non-null field in this order decides the destination: order_id, product_id,
     * multiProducts, products, cat_id, url. A non-null id of 0 still ends the chain, so order_id =
     * 0 with product_id = 5 opens nothing.
     */
    override fun onNotificationClicked(notification: Notification, position: Int) {
        // The read flag is sent to the server and also set locally, so the row redraws as read
        // without waiting for a new fetch.
        viewModel.readNotification(notification.id)
        notification.read = 1
        notificationAdapter.notifyDataSetChanged()
        if (notification.order_id != null) {
            if (notification.order_id != 0)
                openOrderDetails(notification.order_id.toString())
        } else if (notification.product_id != null) {
            if (notification.product_id != 0)
                openProductDetails(notification.product_id.toString())
        } else if (!notification.multiProducts.isNullOrEmpty())
            filterProducts(notification.multiProducts!!)
        else if (!notification.products.isNullOrEmpty())
            openBannerProducts(notification.products!!)
        else if (notification.cat_id != null) {
            if (notification.cat_id != 0)
                openCategory(notification.cat_id.toString())
        } else if (notification.url != null)
            openURl(notification.url!!)

        (requireActivity() as MainActivity).loadNotifications()
    }

    /**
     * The ids string is passed unchanged to HomeViewModel; the observer uses the fragment itself
     * as lifecycle owner, and only this request's success opens the banner products screen with
     * the returned products.
     */
    private fun filterProducts(ids: String) {
        homeViewModel.getNotificationProducts(ids)
        homeViewModel.dataNotificationProducts.observeNext(this) {
            if (it.status && it.code == 200)
                openBannerProducts(it.data!!)
        }
    }

    /**
     * Clears the adapter's data and adds every given item, so the list shows exactly the latest
     * response and never appends to old items.
     */
    private fun loadNotifications(items: ArrayList<Notification>) {
        items.run {
            notificationAdapter.data.clear()
            notificationAdapter.data.addAll(this)
            notificationAdapter.notifyDataSetChanged()
        }
        notificationAdapter.notifyDataSetChanged()

    }


    /**
     * Each destination receives its id as a string argument; replace plus addToBackStack lets Back
     * return to this list.
     */
    private fun openProductDetails(productID: String) {
        val bundle = Bundle()
        bundle.putString("productID", productID)
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        (requireActivity()).supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Same pattern as product details, with the id stored under "orderID".
     */
    private fun openOrderDetails(orderID: String) {
        val bundle = Bundle()
        bundle.putString("orderID", orderID)
        val fragment = OrderDetailsFragment()
        fragment.arguments = bundle
        (requireActivity()).supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Opens the link in any app that handles ACTION_VIEW for it; if none exists the exception is
     * swallowed and the user stays here.
     */
    private fun openURl(url: String) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        }
        catch (e: ActivityNotFoundException) {}
    }

    /**
     * Passes the category id under "categoryID" along with a "categoryName" argument.
     */
    private fun openCategory(catID: String) {
        val bundle = Bundle()
        bundle.putString("categoryID", catID)
        bundle.putString("categoryName", "")
        val fragment = CategoryProductsFragment()
        fragment.arguments = bundle
        (requireActivity()).supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * The full product list is passed as a parcelable array under "products", so the next screen
     * needs no request of its own.
     */
    private fun openBannerProducts(products:ArrayList<Product>) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("products", products)
        val fragment = BannerProductsFragment()
        fragment.arguments = bundle
        (requireActivity()).supportFragmentManager
            .beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }
}
