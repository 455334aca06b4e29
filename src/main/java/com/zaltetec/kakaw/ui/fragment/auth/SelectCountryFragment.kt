/*
 * Shows the countries loaded by AuthViewModel in a RecyclerView, and when the adapter reports a
 * choice it stores that choice and moves to LoginFragment. The choice is saved as countryID, as a
 * currency name that depends on the "LANG" preference, and as the whole Country in JSON, which
 * LoginFragment reads back. The country id also decides whether the Firebase subscription is
 * "Local" or "International". The observer is built before the countries request registers it.
 */
package com.zaltetec.kakaw.ui.fragment.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.CountriesAdapter
import com.zaltetec.kakaw.databinding.FragmentSelectCountryBinding
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant
import kotlinx.android.synthetic.main.fragment_select_country.*

class SelectCountryFragment : Fragment(), CountriesAdapter.OnCountrySelected {

    private lateinit var mBinding: FragmentSelectCountryBinding
    // Assigned in setupObservers, and must be set before getCountries passes it to observe.
    private lateinit var countriesObserver: Observer<FullGeneral<ArrayList<Country>>>
    private val viewModel by lazy { ViewModelProvider(this).get(AuthViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentSelectCountryBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        return mBinding.root
    }

    // Backing list shared with countriesAdapter; the observer changes it in place and notifies the
    // adapter, so the list object itself is never replaced.
    private val countries: ArrayList<Country> = ArrayList()
    private val countriesAdapter: CountriesAdapter = CountriesAdapter(countries, this)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters, because setupObservers initialises countriesObserver before
        // getCountries uses it.
        setupObservers()
        getCountries()
        setupLayout()
    }

    private fun setupObservers() {
        countriesObserver = Observer {
            // Only a response with status true and code 200 replaces the list, so any other
            // response leaves the current entries on screen.
            if (it.status && it.code == 200) {
                countries.clear()
                countries.addAll(it.data!!)
                countriesAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun getCountries() {
        viewModel.getCountries()
        viewModel.dataCountries.observe(viewLifecycleOwner, countriesObserver)
    }

    private fun setupLayout() {
        countriesRV.adapter = countriesAdapter
        countriesRV.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun login() {
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.auth_container, LoginFragment())
            .commit()
    }

    // Called by CountriesAdapter. The preferences are written before the fragment switch, so
    // LoginFragment.setupLayout reads the new country.
    override fun onCountrySelected(country: Country) {
        Constant.getSharedEditor(requireContext()).putInt("countryID", country.id).apply()
        // "LANG" defaults to "ar", and only "en" picks coin_name_en; every other value uses
        // coin_name.
        if (Constant.getSharedPreferences(requireContext()).getString("LANG", "ar") == "en") {
            Constant.getSharedEditor(requireContext()).putString("selectedCurrency", country.coin_name_en).apply()
        } else {
            Constant.getSharedEditor(requireContext()).putString("selectedCurrency", country.coin_name).apply()
        }
        val selectedCountryString : String = Gson().toJson(country)
        Constant.getSharedEditor(requireContext()).putString("selectedCountry", selectedCountryString).apply()

        // Id 3 subscribes to "Local" and every other id subscribes to "International", with the
        // other topic dropped each time so only one of the two is held.
        if(country.id == 3){
            subscribeLocal()
        }else{
            subscribeInternational()
        }
        login()
    }

    private fun subscribeLocal(){
        FirebaseMessaging.getInstance().subscribeToTopic("Local")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("International")
    }

    private fun subscribeInternational(){
        FirebaseMessaging.getInstance().subscribeToTopic("International")
        FirebaseMessaging.getInstance().unsubscribeFromTopic("Local")
    }
}
