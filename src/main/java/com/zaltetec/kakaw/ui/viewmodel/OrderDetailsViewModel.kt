/*
 * Loads one order's details from the backend and exposes them through dataOrder for an observing
 * screen. Language, token and country ID are read from shared preferences once at construction and
 * reused on every call, and getOrderDetails passes the request to launchRequest together with
 * dataOrder.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.order.OrderDetails
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest

class OrderDetailsViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiRepository()
    val dataOrder = MutableLiveData<FullGeneral<OrderDetails>>()

    private val lang = Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext).getString("token","")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext).getInt("countryID",3)

    /**
     * There is no isSuccessful check here, so the body is posted for every response that comes
     * back, whatever its status.
     */
    private suspend fun getOrderDetailsData(orderID: String) {
        val result = repository.getOrderDetails(lang, token, countryID,orderID)
        dataOrder.postValue(result.body())
    }

    fun getOrderDetails(orderID: String) {
        launchRequest(dataOrder) {
            getOrderDetailsData(orderID)
        }
    }
}
