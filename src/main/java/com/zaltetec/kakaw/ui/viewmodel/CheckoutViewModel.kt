package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.zaltetec.kakaw.model.cart.CheckoutResponse
import com.zaltetec.kakaw.model.cart.DeliveryType
import com.zaltetec.kakaw.model.cart.PaymentMethod
import com.zaltetec.kakaw.model.cart.PromoCode
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import java.io.IOException
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Backs the checkout screen: the order submission, the promo code check, the payment methods, the
 * delivery types and the working times. Each public call launches its own coroutine in
 * viewModelScope and reports back only through the matching LiveData.
 */
class CheckoutViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ApiRepository()
    val dataCheckout = MutableLiveData<FullGeneral<CheckoutResponse>>()
    val dataPromoCode = MutableLiveData<FullGeneral<PromoCode>>()
    val dataPaymentMethods = MutableLiveData<FullGeneral<PaginationResponse<List<PaymentMethod>>>>()
    val dataDeliveryTypes = MutableLiveData<FullGeneral<List<DeliveryType>>>()

    /**
     * Language, token and country are read once when the ViewModel is built. The defaults are
     * "ar", an empty token and country 3.
     */
    private val lang: String =
        Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token: String =
        Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID =
        Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    /**
     * Posts the body, or on an HTTP failure a FullGeneral carrying the HTTP code and message with
     * null data, so observers get one type for both outcomes.
     */
    private fun <T> MutableLiveData<FullGeneral<T>>.postResponse(response: Response<FullGeneral<T>>) {
        if (response.isSuccessful)
            postValue(response.body())
        else
            postValue(FullGeneral(response.code(), null, false, response.message()))
    }

    /**
     * Sends the order as plain-text multipart parts. The products go as one JSON array of
     * {"id": product id, "number": cart quantity}; useCredit as "1" or "0". flag is 1 on the first
     * try and 0 when the user confirms after the server's code 1000.
     */
    fun checkout(
        total: Double,
        addressId: Int,
        paymentMethod: Int,
        notes: String,
        useCredit: Boolean,
        products: List<Product>,
        deliveryCost: Double,
        deliveryType: Int,
        date: String,
        time: String,
        promoCode: String,
        wallet: Double,
        flag: Int
    ) {
        val orderedProducts = products.map { mapOf("id" to it.id, "number" to it.cartQuantity) }
        val map = HashMap<String, RequestBody>()
        map["total"] = Constant.toRequestBody(total.toString())
        map["address_id"] = Constant.toRequestBody(addressId)
        map["payment_method"] = Constant.toRequestBody(paymentMethod)
        map["notes"] = Constant.toRequestBody(notes)
        map["use_credit"] = Constant.toRequestBody(if (useCredit) "1" else "0")
        map["products"] = Constant.toRequestBody(Gson().toJson(orderedProducts))
        map["delivery_cost"] = Constant.toRequestBody(deliveryCost.toString())
        map["delivery_type"] = Constant.toRequestBody(deliveryType)
        map["delivery_date"] = Constant.toRequestBody(date)
        map["delivery_time"] = Constant.toRequestBody(time)
        map["promo_code"] = Constant.toRequestBody(promoCode)
        map["wallet"] = Constant.toRequestBody(wallet.toString())
        map["flag"] = Constant.toRequestBody(flag)
        launchRequest(dataCheckout) {
            dataCheckout.postResponse(repository.checkout(lang, token, countryID, map))
        }
    }

    fun checkPromoCode(code: String) {
        launchRequest(dataPromoCode) {
            dataPromoCode.postResponse(repository.checkPromoCode(lang, token, countryID, code))
        }
    }

    fun getPaymentMethods() {
        launchRequest(dataPaymentMethods) {
            dataPaymentMethods.postResponse(repository.getPaymentMethods(lang, token, countryID))
        }
    }

    fun getDeliveryType() {
        launchRequest(dataDeliveryTypes) {
            dataDeliveryTypes.postResponse(repository.getDeliveryType(lang, token, countryID))
        }
    }

    /**
     * Nothing reads the working times, so the response is not kept.
     */
    fun getWorkingTimes() {
        viewModelScope.launch {
            try {
                repository.getWorkingTimes(lang, token, countryID)
            } catch (e: IOException) {
                // Nothing reads the working times.
            }
        }
    }
}
