/*
 * Sends a launch to the next auth step based on stored preferences. An activated account goes
 * straight to MainActivity. A stored token without activation opens ActivationFragment. Neither
 * opens SelectCountryFragment. In the first two cases the device is first put on the push topic
 * for its country, and the stored device token is passed to the view model. Deep-link extras that
 * SplashActivity renamed are passed on to MainActivity.
 */
package com.zaltetec.kakaw.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.messaging.FirebaseMessaging
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.ui.fragment.auth.ActivationFragment
import com.zaltetec.kakaw.ui.fragment.auth.SelectCountryFragment
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant

class AuthActivity : AppCompatActivity() {
    private val viewModel by lazy { ViewModelProvider(this)[AuthViewModel::class.java] }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // A missing countryID defaults to 3, so such a device is treated as local and subscribed
        // to the "Local" topic.
        val countryID = Constant.getSharedPreferences(this).getInt("countryID", 3)
        val deviceToken = Constant.getSharedPreferences(this).getString("deviceToken", "")
        val accActivated = Constant.getSharedPreferences(this).getBoolean("accountACTIVATED", false)
        if (accActivated) {
            if (countryID==3){
                subscribeLocal(deviceToken)
            }else{
                subscribeInternational(deviceToken)
            }
            val intent = Intent(this, MainActivity::class.java)
            // These are the camelCase keys that SplashActivity.goToMainActivity writes, and it
            // puts null for any that are absent. Each one is copied below only when it has text,
            // so MainActivity gets no empty extras.
            val orderIdSP =  getIntent()?.extras?.getString("orderID","")
            val productsSP =  getIntent()?.extras?.getString("productID","")
            val catSP =  getIntent()?.extras?.getString("catID","")
            val urlSP =  getIntent()?.extras?.getString("url","")
            val multiProductsSP =  getIntent()?.extras?.getString("multi_product_id","")
            val multiProductSP =  getIntent()?.extras?.getString("multi_product","")

            if (!orderIdSP.isNullOrEmpty()) {
                intent.putExtra("orderID", orderIdSP)
            }
            if (!productsSP.isNullOrEmpty()) {
                intent.putExtra("productID", productsSP)
            }
            if (!catSP.isNullOrEmpty()) {
                intent.putExtra("catID", catSP)
            }
            if (!urlSP.isNullOrEmpty()) {
                intent.putExtra("url", urlSP)
            }
            if (!multiProductsSP.isNullOrEmpty()) {
                intent.putExtra("multi_product_id", multiProductsSP)
            }
            if (!multiProductSP.isNullOrEmpty()) {
                intent.putExtra("multi_product", multiProductSP)
            }
            startActivity(intent)
            // finish removes this activity, so pressing back from MainActivity does not come back
            // here.
            finish()
        } else {
            // An unactivated account keeps its token while activation is pending.
            // checkIfCountryExists in SplashActivity blanks the token when the stored country is
            // no longer offered, which sends this branch to country selection.
            if (Constant.getSharedPreferences(this).getString("token","").isNullOrEmpty()){
                supportFragmentManager.beginTransaction()
                    .replace(R.id.auth_container, SelectCountryFragment())
                    .commit()
            }else{
                if (countryID==3){
                    subscribeLocal(deviceToken)
                }else{
                    subscribeInternational(deviceToken)
                }
                supportFragmentManager.beginTransaction()
                    .replace(R.id.auth_container, ActivationFragment())
                    .commit()
            }

        }


    }

    /**
     * Subscribes to one topic and leaves the other, so a device whose country changed stops
     * getting the old topic. Both helpers then hand the same stored token to refreshToken.
     */
    private fun subscribeLocal(deviceToken:String?){
        FirebaseMessaging.getInstance().subscribeToTopic("Local")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("International")
        viewModel.refreshToken(deviceToken)
    }
    private fun subscribeInternational(deviceToken:String?){
        FirebaseMessaging.getInstance().subscribeToTopic("International")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("Local")
        viewModel.refreshToken(deviceToken)
    }




}
