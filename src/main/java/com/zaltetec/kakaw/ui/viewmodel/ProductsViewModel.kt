/*
 * Loads product lists, quick-search results, product details and suggested products through
 * ApiRepository and publishes each result in its own LiveData for the screens to observe. Each
 * public method builds a map of multipart fields and starts a coroutine, which calls a private
 * suspend method that sends the request and posts either the body or an error FullGeneral.
 * Language, token and country are read from shared preferences once, when the view model is built.
 * The two product list overloads share one job and one LiveData, so a new list request from either
 * overload cancels the one still running.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.product.ProductDetails
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.Constant.toRequestBody
import com.zaltetec.kakaw.util.launchRequest
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class ProductsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = ApiRepository()
    val dataProducts = MutableLiveData<FullGeneral<PaginationResponse<List<Product>>>>()
    val dataQuickSearch = MutableLiveData<FullGeneral<PaginationResponse<List<Product>>>>()
    val dataInterestedProducts = MutableLiveData<FullGeneral<List<Product>>>()
    val dataProductDetails = MutableLiveData<FullGeneral<ProductDetails>>()
    /**
     * These values are fixed for the life of the view model, so a language, login or country
     * change in preferences takes effect only in a new instance; the fallbacks are "ar", an empty
     * token and country 3.
     */
    private val lang: String =
        Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token: String =
        Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID =
        Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    /** The product list request still running; the next one cancels it. */
    private var productsJob: Job? = null

    /**
     * The suspend overload taking a field map sends the request; the public getProducts overloads
     * only build the map and decide how the request is started.
     */
    private suspend fun getProducts(params: HashMap<String, RequestBody>) {
        val response = repository.getProducts(lang, token, countryID, params)
        // Errors are posted as a FullGeneral carrying the HTTP code and message with null data and
        // false, so observers get one type for both outcomes. The value is set at once on the main
        // thread, so a request cancelled after this point has already been delivered.
        if (response.isSuccessful)
            dataProducts.setValue(response.body())
        else
            dataProducts.setValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    /**
     * Uses postValue, so if two answers are posted before the main thread runs, observers see only
     * the later one.
     */
    private suspend fun quickSearch(params: HashMap<String, RequestBody>) {
        val response = repository.quickSearch(lang, token, countryID, params)
        if (response.isSuccessful)
            dataQuickSearch.postValue(response.body())
        else
            dataQuickSearch.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    private suspend fun getProductDetails(params: HashMap<String, RequestBody>) {
        val response = repository.getProductDetails(lang, token, countryID, params)
        if (response.isSuccessful)
            dataProductDetails.postValue(response.body())
        else
            dataProductDetails.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    private suspend fun getMayBeInterestedData() {
        val response = repository.getMayBeInterested(lang, token, countryID)
        if (response.isSuccessful)
            dataInterestedProducts.postValue(response.body())
        else
            dataInterestedProducts.postValue(
                FullGeneral(
                    response.code(),
                    null,
                    false,
                    response.message()
                )
            )
    }

    /**
     * Every field is always sent: the page as its decimal text, and the keyword as an empty part
     * when none is given.
     */
    fun getProducts(page: Int, catID: String, keyword: String = "") {
        val map = HashMap<String, RequestBody>()
        map["page"] = page.toString().toRequestBody()
        map["cat_id"] = catID.toRequestBody()
        map["keyword"] = keyword.toRequestBody()
        // A new list replaces the request still running, so a late answer for an older list (the
        // parent category's, say, after a subcategory was chosen) is never added to the new one.
        productsJob?.cancel()
        productsJob = viewModelScope.launch {
            try {
                getProducts(map)
            } catch (e: IOException) {
                // Only IOException is mapped here, to code 0 with its message. Cancellation is not
                // an IOException, so a cancelled request ends without posting anything.
                dataProducts.setValue(FullGeneral(0, null, false, e.message))
            }
        }
    }

    /**
     * Always asks for page 1 with cat_id 0. Earlier searches are not cancelled, so each answer is
     * posted in the order it arrives.
     */
    fun quickSearch(keyword: String = "") {
        val map = HashMap<String, RequestBody>()
        map["page"] = 1.toRequestBody()
        map["cat_id"] = 0.toRequestBody()
        map["keyword"] = keyword.toRequestBody()
        launchRequest(dataQuickSearch) {
            quickSearch(map)
        }
    }

    /**
     * Sends type instead of cat_id and keyword, but shares productsJob and dataProducts with the
     * other overload, so a call to either one cancels a list request started by the other.
     */
    fun getProducts(page: Int, type: String) {
        val map = HashMap<String, RequestBody>()
        map["page"] = page.toString().toRequestBody()
        map["type"] = type.toRequestBody()
        productsJob?.cancel()
        productsJob = viewModelScope.launch {
            try {
                getProducts(map)
            } catch (e: IOException) {
                dataProducts.setValue(FullGeneral(0, null, false, e.message))
            }
        }
    }

    /**
     * The product id is sent as the only field, and the result goes to dataProductDetails through
     * launchRequest.
     */
    fun getProductDetails(productID: String) {
        val map = HashMap<String, RequestBody>()
        map["id"] = productID.toRequestBody()
        launchRequest(dataProductDetails) {
            getProductDetails(map)
        }
    }

    /**
     * Sends no fields; the request is built from language, token and country alone.
     */
    fun getMayBeInterested() {
        launchRequest(dataInterestedProducts) {
            getMayBeInterestedData()
        }
    }
}
