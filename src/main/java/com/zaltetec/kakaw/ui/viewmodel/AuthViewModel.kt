/*
 * Runs the authentication screens' network calls and exposes each result through its own LiveData.
 * Each public method hands its LiveData and a private suspend function to launchRequest. That
 * function calls ApiRepository with the stored language, token and country ID, then posts the
 * response body into the LiveData. The three stored values are read from shared preferences once,
 * when the view model is built, and every call shares them.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.auth.Activation
import com.zaltetec.kakaw.model.auth.Login
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.settings.Setting
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import okhttp3.RequestBody

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    //Repository
    private val repository = ApiRepository()

    /**
     * Read only at construction, so a language, token or country saved afterwards is not seen by
     * this instance; lang falls back to "ar" and countryID to 3.
     */
    private val lang = Constant.getSharedPreferences(application.applicationContext)
        .getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext)
        .getString("token", "")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext)
        .getInt("countryID", 3)

    //Settings
    val dataSettings = MutableLiveData<FullGeneral<Setting>>()

    //Login
    val dataLogin = MutableLiveData<FullGeneral<Login>>()

    //Activation
    val dataActivate = MutableLiveData<General>()
    /**
     * Kept apart from dataActivate so an observer can tell a resend result from an activation
     * result.
     */
    val dataResend = MutableLiveData<General>()

    //Refresh Token
    val dataRefreshToken = MutableLiveData<General>()

    //Get Countries
    val dataCountries = MutableLiveData<FullGeneral<ArrayList<Country>>>()


    private suspend fun getSettingsData() {
        val response = repository.getSetting(token, lang, countryID)
        // postValue lets the result be delivered from whatever thread the coroutine runs on.
        dataSettings.postValue(response.body())
    }

    private suspend fun register(params: HashMap<String, RequestBody>) {
        // Only the register call passes no token.
        val response = repository.register(lang, countryID, params)
        dataLogin.postValue(response.body())
    }

    private suspend fun activate(activation: Activation) {
        val response = repository.activate(lang, token, countryID, activation)
        dataActivate.postValue(response.body())
    }

    private suspend fun resend() {
        val response = repository.resendActivation(lang, token, countryID)
        dataResend.postValue(response.body())
    }

    private suspend fun getCountriesData() {
        val response = repository.getCountries(lang, token, countryID)
        dataCountries.postValue(response.body())
    }

    /**
     * Internal rather than private, so code elsewhere in the module can call it; its result still
     * lands in dataRefreshToken.
     */
    internal suspend fun getRefreshTokenData(deviceToken: String) {
        val response = repository.refreshFCMToken(lang, token, countryID, deviceToken)
        dataRefreshToken.postValue(response.body())
    }




    fun loadSettings() {
        launchRequest(dataSettings) {
            getSettingsData()
        }
    }

    fun login(params: HashMap<String, RequestBody>) {
        // The login entry point calls register, and its result arrives in dataLogin.
        launchRequest(dataLogin) {
            register(params)
        }
    }

    fun activateAccount(activation: Activation) {
        launchRequest(dataActivate) {
            activate(activation)
        }
    }


    fun resendActivation() {
        launchRequest(dataResend) {
            resend()
        }
    }

    fun getCountries() {
        launchRequest(dataCountries) {
            getCountriesData()
        }
    }


    fun refreshToken(deviceToken: String?) {
        launchRequest(dataRefreshToken) {
            // A null or empty device token skips the request, so this block posts nothing to
            // dataRefreshToken.
            if (!deviceToken.isNullOrEmpty()) {
                getRefreshTokenData(deviceToken)
            }
        }
    }
}
