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
import kotlinx.coroutines.launch
import okhttp3.RequestBody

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

    private suspend fun checkout(params: HashMap<String, RequestBody>) {
        val response = repository.checkout(lang, token, countryID, params)
        // Errors are posted as a FullGeneral carrying the HTTP code and message with null data.
        if (response.isSuccessful)
            dataCheckout.postValue(response.body())
        else
            dataCheckout.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    private suspend fun checkPromoCodeData(code: String) {
        val response = repository.checkPromoCode(lang, token, countryID, code)
        if (response.isSuccessful)
            dataPromoCode.postValue(response.body())
        else
            dataPromoCode.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    private suspend fun getPaymentMethodsData() {
        val response = repository.getPaymentMethods(lang, token, countryID)
        if (response.isSuccessful)
            dataPaymentMethods.postValue(response.body())
        else
            dataPaymentMethods.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    private suspend fun getDeliveryTypeData() {
        val response = repository.getDeliveryType(lang, token, countryID)
        if (response.isSuccessful)
            dataDeliveryTypes.postValue(response.body())
        else
            dataDeliveryTypes.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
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
        viewModelScope.launch {
            checkout(map)
        }
    }

    fun checkPromoCode(code: String) {
        viewModelScope.launch {
            checkPromoCodeData(code)
        }
    }

    fun getPaymentMethods() {
        viewModelScope.launch {
            getPaymentMethodsData()
        }
    }

    fun getDeliveryType() {
        viewModelScope.launch {
            getDeliveryTypeData()
        }
    }

    /**
     * Nothing reads the working times, so the response is not kept.
     */
    fun getWorkingTimes() {
        viewModelScope.launch {
            repository.getWorkingTimes(lang, token, countryID)
        }
    }
}
