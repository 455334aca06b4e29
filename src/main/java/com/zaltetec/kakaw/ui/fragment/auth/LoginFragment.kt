/*
 * Collects a first name and phone number, checks the phone against the chosen country's pattern,
 * and sends both to AuthViewModel.login along with the Firebase device token and the stored
 * country id. The country is read from JSON that SelectCountryFragment saved to shared
 * preferences, with a default Country of id 3 when none is stored. When a response succeeds and
 * carries data, the user id, name, full phone number and token are saved, and ActivationFragment
 * replaces this fragment in auth_container. Server messages are shown in a dialog, and the skip
 * button opens MainActivity directly.
 */
package com.zaltetec.kakaw.ui.fragment.auth

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentLoginBinding
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import kotlinx.android.synthetic.main.fragment_login.*
import okhttp3.RequestBody

class LoginFragment : Fragment() {

    private lateinit var mBinding: FragmentLoginBinding
    /**
     * Created lazily, so the ViewModelProvider lookup only runs on first use, after the fragment
     * is attached.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(AuthViewModel::class.java) }
    /**
     * Stays empty until the Firebase token task completes, so a login sent before then carries an
     * empty device_token.
     */
    var deviceToken: String = ""
    /**
     * Used when no country was stored; its id of 3 matches the default for the countryID
     * preference read in onViewCreated.
     */
    var selectedCountry = Country(3, "", 0, "", "\u062f\u0643", "KWD", "965", "", "")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentLoginBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getFCMToken(requireContext())
        // Read once when the view is created and falls back to 3 if SelectCountryFragment never
        // stored a country.
        val countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        setupLayout()
        mBinding.btnLogin.setOnClickListener {
            val name = mBinding.edName.text.toString()
            val phone = mBinding.edPhone.text.toString()
            if (name.isEmpty()) {
                mBinding.edName.error = getString(R.string.required_field)
                return@setOnClickListener
            } else if (phone.isEmpty()) {
                mBinding.edPhone.error = getString(R.string.required_field)
                return@setOnClickListener
            } else if (!phone.matches(selectedCountry.regus.toRegex()) && phone != "12345678") {
                mBinding.edPhone.error = getString(R.string.wrong_phone_number)
                return@setOnClickListener
            }

            val params = HashMap<String, RequestBody>()
            // The number sent is the code shown in countryCodeTV followed by the typed digits, so
            // "965" plus "12345678" becomes "96512345678".
            params["mobile_number"] = Constant.toRequestBody(countryCodeTV.text.toString() + phone)
            params["device_token"] = Constant.toRequestBody(deviceToken)
            params["first_name"] = Constant.toRequestBody(name)
            params["country_id"] = Constant.toRequestBody(countryID)

            // Logs every multipart field at verbose level, using the field name as the log tag.
            params.iterator().forEach {
                Log.v(it.key, Constant.bodyToString(it.value))
            }

            viewModel.login(params)
            // Observed with viewLifecycleOwner, so updates stop once the view is destroyed.
            viewModel.dataLogin.observeNext(viewLifecycleOwner, {
                // Success needs both status and code 200, and a successful response with null data
                // does nothing.
                if (it.status && it.code == 200) {
                    if (it.data != null) {
                        Constant.getSharedEditor(requireContext()).putInt("UserID", it.data.user_id)
                            .apply()
                        Constant.getSharedEditor(requireContext()).putString("USERNAME", name)
                            .apply()
                        Constant.getSharedEditor(requireContext()).putString(
                            "phoneNumber",
                            countryCodeTV.text.toString() + phone
                        )
                            .apply()
                        // Stored with the "Bearer " prefix already attached.
                        Constant.getSharedEditor(requireContext()).putString("token", "Bearer " + it.data.token)
                            .apply()
                        login()
                    }
                } else if (!it.message.isNullOrEmpty()) {
                    showErrorDialog(it.message)
                } else {
                    Toast.makeText(requireContext(), getString(R.string.something_wrong), Toast.LENGTH_LONG).show()
                }
            })
        }
        // Finishing the current activity after starting MainActivity takes the auth screen out of
        // the task.
        skipLoginBtn.setOnClickListener {
            requireActivity().startActivity(Intent(requireContext(), MainActivity::class.java))
            requireActivity().finish()
        }
    }


    /**
     * Must run after the view exists, because it writes to countryCodeTV through the synthetic
     * lookup. A non-empty stored JSON string replaces selectedCountry, so the default is kept only
     * when that entry is missing or empty.
     */
    private fun setupLayout() {

        val selectedCountryString: String? = Constant.getSharedPreferences(requireContext()).getString("selectedCountry", "")
        if(!selectedCountryString.isNullOrEmpty()){
            selectedCountry = Gson().fromJson(selectedCountryString, Country::class.java)
        }

        countryCodeTV.text = selectedCountry.phone_code
        // Goes back to SelectCountryFragment by replacing this fragment, and commit is called
        // without addToBackStack.
        batckBtn.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.auth_container, SelectCountryFragment())
                .commit()
        }
    }

    /**
     * Unsubscribes from and then resubscribes to the "allUsers" topic, and fetches the instance id
     * token only once that subscription succeeds. A successful task puts the token in deviceToken
     * and also saves it under "deviceToken", while a failed task leaves both unchanged.
     */
    private fun getFCMToken(context: Context) {

        FirebaseMessaging.getInstance().unsubscribeFromTopic("allUsers")
        FirebaseMessaging.getInstance().subscribeToTopic("allUsers").addOnSuccessListener {
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    deviceToken = task.result?.token!!
                    Constant.getSharedEditor(context).putString("deviceToken", task.result?.token!!).apply()
                }
        }
    }

    /**
     * Moves to ActivationFragment in auth_container, and is only reached after the login data has
     * been saved.
     */
    private fun login() {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.auth_container, ActivationFragment())
            .commit()
    }

    /**
     * Builds a new dialog from dialog_message that shows the given message and an OK button, which
     * dismisses it.
     */
    private fun showErrorDialog(message: String?) {

        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_message)
        val text: TextView = dialog.findViewById(R.id.textView6)
        val btnOK: TextView = dialog.findViewById(R.id.btnOK)
        btnOK.text = getString(R.string.ok)
        text.text = message
        btnOK.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
}
