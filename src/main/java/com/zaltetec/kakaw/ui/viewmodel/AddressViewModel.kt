/*
 * Fetches cities and saved addresses, adds or edits an address, and sets the default address
 * through ApiRepository, publishing each result in a LiveData. Each public method passes its
 * LiveData and a private suspend method to launchRequest. That suspend method calls the repository
 * and posts the response body on success. On failure it posts an object built from the HTTP code,
 * false and the HTTP message. Language, token and country id are read from shared preferences
 * once, at construction, and are sent with every request.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.zaltetec.kakaw.model.city.City
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.model.profile.AddressResponse
import com.zaltetec.kakaw.model.profile.UpdateProfile
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest

import java.util.HashMap


import okhttp3.RequestBody

class AddressViewModel(application: Application) : AndroidViewModel(application) {
    private val repository= ApiRepository()
    /**
     * These are read only here, so a language, token or country changed in preferences later is
     * not seen by this instance; the defaults are "ar", an empty token and country 3.
     */
    private val lang= Constant.getSharedPreferences(application.applicationContext).getString(
        "LANG","ar")!!
    private val token= Constant.getSharedPreferences(application.applicationContext).getString(
        "token","")!!
    private val countryID= Constant.getSharedPreferences(application.applicationContext).getInt(
        "countryID",3)

    val dataCities = MutableLiveData<FullGeneral<List<City>>>()
    private suspend fun getCitiesData(
    ) {
        val data = repository.getCities(lang,token,countryID)
        if(data.isSuccessful){
            dataCities.postValue(data.body())
        }else{
            dataCities.postValue(FullGeneral(data.code(),null,false,data.message()))
        }
    }

    /**
     * Add and edit both post here, so an observer cannot tell which of the two produced a given
     * result.
     */
    val dataAddAddress = MutableLiveData<General>()
    private suspend fun addAddressData(
        address: Address
    ) {
        val data = repository.addAddress(lang,token,countryID,address)
        if(data.isSuccessful){
            dataAddAddress.postValue(data.body())
        }else{
            dataAddAddress.postValue(General(data.code(),false,data.message()))
        }
    }


    private suspend fun editAddressData(
        address: Address
    ) {
        val data = repository.editAddress(lang,token,countryID,address)
        if(data.isSuccessful){
            dataAddAddress.postValue(data.body())
        }else{
            dataAddAddress.postValue(General(data.code(),false,data.message()))
        }
    }

    val dataAddresses = MutableLiveData<FullGeneral<AddressResponse>>()
    private suspend fun getAddressesData(
    ) {
        val data = repository.getAddresses(lang,token,countryID)
        if(data.isSuccessful){
            dataAddresses.postValue(data.body())
        }else{
            dataAddresses.postValue(FullGeneral(data.code(),null,false,data.message()))
        }
    }


    val dataDefaultAddress = MutableLiveData<FullGeneral<UpdateProfile>>()
    /**
     * Sends the profile update that carries the chosen address; the public overload of the same
     * name builds its params.
     */
    private suspend fun setDefaultAddress(
        params: HashMap<String, RequestBody>
    ):Unit {
        val data = repository.updateUser(lang,token,countryID,params)
        if(data.isSuccessful){
            dataDefaultAddress.postValue(data.body())
        }else{
            dataDefaultAddress.postValue(FullGeneral(data.code(),null,false,data.message()))
        }
    }


    fun getCities() {
        launchRequest(dataCities) {
            getCitiesData()
        }
    }


    fun addAddress(address: Address) {
        launchRequest(dataAddAddress) {
            addAddressData(address)
        }
    }


    fun editAddress(address: Address) {
        launchRequest(dataAddAddress) {
            editAddressData(address)
        }
    }


    fun getAddresses() {
        launchRequest(dataAddresses) {
            getAddressesData()
        }
    }


    /**
     * Wraps the address id and the name as request bodies under the keys "address" and
     * "first_name". The call inside the block resolves to the private overload because it passes a
     * HashMap.
     */
    fun setDefaultAddress(addressID:Int,name:String) {
        Log.v("paramsLog","addressID = $addressID")
        val params: HashMap<String, RequestBody> = HashMap()
        params["address"]= Constant.toRequestBody(addressID.toString())
        params["first_name"]= Constant.toRequestBody(name)
        launchRequest(dataDefaultAddress) {
            setDefaultAddress(params)
        }
    }
}
