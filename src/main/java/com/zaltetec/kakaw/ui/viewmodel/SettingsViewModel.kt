/*
 * Fetches notifications and about content, marks a notification read and sends a contact form,
 * posting each response body to a LiveData the UI observes. Every request reuses the language,
 * token and country read from shared preferences when the view model is built. Public methods
 * start work through launchRequest, and private suspend helpers make the call and post the result.
 */
package com.zaltetec.kakaw.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zaltetec.kakaw.model.about.About
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.notification.NotificationResponse
import com.zaltetec.kakaw.repoistory.ApiRepository
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.launchRequest
import kotlinx.coroutines.Job
import okhttp3.RequestBody

class SettingsViewModel(application: Application): AndroidViewModel(application) {


    private val repository = ApiRepository()
    val dataNotifications = MutableLiveData<FullGeneral<NotificationResponse>>()
    val dataNotificationRead = MutableLiveData<General>()
    val dataContact = MutableLiveData<General>()
    val dataAbout = MutableLiveData<FullGeneral<About>>()


    /**
     * These values are read once at construction, so later preference changes are not seen by this
     * instance; the getString defaults mean the non-null assertion fails only if a null was
     * stored.
     */
    private val lang = Constant.getSharedPreferences(application.applicationContext).getString("LANG", "ar")!!
    private val token = Constant.getSharedPreferences(application.applicationContext)
        .getString("token", "")!!
    val name = Constant.getSharedPreferences(application.applicationContext)
        .getString("USERNAME", "")!!
    val phone = Constant.getSharedPreferences(application.applicationContext)
        .getString("phoneNumber", "")!!
    private val countryID = Constant.getSharedPreferences(application.applicationContext).getInt("countryID", 3)
    private suspend fun getNotificationsData() {
        // postValue passes on whatever body() returns, so observers can receive null when there is
        // no body.
        dataNotifications.postValue(repository.getNotifications(lang,token,countryID).body())
    }

    private suspend fun readNotification(id: String) {
       dataNotificationRead.postValue(repository.readNotification(lang,token,countryID,id).body())
   }
   private suspend fun getAboutData() {
       dataAbout.postValue(repository.getAbout(lang,token,countryID).body())
   }

   private suspend fun contact(params: HashMap<String, RequestBody>) {
       dataContact.postValue(repository.contact(lang,token,countryID,params).body())
   }

    /**
     * A reload asked for right after a notification is marked read waits for that request, so the
     * list and the unread count it brings already include the read flag.
     */
    fun getNotifications() {
        launchRequest(dataNotifications) {
            readJob?.join()
            getNotificationsData()
        }
    }

    /**
     * Only the latest read is kept, so a reload after two quick reads waits for the second one
     * alone.
     */
    private var readJob: Job? = null

    fun readNotification(id: Int) {
        // The id is sent as a string because the repository call takes a String.
        readJob = launchRequest(dataNotificationRead) {
            readNotification(id.toString())
        }
    }


    fun getAbout() {
        launchRequest(dataAbout) {
            getAboutData()
        }
    }

    fun contact(reason :String,message :String) {
        val map = hashMapOf<String, RequestBody>()
        map["subject"] = Constant.toRequestBody(reason)
        map["message"] = Constant.toRequestBody(message)

        // The name part carries both the user name and the phone as labelled lines, while the
        // phone is also sent on its own.
        map["name"] = Constant.toRequestBody("الإسم: $name\nالتليفون: $phone")
        map["phone"] = Constant.toRequestBody(phone)
        map["email"] = Constant.toRequestBody("info@contact.example")

        // The map is built on the caller's thread before the request starts.
        launchRequest(dataContact) {
            contact(map)
        }
    }
}
