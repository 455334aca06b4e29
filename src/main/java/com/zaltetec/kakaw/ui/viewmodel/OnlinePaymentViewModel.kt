/*
 * Fetches payment-gateway data for an order and sends payment-status updates to the backend. Each
 * successful response body goes out through LiveData for an observing screen. Language, session
 * token, user name, phone and country ID are read from shared preferences once, when the view
 * model is built, and every request reuses them. getPaymentGateway runs in viewModelScope and
 * swallows IOExceptions, while updatePaymentStatus passes its work to launchRequest along with the
 * status LiveData. A non-successful HTTP response posts nothing in either path.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.onlinePayment.GatewayResponse
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import java.io.IOException
import kotlinx.coroutines.launch

class OnlinePaymentViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiRepository()

    val dataPGW = MutableLiveData<GatewayResponse>()
    val dataPaymentStatus = MutableLiveData<General>()
    /**
     * These values are read only at construction, so a later change to the stored language, token
     * or user is not seen by this instance; country falls back to 3 when unset.
     */
    private val lang =
        Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext)
        .getString("token", "")!!
    private val name =
        Constant.getSharedPreferences(application.applicationContext).getString("USERNAME", "")!!
    private val phone = Constant.getSharedPreferences(application.applicationContext)
        .getString("phoneNumber", "")!!
    private val countryID =
        Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    /**
     * Sends the order total and ID together with the cached name and phone, and posts the body
     * only when the response reports success.
     */
    private suspend fun getPaymentGatewayData(total: Double, orderID: String) {
        val result =
            repository.getPaymentGateway(lang, token, countryID, total, orderID, name, phone)
        if (result.isSuccessful) {
            dataPGW.postValue(result.body())
        }
    }

    private suspend fun updatePaymentStatusData(orderID: String, status: Int) {
        val result =
            repository.updatePaymentStatus(lang, token, countryID, orderID, status)
        if (result.isSuccessful) {
            dataPaymentStatus.postValue(result.body())
        }
    }

    /**
     * The Int order ID is turned into the String form the repository takes; the coroutine is
     * cancelled when the view model is cleared.
     */
    fun getPaymentGateway(total: Double, orderID: Int) {
        viewModelScope.launch {
            try {
                getPaymentGatewayData(total, orderID.toString())
            } catch (e: IOException) {
                // As on an HTTP failure, nothing is posted.
            }
        }
    }

    fun updatePaymentStatus(orderID: String, status: Int) {
        launchRequest(dataPaymentStatus) {
            updatePaymentStatusData(orderID, status)
        }
    }

}
