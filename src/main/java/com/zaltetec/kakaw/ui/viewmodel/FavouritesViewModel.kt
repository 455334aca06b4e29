/*
 * Loads the user's favourite products and adds or removes one through ApiRepository, publishing
 * each result to its own LiveData. Each public method launches a coroutine in viewModelScope that
 * runs a private suspend counterpart. That counterpart sends the language, token and country ID to
 * the repository. A successful response posts its body; any other response posts an object holding
 * the HTTP code and message with success set to false.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import okhttp3.RequestBody

class FavouritesViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ApiRepository = ApiRepository()
    val dataFavourites =  MutableLiveData<FullGeneral<PaginationResponse<List<Product>>>>()
    val dataAddFavourite =  MutableLiveData<General>()
    val dataRemoveFavourite =  MutableLiveData<General>()
    /**
     * These three settings are read once, when the ViewModel is constructed, so later changes to
     * the preferences take effect only in a new instance.
     */
    private val lang = Constant.getSharedPreferences(application.applicationContext)
        .getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext).getInt("countryID",3)

    private suspend fun getFavouritesData() {
        val response = repository.getFavourites(lang, token, countryID)
        if (response.isSuccessful)
            // postValue is used because it may be called from any thread.
            dataFavourites.postValue(response.body())
        else
            dataFavourites.postValue(FullGeneral(response.code(), null, status = false, message = response.message()))
    }

    private suspend fun addFavourite(params : HashMap<String, RequestBody>) {
        val response = repository.addFavourite(lang, token, countryID, params)
        if (response.isSuccessful)
            dataAddFavourite.postValue(response.body())
        else
            dataAddFavourite.postValue(General(response.code(), status = false, response.message()))
    }

    private suspend fun removeFavourite(params : HashMap<String, RequestBody>) {
        val response = repository.removeFavourite(lang, token, countryID,params)
        if (response.isSuccessful)
            dataRemoveFavourite.postValue(response.body())
        else
            dataRemoveFavourite.postValue(General(response.code(), status = false, response.message()))
    }


    fun getFavourites(){
        launchRequest(dataFavourites) {
            getFavouritesData()
        }
    }

    /**
     * The product ID is sent as text under the key "id", so 42 becomes the body "42";
     * removeFavourite builds the same map.
     */
    fun addFavourite(productID: Int){
        val params = HashMap<String, RequestBody>().also {
            it["id"] = Constant.toRequestBody(productID.toString())
        }
        // Each call starts its own coroutine and none is cancelled, so overlapping calls post
        // their results in the order they finish.
        launchRequest(dataAddFavourite) {
            addFavourite(params)
        }
    }

    fun removeFavourite(productID: Int){
        val params = HashMap<String, RequestBody>().also {
            it["id"] = Constant.toRequestBody(productID.toString())
        }
        launchRequest(dataRemoveFavourite) {
            removeFavourite(params)
        }
    }
}
