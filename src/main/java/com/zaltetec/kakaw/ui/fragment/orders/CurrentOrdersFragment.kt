/*
 * Shows the current orders in a RecyclerView and opens an order's details on selection.
 * onViewCreated sets the title, binds the adapter, requests page `page` and observes
 * dataCurrentOrders. A response with status true, code 200 and a non-null list replaces the
 * adapter contents. The scroll callback reads the shared page, lastPage and loadMore fields to
 * decide whether to request another page.
 */
package com.zaltetec.kakaw.ui.fragment.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.OrdersAdapter
import com.zaltetec.kakaw.databinding.FragmentOrdersBinding
import com.zaltetec.kakaw.model.order.Order
import com.zaltetec.kakaw.ui.viewmodel.OrdersViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.OnScrollListener

class CurrentOrdersFragment : Fragment(), OrdersAdapter.OnOrderSelected {

    private lateinit var mBinder: FragmentOrdersBinding
    /**
     * The ViewModel is created on first access and scoped to this fragment.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(OrdersViewModel::class.java) }
    private val ordersAdapter = OrdersAdapter(arrayListOf(), this)
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    private var isScrolling: Boolean = false
    private var page = 1
    private var lastPage = 1
    private var loadMore = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinder = FragmentOrdersBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()
        // Empties the container before the inflated root is returned.
        container?.removeAllViews()
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Constant.setPageTitle(requireActivity(), getString(R.string.trackOrder))
        val ordersRV = requireView().findViewById<RecyclerView>(R.id.ordersRV)

        ordersRV.adapter = ordersAdapter
        ordersRV.layoutManager = LinearLayoutManager(requireContext())
        viewModel.getCurrentOrders(page)
        // handle items data
        viewModel.dataCurrentOrders.observe(viewLifecycleOwner) { response ->
            if (response?.status == true) {
                if (response.code == 200) {
                    if (response.data!!.data != null) {
                        // Example: pages = 1 and page = 2 sets loadMore false, and the scroll
                        // callback then stops requesting.
                        if (page > response.data.pages)
                            loadMore = false
                        // The response list is copied, so clearing the adapter's list leaves the
                        // response untouched.
                        loadOrders(ArrayList<Order>().apply { addAll(response.data.data!!) })
                    }
                }
            }
        }
    }

    // replace the listed orders
    private fun loadOrders(data: ArrayList<Order>) {
        // Clear then add, so the list shows only the newest response.
        ordersAdapter.data.clear()
        ordersAdapter.data.addAll(data)
        ordersAdapter.notifyDataSetChanged()
    }

    override fun onOrderSelected(order: Order) {
        val orderDetails = OrderDetailsFragment()
        val bundle = Bundle()
        // The order id is passed as a string under the key "orderID".
        bundle.putString("orderID", order.id.toString())
        orderDetails.arguments = bundle

        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, orderDetails).commit()
    }

    /**
     * The two booleans are captured by value when this field initializer runs.
     */
    private val onScrollListener = OnScrollListener(
        isLoading, isLastPage, 0
    ) {
        if (loadMore) {
            // A request runs only when lastPage equals page minus one. It then sets lastPage to
            // page, so the same page is never fetched twice.
            if (lastPage == page - 1) {
                viewModel.getCurrentOrders(page)
                lastPage = page
                isScrolling = false
            }
        }
    }
}
