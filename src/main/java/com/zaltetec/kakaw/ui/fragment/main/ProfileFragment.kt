/*
 * Shows the user's profile and lets them change their name, avatar, app language and notification
 * setting. On view creation a stored token decides the path: with one, HomeViewModel fetches the
 * profile and the dataProfile observer fills name, phone, avatar and address; without one, the
 * personal sections are hidden. The edit icon switches to edit mode, an image picked through
 * selectImage comes back in onActivityResult as fileUri, and save sends the name and optional
 * avatar through ProfileViewModel, whose dataProfileUpdate result refreshes the title and the host
 * activity's avatar. Language and notification choices go straight to shared preferences.
 */
package com.zaltetec.kakaw.ui.fragment.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.loadingview.LoadingDialog
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentProfileBinding
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.address.AddressesFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.ProfileViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import com.rishabhharit.roundedimageview.RoundedImageView
import com.yariksoffice.lingver.Lingver
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ProfileFragment : Fragment() {
    private lateinit var mBinder: FragmentProfileBinding
    /**
     * Both view models are scoped to this fragment through ViewModelProvider(this) and are created
     * lazily on first access.
     */
    private val viewModel: HomeViewModel by lazy {
        ViewModelProvider(this)[HomeViewModel::class.java]
    }
    private val profileViewModel: ProfileViewModel by lazy {
        ViewModelProvider(this)[ProfileViewModel::class.java]
    }
    /**
     * Set only in onActivityResult on RESULT_OK; when non-null, save uploads it as a multipart
     * avatar.
     */
    private var fileUri: Uri? = null
    /**
     * Holds the first name last loaded from the server; save compares the edit field against it so
     * an unchanged name is not treated as new.
     */
    var userName = ""
    /**
     * Id of the profile's address, 0 until a loaded profile carries one; passed unchanged to every
     * updateProfile call.
     */
    var defaultAddress = 0
    /**
     * Fallback country used when no "selectedCountry" JSON is stored; its title is shown and its
     * coin names become "selectedCurrency" on a language switch.
     */
    var selectedCountry = Country(
        image =  "", phone_code = "", coin_name = "دك", coin_name_en =  "KWD", country_money =  "KWD",
        regus =  "", id = 3, is_active = 1, title =  "الكويت")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentProfileBinding.inflate(inflater, container, false)
        binding.executePendingBindings()
        mBinder = binding
        // Any views already in the container are removed before this fragment's root is returned.
        container?.removeAllViews()
        return mBinder.root
    }
    @SuppressLint("SuspiciousIndentation")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val token = Constant.getSharedPreferences(requireContext()).getString("token", "")
        // A missing or empty token is treated as a guest, so no profile request is made and the
        // personal rows are hidden.
        if (!token.isNullOrEmpty()){
            viewModel.getProfile()
        }else{
            view.findViewById<ImageView>(R.id.editProfileIV).visibility=View.GONE
            view.findViewById<RoundedImageView>(R.id.profileImageIV).visibility=View.GONE
            view.findViewById<RelativeLayout>(R.id.nameLayout).visibility=View.GONE
            view.findViewById<RelativeLayout>(R.id.phoneLayout).visibility=View.GONE
            view.findViewById<RelativeLayout>(R.id.addressLayout).visibility= View.GONE
        }
          // Only a response with status true, code 200 and non-null data fills the view. The
          // address line uses the region title, or the address title when there is no region, and
          // appends ", " plus block when block is non-empty, e.g. region "Salmiya" with block "5"
          // shows "Salmiya, 5".
          viewModel.dataProfile.observe(viewLifecycleOwner) { general ->
            if (general.status) {
                if (general.code == 200) {
                    if (general.data !=null) {
                        val profile = general.data
                        Constant.setPageTitle(requireActivity(),profile.first_name)
                        view.findViewById<EditText>(R.id.userNameET).setText(profile.first_name)
                       userName = profile.first_name
                        view.findViewById<TextView>(R.id.userPhoneTV).text = profile.mobile
                        Glide.with(requireContext())
                            .load(profile.avatar).placeholder(R.drawable.app_logo)
                            .into(view.findViewById<RoundedImageView>(R.id.profileImageIV))
                            if(profile.address!=null){
                                if(profile.address.region !=null) {
                                    if(profile.address.block.isNullOrEmpty()){
                                        view.findViewById<TextView>(R.id.userAddressTV).text =
                                            profile.address?.region?.title
                                    }else{
                                        view.findViewById<TextView>(R.id.userAddressTV).text =
                                            profile.address?.region?.title + ", " + profile.address.block
                                    }
                                }else{
                                    if(profile.address.block.isNullOrEmpty()){
                                        view.findViewById<TextView>(R.id.userAddressTV).text =
                                            profile.address.title
                                    }else{
                                        view.findViewById<TextView>(R.id.userAddressTV).text =
                                            profile.address.title + ", " + profile.address.block
                                    }
                                }
                                // defaultAddress changes only when the profile has an address, so
                                // a profile without one keeps the previous value.
                                defaultAddress=profile.address.id
                            }
                    }
                }
            }
        }

        // Opens the address list with a "source" argument naming this fragment, replacing
        // frame_container without adding a back stack entry.
        view.findViewById<RelativeLayout>(R.id.addressLayout).setOnClickListener {
            val addressesFragment  =AddressesFragment()
            val bundle = Bundle()
            bundle.putString("source", "ProfileFragment")
            addressesFragment.arguments=bundle
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, addressesFragment).commit()
        }
        view.findViewById<ImageView>(R.id.editProfileIV).setOnClickListener {
            editProfile()
        }
        // Save first restores the read-only layout that editProfile changed, then decides what to
        // send.
        view.findViewById<TextView>(R.id.saveProfileTV).setOnClickListener {
            view.findViewById<EditText>(R.id.userNameET).isEnabled=false
            view.findViewById<RelativeLayout>(R.id.phoneLayout).visibility=View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.addressLayout).visibility= View.VISIBLE
            view.findViewById<ImageView>(R.id.editProfileIV).visibility=View.VISIBLE
            view.findViewById<ImageView>(R.id.editImageIV).visibility=View.GONE
            view.findViewById<TextView>(R.id.saveProfileTV).visibility=View.GONE
            val dialog = LoadingDialog.get(requireActivity())

            // With a picked image the name defaults to userName and is replaced by the field text
            // only when it is non-empty and differs, so an emptied field keeps the old name; e.g.
            // userName "Ali" and field "Sara" sends "Sara", field "" sends "Ali".
            if (fileUri!=null){
                 val file = fileUri?.toFile()!!
                var name  =""
                name = if(userName.isNullOrEmpty() )"" else userName
                if (view.findViewById<EditText>(R.id.userNameET).text.isNotEmpty())
                    if(view.findViewById<EditText>(R.id.userNameET).text.toString()!=userName)
                        name = view.findViewById<EditText>(R.id.userNameET).text.toString()

                 val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                 // The multipart part is named "avatar" and carries the picked file's own file
                 // name.
                 val avatar = MultipartBody.Part.createFormData("avatar", file.name, requestBody)

                dialog.show()

                profileViewModel.updateProfile(defaultAddress,name,avatar)
            }else{
                // Without an image a request is sent only for a non-empty, changed name; otherwise
                // save sends nothing and no dialog is shown.
                if (view.findViewById<EditText>(R.id.userNameET).text.isNotEmpty()){
                    if(view.findViewById<EditText>(R.id.userNameET).text.toString()!=userName) {
                        val name = view.findViewById<EditText>(R.id.userNameET).text.toString()
                        profileViewModel.updateProfile(defaultAddress,name)
                    }
                }
            }


            // Any answer hides the loading dialog. On status true and code 200 this sets the page
            // title to the returned first_name, loads the returned avatar into MainActivity's
            // userImage and shows a toast.
            profileViewModel.dataProfileUpdate.observeNext(viewLifecycleOwner){
                dialog.hide()
                if (it.status && it.code == 200) {
                    val main =
                    requireActivity() as MainActivity
                    Constant.setPageTitle(requireActivity(),it?.data?.first_name!! )
                    Constant.getSharedEditor(requireContext()).putString("USERNAME", it?.data?.first_name).apply()
                    main.loadUserProfile()
                    Log.v("userDataLogPF", " = " + Gson().toJson(it))

                    Glide.with(requireContext()).load(it?.data?.avatar)
                        .into(main.mBinding.userImage)
                    Toast.makeText(requireContext(),getString(R.string.updated_successfully), Toast.LENGTH_SHORT).show()
                }
            }

        }

        view.findViewById<ImageView>(R.id.editImageIV).setOnClickListener {
            selectImage()
        }
        setupLanguageSpinner()
        setupNotificationsSwitch()
    }

    /**
     * Reads "showNotifications" with a default of true and writes the new value on every toggle.
     */
    private fun setupNotificationsSwitch() {
        val showNotifications= Constant.getSharedPreferences(requireContext()).getBoolean("showNotifications", true)
        requireView().findViewById<Switch>(R.id.notifiactionsSwitch).isChecked=showNotifications
        requireView().findViewById<Switch>(R.id.notifiactionsSwitch).setOnCheckedChangeListener { _, isChecked ->
            Constant.getSharedEditor(requireContext()).putBoolean("showNotifications", isChecked).apply()
        }
    }

    /**
     * Spinner position 0 means Arabic and any other position English; the stored "LANG" defaults
     * to "ar".
     */
    private fun setupLanguageSpinner() {
        var language = Constant.getSharedPreferences(requireContext()).getString("LANG", "ar")

        // A stored country JSON replaces the default Kuwait country before its title is shown.
        val selectedCountryJson = Constant.getSharedPreferences(requireContext()).getString("selectedCountry", "")
        if (!selectedCountryJson.isNullOrEmpty()){
            selectedCountry=   Gson().fromJson(selectedCountryJson, Country::class.java)
        }
        requireView().findViewById<TextView>(R.id.userCountryTV).text=selectedCountry.title


        // Because language already holds the stored value, an onItemSelected call for this
        // preselected position changes nothing, so only a real switch recreates the activity.
        if (language =="ar") {
            requireView().findViewById<AppCompatSpinner>(R.id.languageSpinner).setSelection(0)
        } else {
            requireView().findViewById<AppCompatSpinner>(R.id.languageSpinner).setSelection(1)
        }
        val editor = Constant.getSharedEditor(requireContext())
        requireView().findViewById<AppCompatSpinner>(R.id.languageSpinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                // E.g. with "en" stored, choosing position 0 sets language to "ar", saves it as
                // "LANG", stores coin_name as "selectedCurrency", applies the locale through
                // Lingver and recreates the activity.
                if (position ==0) {
                    if (language != "ar") {
                        language = "ar"
                        Constant.setLanguage("ar",requireContext())
                        editor.putString("LANG", "ar").apply()
                        editor.putString("selectedCurrency", selectedCountry.coin_name).apply()

                        Lingver.getInstance().setLocale(requireContext(), Locale(language!!))
                        requireActivity().recreate()
                    }
                } else {
                    // The English branch mirrors the Arabic one but stores coin_name_en as the
                    // currency.
                    if (language != "en") {
                        language = "en"
                        Constant.setLanguage("en",requireContext())
                        editor.putString("LANG", "en").apply()
                        editor.putString("selectedCurrency", selectedCountry.coin_name_en).apply()
                        Lingver.getInstance().setLocale(requireContext(), Locale(language!!))
                        requireActivity().recreate()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    /**
     * Starts the picker with cropping, compress(256) and a 512 by 512 result limit; the chosen
     * image arrives in onActivityResult.
     */
    private fun selectImage() {
        ImagePicker.with(this)
            .crop()
            .compress(256)
            .maxResultSize(512, 512)
            .start()

    }
    /**
     * Only RESULT_OK stores the returned URI and previews it in the profile image; any other
     * result leaves fileUri as it was.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            //Image Uri will not be null for RESULT_OK
            fileUri = data?.data!!
            requireView().findViewById<RoundedImageView>(R.id.profileImageIV).setImageURI(fileUri)
        }
    }
    /**
     * Enables the name field, hides the phone and address rows and swaps the edit icon for the
     * image edit icon and save button; the save handler reverses each of these.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun editProfile() {
        requireView().findViewById<EditText>(R.id.userNameET).isEnabled=true
        requireView().findViewById<RelativeLayout>(R.id.phoneLayout).visibility= View.GONE
        requireView().findViewById<RelativeLayout>(R.id.addressLayout).visibility= View.GONE
        requireView().findViewById<ImageView>(R.id.editProfileIV).visibility=View.GONE
        requireView().findViewById<ImageView>(R.id.editImageIV).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.saveProfileTV).visibility=View.VISIBLE
    }

}
