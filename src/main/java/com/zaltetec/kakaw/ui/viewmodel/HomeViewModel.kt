/*
 * Runs the home screen's logout, home, profile, product and banner-click requests through
 * ApiRepository and publishes each result to its own LiveData. Each public method passes
 * launchRequest the target LiveData and a private suspend worker. The worker calls the repository
 * with the language, token and country ID that were read at construction. It then posts either the
 * response body or an error object built from the HTTP code and message.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.home.HomeData
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.profile.Profile
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created directly by this view model, so every instance uses its own repository.
     */
    private val repository = ApiRepository()

    val dataLogout: MutableLiveData<General> = MutableLiveData()
    val dataBannerClick: MutableLiveData<General> = MutableLiveData()
    /**
     * Each LiveData keeps only the latest result of its request, so observers see the newest value
     * and may miss earlier ones. Failed requests still post a value with status false and null
     * data, so observers should check the status before reading the data.
     */
    val dataHome: MutableLiveData<FullGeneral<HomeData>> = MutableLiveData()
    val dataProfile: MutableLiveData<FullGeneral<Profile>> = MutableLiveData()
    val dataNotificationProducts: MutableLiveData<FullGeneral<ArrayList<Product>>> =
        MutableLiveData()
    val dataCheckCartProducts: MutableLiveData<FullGeneral<ArrayList<Product>>> =
        MutableLiveData()

    /**
     * These three values are read once, when the view model is created, so later changes to shared
     * preferences are not seen by this instance. Missing keys fall back to "ar", an empty token
     * and country 3.
     */
    private val lang: String = Constant.getSharedPreferences(application.applicationContext).getString("LANG","ar")!!
    private val token: String = Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID: Int = Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    private suspend fun exitAccount() {

        val resp = repository.logout(
            lang,
            token,
            countryID
        )


        if (resp.isSuccessful) {
            // postValue can be called from a background coroutine; if body() returns null, null is
            // what observers receive.
            dataLogout.postValue(resp.body())
        } else {
            Log.v("resp.code()", " = " + resp.code())
            // Wraps the HTTP status code and reason phrase with a false flag so observers receive
            // a General on both success and failure.
            dataLogout.postValue(
                General(
                    resp.code(),
                    false,
                    resp.message()
                )
            )
        }

    }

    private suspend fun getHomeData() {

        val resp = repository.getHome(
            lang,
            token,
            countryID
        )


        if (resp.isSuccessful) {

            dataHome.postValue(resp.body())

        } else {
            // The data slot is null on failure, so observers must not read it when the status is
            // false.
            dataHome.postValue(
                FullGeneral(
                    resp.code(),
                    null,
                    false,
                    resp.message()
                )
            )
        }

    }

    private suspend fun getProfileData() {

        val resp = repository.getProfile(
            lang,
            token,
            countryID
        )


        if (resp.isSuccessful) {

            dataProfile.postValue(resp.body())

        } else {
            dataProfile.postValue(
                FullGeneral(
                    resp.code(),
                    null,
                    false,
                    resp.message()
                )
            )
        }

    }

    private suspend fun getNotificationProductsData(productsID: String) {
        val resp = repository.getNotificationProducts(lang, token, countryID, productsID)
        if (resp.isSuccessful) {
            dataNotificationProducts.postValue(resp.body())
        } else {
            dataNotificationProducts.postValue(
                FullGeneral(
                    resp.code(),
                    null,
                    false,
                    resp.message()
                )
            )
        }
    }

    // The cart check uses the same products endpoint as notifications
    private suspend fun getCheckCartProductsData(productsID: String) {
        val resp = repository.getNotificationProducts(lang, token, countryID, productsID)
        if (resp.isSuccessful) {
            // A separate LiveData keeps cart checks from triggering observers of notification
            // products, even though both share one request.
            dataCheckCartProducts.postValue(resp.body())
        } else {
            dataCheckCartProducts.postValue(
                FullGeneral(
                    resp.code(),
                    null,
                    false,
                    resp.message()
                )
            )
        }
    }

    private suspend fun getOnBannerClickData(bannerID: Int) {
        val resp = repository.onBannerClick(lang, token, countryID, bannerID)
        // Unlike the other workers, a failed response posts nothing here, so dataBannerClick only
        // ever carries successful results.
        if (resp.isSuccessful) {
            dataBannerClick.postValue(resp.body())
        }

    }

    fun logout() {

        // launchRequest gets the same LiveData that the worker posts to, pairing each request with
        // its result holder.
        launchRequest(dataLogout) {
            exitAccount()
        }

    }

    fun getHome() {

        launchRequest(dataHome) {
            getHomeData()
        }

    }

    fun getProfile() {
        Log.v("gettingProfile", "getProfile")
        launchRequest(dataProfile) {
            getProfileData()
        }

    }

    fun getNotificationProducts(productsID: String) {
        launchRequest(dataNotificationProducts) {
            getNotificationProductsData(productsID)
        }
    }

    fun checkCartProducts(productsID: String) {
        launchRequest(dataCheckCartProducts) {
            getCheckCartProductsData(productsID)
        }
    }

    fun onBannerClick(bannerID: Int) {
        launchRequest(dataBannerClick) {
            getOnBannerClickData(bannerID)
        }
    }

}
