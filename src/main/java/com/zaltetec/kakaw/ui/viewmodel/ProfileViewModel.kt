/*
 * Sends a profile update (address id and first name, optionally with an image part) to the
 * repository and publishes the outcome on one LiveData. Public methods build the text fields and
 * run a private suspend overload through launchRequest. Each private overload posts either the
 * response body or a failure FullGeneral.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.profile.UpdateProfile
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiRepository()

    /**
     * Both update paths post here, so observers cannot tell which overload produced a value.
     */
    val dataProfileUpdate = MutableLiveData<FullGeneral<UpdateProfile>>()

    /**
     * Language, token and country id are read once at construction, so later preference changes
     * are not seen; missing keys fall back to "ar", "" and 3.
     */
    private val lang = Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)


    private suspend fun updateProfile(params: HashMap<String, RequestBody>) {
        val response = repository.updateUser(lang, token, countryID, params)
        if (response.isSuccessful) {
            dataProfileUpdate.postValue(response.body())
        } else {
            // A failed response becomes FullGeneral(code, null, false, message); for example, a
            // 401 posts code 401 with no data.
            dataProfileUpdate.postValue(FullGeneral(response.code(), null, false, response.message()))
        }
    }

    private suspend fun updateProfile(params: HashMap<String, RequestBody>, image: MultipartBody.Part) {
        val response = repository.updateUser(lang, token, countryID, params, image)
        if (response.isSuccessful) {
            // A successful response with an empty body posts null.
            dataProfileUpdate.postValue(response.body())
        } else {
            dataProfileUpdate.postValue(FullGeneral(response.code(), null, false, response.message()))
        }
    }


    fun updateProfile(addressID: Int, name: String) {
        val params = HashMap<String, RequestBody>()
        // The id is sent as decimal text, so 12 becomes "12".
        params["address"] = Constant.toRequestBody(addressID.toString())
        params["first_name"] = Constant.toRequestBody(name)

        launchRequest(dataProfileUpdate) {
            updateProfile(params)
        }
    }

    fun updateProfile(addressID: Int, name: String, image: MultipartBody.Part) {
        val params = HashMap<String, RequestBody>()
        params["address"] = Constant.toRequestBody(addressID.toString())
        params["first_name"] = Constant.toRequestBody(name)

        launchRequest(dataProfileUpdate) {
            updateProfile(params, image)
        }
    }


}
