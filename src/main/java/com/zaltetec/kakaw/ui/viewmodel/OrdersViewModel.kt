/*
 * Fetches a user's current orders, completed orders and single-order details from ApiRepository
 * and exposes each response through its own MutableLiveData for the UI to observe. Each public
 * method builds its request arguments, then passes launchRequest the target LiveData and a block
 * that runs the matching private suspend loader. That loader calls the repository with the
 * language, token and country read from shared preferences and posts the response body.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.order.Order
import com.zaltetec.kakaw.model.order.OrderDetails
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import okhttp3.RequestBody

class OrdersViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ApiRepository()

    val dataCurrentOrders =
        MutableLiveData<FullGeneral<PaginationResponse<List<Order>>>>()
    val dataCompleteOrders =
        MutableLiveData<FullGeneral<PaginationResponse<List<Order>>>>()
    val dataOrder = MutableLiveData<FullGeneral<OrderDetails>>()

    /**
     * Read once at construction, so later preference changes are not seen by this instance; "ar"
     * and 3 apply only when no value is stored.
     */
    private val lang: String = Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token: String =
        Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID =
        Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    /**
     * postValue is used because it may be called off the main thread; observers get the value on
     * the main thread.
     */
    private suspend fun getCurrentOrders(data: HashMap<String, RequestBody>) {
        val orders = repository.getCurrentOrders(lang, token, countryID, data).body()
        dataCurrentOrders.postValue(orders)
    }

    private suspend fun getCompleteOrders(data: HashMap<String, RequestBody>) {
        val orders = repository.getCompleteOrders(lang, token, countryID, data).body()
        dataCompleteOrders.postValue(orders)
    }

    private suspend fun getOrderDetailsData(orderID: String) {
        val order = repository.getOrderDetails(lang, token, countryID, orderID).body()
        dataOrder.postValue(order)
    }

    /**
     * The page number and a fixed count of 1000 go as request-body parts; for example, page 2
     * sends page="2" and count="1000".
     */
    fun getCurrentOrders(page: Int) {
        val data = HashMap<String, RequestBody>()
        data["page"] = Constant.toRequestBody(page.toString())
        data["count"] = Constant.toRequestBody("1000")

        launchRequest(dataCurrentOrders) {
            getCurrentOrders(data)
        }
    }

    /**
     * Builds the same page and count parts as getCurrentOrders, but the result lands in
     * dataCompleteOrders.
     */
    fun getCompleteOrders(page: Int) {
        val data = HashMap<String, RequestBody>()
        data["page"] = Constant.toRequestBody(page.toString())
        data["count"] = Constant.toRequestBody("1000")

        launchRequest(dataCompleteOrders) {
            getCompleteOrders(data)
        }
    }

    fun getOrderDetails(orderID: String) {
        launchRequest(dataOrder) {
            getOrderDetailsData(orderID)
        }
    }
}
