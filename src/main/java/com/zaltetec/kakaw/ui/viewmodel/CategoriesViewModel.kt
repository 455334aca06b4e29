/*
 * Loads categories and their subcategories and exposes each result through its own LiveData. Each
 * public method hands a private suspend loader to launchRequest together with the matching
 * LiveData. The loader calls the repository with the language, token and country read from shared
 * preferences. It then posts either the response body or a failure object built from the status
 * code and message.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.zaltetec.kakaw.model.category.CategoryResponse
import com.zaltetec.kakaw.model.category.Count
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest

class CategoriesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiRepository()
    val dataCategories = MutableLiveData<FullGeneral<CategoryResponse>>()
    val dataSubCategories = MutableLiveData<FullGeneral<CategoryResponse>>()

    /**
     * These three values are read once, when the view model is built, so preference changes made
     * later reach requests only through a new instance. Missing keys give "ar", an empty token and
     * country 3.
     */
    private val lang = Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext).getString("token", "")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)

    private suspend fun getCategoriesData() {
        val response = repository.getCategories(
                lang,
            token = token,
            countryID = countryID,
                count = Count("100"))
        // Success and failure both go to the same LiveData, and failures carry status false.
        // postValue can be called from any thread.
        if (response.isSuccessful)
            dataCategories.postValue(response.body())
        else dataCategories.postValue(
            FullGeneral(
                response.code(),
                status = false,
                message = response.message()
            )
        )
    }


    private suspend fun getSubCategoriesData(categoryID: String) {
        val response = repository.getSubCategories(
            lang,
            token = token,
            countryID = countryID,
            count = Count("100"),
            categoryID = categoryID
        )
        if (response.isSuccessful)
            dataSubCategories.postValue(response.body())
        else dataSubCategories.postValue(
            FullGeneral(
                response.code(),
                status = false,
                message = response.message()
            )
        )
    }

    fun getCategories() {
        launchRequest(dataCategories) {
            getCategoriesData()
        }
    }

    /**
     * The integer id is sent to the repository in string form, so 7 becomes "7".
     */
    fun getSubCategories(categoryID: Int) {
        launchRequest(dataSubCategories) {
            getSubCategoriesData(categoryID.toString())
        }
    }
}
