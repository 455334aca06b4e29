/*
 * Plays a full-screen splash video while it loads the language, the app settings and the country
 * list, then decides where the app goes. mainSplashRun sets the locale and starts both requests.
 * The countries answer can reset activation when the stored country is gone. The settings answer
 * is read by settingsObserver once the video ends, or at once if the video cannot be set up. It
 * updates the cart's shipping values, then shows a close, forced-update or optional-update dialog,
 * or moves on to AuthActivity. The dialogs call back into onClickGo, onClickCancel and
 * onClickProblem.
 */
package com.zaltetec.kakaw.ui.activity

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.ActivitySplashBinding
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.settings.Setting
import com.zaltetec.kakaw.ui.fragment.dialog.ProblemDialogFragment
import com.zaltetec.kakaw.ui.fragment.dialog.UpdateDialogFragment
import com.zaltetec.kakaw.ui.fragment.dialog.UpdateOrNoDialogFragment
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.FullScreenVideoView
import com.yariksoffice.lingver.Lingver
import java.util.Locale

class SplashActivity : AppCompatActivity(),UpdateDialogFragment.GoFragmentMessage,
    ProblemDialogFragment.ProblemFragmentMessage,UpdateOrNoDialogFragment.GoFragmentMessage{
    val viewModel by lazy { ViewModelProvider(this)[AuthViewModel::class.java] }
    /**
     * Assigned at the end of onCreate and read only from callbacks that run after onCreate
     * returns, so the lateinit value is set by the time it is used.
     */
    lateinit var settingsObserver: Observer<FullGeneral<Setting>>
    var videoComplete = false
    lateinit var mBinding: ActivitySplashBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // hide the status bar in the splash screen
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        super.onCreate(savedInstanceState)
        mBinding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        val storedCountry= Constant.getSharedPreferences(this).getString("selectedCountry", "")
        if (storedCountry.isNullOrEmpty()) {
            // With no selected country, every stored preference is wiped, so token, activation,
            // countryID and LANG fall back to their defaults here and in AuthActivity.
            Constant.getSharedPreferences(this).edit().clear().apply()
        }
        try{
            // Any exception while building or starting the video goes to the catch block, which
            // shows the plain layout instead.
            val fullScreenVideo = FullScreenVideoView(this)
            setContentView(fullScreenVideo)
            val videoUri = Uri.parse("android.resource://" + packageName + "/" + R.raw.splash)
            fullScreenVideo.setVideoURI(videoUri)
            mainSplashRun()

            fullScreenVideo.setOnCompletionListener {
                // Settings are observed only after playback ends, so a dialog or navigation never
                // cuts the video short. An answer that arrived earlier is still delivered, because
                // LiveData hands its latest value to a new observer.
                viewModel.dataSettings.observe(this,settingsObserver)

            }


            fullScreenVideo.start()

        }catch (ex:Exception){
            setContentView(mBinding.root)
            // With no video there is no playback to wait for: settings are requested and observed
            // at once (the observer is read when the answer comes, after it is assigned below).
            mainSplashRun()
            viewModel.dataSettings.observe(this) { settingsObserver.onChanged(it) }
        }

        // Runs for each settings answer. The installed versionName is compared to android_version
        // as plain strings, so any difference opens a dialog. For example, installed "1.2.0"
        // against server "1.2.1" opens one, and so does installed "1.3" against "1.2".
        settingsObserver = Observer {
                val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
                val installedVersion = pInfo.versionName
                if (it.status && it.code == 200) {
                    it.data?.let { dt ->
                        updateCart(dt)
                        // forceClose is checked before the version. The problem dialog's callback,
                        // onClickProblem, finishes the activity.
                        if (dt.forceClose){
                            Log.v("observerLogging", "forceClose")
                            ProblemDialogFragment().show(supportFragmentManager,"")
                        }else{
                            if (installedVersion != dt.android_version){
                                Log.v("observerLogging", "v = $installedVersion | AV = ${dt.android_version}")
                                // forceUpdate picks UpdateDialogFragment, otherwise
                                // UpdateOrNoDialogFragment is shown. In both cases, moving on
                                // waits for a dialog callback.
                                if (dt.forceUpdate){
                                    Log.v("observerLogging", "forceUpdate")
                                    UpdateDialogFragment().show(supportFragmentManager,"")
                                }else{
                                    Log.v("observerLogging", "UpdateOrNo")
                                    UpdateOrNoDialogFragment().show(supportFragmentManager,"")
                                }
                            }else{
                                Log.v("observerLogging", "goToMainActivity")
                                goToMainActivity()
                            }
                        }
                    }

                } else {
                    // A failed answer only shows the server message. Nothing navigates, so the
                    // splash stays on screen.
                    Toast.makeText(this, it.message, Toast.LENGTH_LONG).show()
                }

        }
    }

    /**
     * Stores the three shipping values in two places: as floats in shared preferences and in the
     * saved cart object, so both readers see the new settings. The editor is applied before
     * saveCart writes the cart.
     */
    private fun updateCart(settings: Setting) {
        val cartSharedPreference = Constant.getSharedEditor(this)
        val cartItemStored = Constant.loadCart(this)
        cartSharedPreference.putFloat("shippingPriceFirstKilo", settings.shipping_price_first_kilo.toFloat())
        cartItemStored.firstKiloShipping =settings.shipping_price_first_kilo
        cartSharedPreference.putFloat("shippingPricePerKiloAfterFirst", settings.shipping_price_per_kilo_after_first.toFloat())
        cartItemStored.kiloShippingPrice = settings.shipping_price_per_kilo_after_first
        cartSharedPreference.putFloat("maximumOrderWeight", settings.maximum_order_weight.toFloat())
        cartItemStored.maxOrderWeight = settings.maximum_order_weight
        cartSharedPreference.apply()
        Constant.saveCart(this, cartItemStored)
    }


    private fun mainSplashRun(){
        // Language defaults to "ar" when none is stored, as happens after the wipe in onCreate.
        val theLang = Constant.getSharedPreferences(this).getString("LANG", "ar").toString()
        Lingver.getInstance().setLocale(this, Locale(theLang))
        Constant.setLanguage(theLang, this)
        // loadSettings fills dataSettings, which onCreate observes. Only the countries answer is
        // observed here.
        viewModel.loadSettings()
        viewModel.getCountries()
        viewModel.dataCountries.observe(this,{
            if (it!=null){
                if (it.status && it.code==200 ) {
                    if (!it.data.isNullOrEmpty()){
                        checkIfCountryExists(it.data)
                    }
                }

            }

        })

    }

    /**
     * Collects the offered country ids and checks the stored countryID, default 0, against them.
     * Example: with offered ids [3, 5] and a stored 7, activation and token are cleared, so
     * AuthActivity next opens country selection.
     */
    private fun checkIfCountryExists(dt :ArrayList<Country>){
        val arrCountriesIDs= ArrayList<Int>()
        for (c in dt){
            arrCountriesIDs.add(c.id)
        }
        if (!arrCountriesIDs.contains(Constant.getSharedPreferences(this).getInt("countryID", 0))){
            Constant.getSharedEditor(this).putBoolean("accountACTIVATED", false).apply()
            Constant.getSharedEditor(this).putString("token", "").apply()
        }
    }
    private fun goToMainActivity() {
        // Despite its name, this opens AuthActivity, which then decides whether to go to
        // MainActivity.
        val intent = Intent(this, AuthActivity::class.java)
        if (getIntent().extras != null) {
            Log.v("intentContent", " "+ getIntent().extras)
            for (key in getIntent().extras!!.keySet()) {
                val value = getIntent()?.extras?.get(key)
                Log.v("intentContent", "key: $key , value: $value")
            }

            // When launched from a notification, the extras hold the message data that
            // MyFirebaseMassagingService copied, under snake_case keys. They are renamed to the
            // camelCase keys AuthActivity reads. Absent keys are put as null, and AuthActivity
            // skips them.
            val orderIdSP = getIntent()?.extras?.getString("order_id")

            val productsSP = getIntent()?.extras?.getString("product_id")
            val catSP = getIntent()?.extras?.getString("cat_id")
            val urlSP = getIntent()?.extras?.getString("url")
            val multiProductsSP = getIntent()?.extras?.getString("multi_product_id")
            val multiProductSP = getIntent()?.extras?.getString("multi_product")
            Log.v("productsLog", "productsSP = $multiProductsSP")
            intent.putExtra("orderID", orderIdSP)
            intent.putExtra("productID", productsSP)
            intent.putExtra("catID", catSP)
            intent.putExtra("url", urlSP)
            intent.putExtra("multi_product_id", multiProductsSP)
            intent.putExtra("multi_product", multiProductSP)
        }
        startActivity(intent)
        finish()
    }

    override fun onClickGo() {
        // Opens the store page for this package. This activity stays open behind it.
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=$packageName")))
    }

    override fun onClickCancel() {
        // Declining the optional update continues just as when the versions match.
        goToMainActivity()
    }

    override fun onClickProblem() {
        // The only response to the problem dialog is closing the activity.
        finish()
    }

}
