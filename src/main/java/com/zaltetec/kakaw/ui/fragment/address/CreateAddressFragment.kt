/*
 * Builds a form for a new address: city and region spinners are filled from the view model's city
 * list, three tappable type labels switch between type codes "1", "2" and "3" and show or hide the
 * matching fields, and the save button checks the form and sends an Address to the view model.
 * State lives in four mutable fields (cityID, regionId, addressTitle, type) that the spinner
 * listeners and type handlers write and saveAddress reads. onViewCreated applies the default type
 * first, then requests cities, and choosing a city rebuilds the region spinner from that city's
 * regions. A successful answer to the add request pops this fragment off the back stack, and any
 * other answer shows its message in a toast.
 */
package com.zaltetec.kakaw.ui.fragment.address

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentCreateAddressBinding
import com.zaltetec.kakaw.model.city.City
import com.zaltetec.kakaw.model.city.Region
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.util.observeNext

class CreateAddressFragment : Fragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first use, which is
     * the getCities call made from onViewCreated.
     */
    private val viewModel: AddressViewModel by lazy {
        ViewModelProvider(this)[AddressViewModel::class.java]
    }

    private lateinit var  mBinding :FragmentCreateAddressBinding

    /**
     * Zero means no city is chosen; the placeholder row at index 0 of the city spinner carries id
     * 0, so picking it sets this back to 0 and saveAddress refuses to save.
     */
    var cityID=0
    /**
     * Zero means no region is chosen, following the same placeholder rule as cityID but for the
     * region spinner.
     */
    var regionId=0
    /**
     * Taken from the chosen region's title and sent as the address title; the placeholder region
     * sets it to an empty string.
     */
    var addressTitle :String=""
    /**
     * Type code written by the three selectedType methods: "1" for house, "2" for flat, "3" for
     * work. It decides which fields saveAddress requires and which number goes into the Address.
     * Empty until onViewCreated sets "1".
     */
    var type:String=""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentCreateAddressBinding.inflate(inflater, container, false)
        val view: View = mBinding.root
        // Flushes pending binding work so the inflated view is up to date before it is returned.
        mBinding.executePendingBindings()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //address type
        selectedTypeHouse()
        // The house type is applied once before any listener is set, so type starts as "1" and
        // only the house fields are visible; each tap on a label reruns its matching method.
        requireView().findViewById<TextView>(R.id.addressTypeHouse).setOnClickListener {
            selectedTypeHouse()
        }
        requireView().findViewById<TextView>(R.id.addressTypeFlat).setOnClickListener {
            selectedTypeFlat()
        }
        requireView().findViewById<TextView>(R.id.addressTypeWork).setOnClickListener {
            selectedTypeWork()
        }
        //end address type

        loadCities()
        // Cities are requested before the save button is wired; a save tapped before any city is
        // chosen fails the check because cityID is still 0.
        requireView().findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            saveAddress()
        }

    }

    /**
     * Runs every check rather than stopping at the first, so all missing fields get their error at
     * once and both the city and region toasts can show. Example: with type "3" and an empty
     * floor, floorET gets the required error and nothing is sent, while an empty apartment number
     * is ignored because only type "2" requires it. isEmpty treats a field holding only spaces as
     * filled.
     */
    private fun saveAddress(){
        var canSave=true
        if(cityID==0){
            canSave=false
            Toast.makeText(requireContext(), getString(R.string.please_select_city), Toast.LENGTH_SHORT).show()
        }
        if(regionId==0){
            canSave=false
            Toast.makeText(requireContext(), getString(R.string.please_select_region), Toast.LENGTH_SHORT).show()
        }
        if(requireView().findViewById<EditText>(R.id.blockET).text.isEmpty()){
            canSave=false
            requireView().findViewById<EditText>(R.id.blockET).error=getString(R.string.required_field)
        }
        if(requireView().findViewById<EditText>(R.id.streetET).text.isEmpty()){
            canSave=false
            requireView().findViewById<EditText>(R.id.streetET).error=getString(R.string.required_field)
        }
        // The house number is required only for type "1"; for the other types this field is hidden
        // and skipped here.
        if(requireView().findViewById<EditText>(R.id.houseET).text.isEmpty() && type=="1"){
            canSave=false
            requireView().findViewById<EditText>(R.id.houseET).error=getString(R.string.required_field)
        }
        // Building number and floor are required for both the flat and work types.
        if((requireView().findViewById<EditText>(R.id.buildingNumberET).text.isEmpty() && (type=="2" ||type=="3" ))){
            canSave=false
            requireView().findViewById<EditText>(R.id.buildingNumberET).error=getString(R.string.required_field)
        }
        if(requireView().findViewById<EditText>(R.id.floorET).text.isEmpty() && (type=="2" || type=="3")){
            canSave=false
            requireView().findViewById<EditText>(R.id.floorET).error=getString(R.string.required_field)
        }
        if(requireView().findViewById<EditText>(R.id.homeApartmentNumET).text.isEmpty() && type=="2"){
            canSave=false
            requireView().findViewById<EditText>(R.id.homeApartmentNumET).error=getString(R.string.required_field)
        }
        if(canSave){
            // The number slot takes the house field for type "1" and the building number for types
            // "2" and "3", so only the field shown for the current type is sent there. Other
            // hidden fields, such as the apartment number, are still read and sent with whatever
            // text they hold.
            val address=Address(
                0,
                addressTitle,
                cityID,
                regionId,
                requireView().findViewById<EditText>(R.id.streetET).text.toString(),
                requireView().findViewById<EditText>(R.id.streetET).text.toString(),
                requireView().findViewById<EditText>(R.id.blockET).text.toString(),
                requireView().findViewById<EditText>(R.id.avenueET).text.toString(),
                if(type=="1"){
                    requireView().findViewById<EditText>(R.id.houseET).text.toString()
                }else{
                    requireView().findViewById<EditText>(R.id.buildingNumberET).text.toString()
                },
                requireView().findViewById<EditText>(R.id.homeApartmentNumET).text.toString(),
                requireView().findViewById<EditText>(R.id.floorET).text.toString(),
                type,
                requireView().findViewById<EditText>(R.id.phoneET).text.toString(),
                requireView().findViewById<EditText>(R.id.addressNotesET).text.toString(),
                "",
                false)

            // Writes the whole request as JSON under the createAddressLog tag before it is sent.
            Log.v("createAddressLog"," = "+ Gson().toJson(address))

            //call api
            viewModel.addAddress(address)
            // Only this save's answer is handled: an earlier attempt's observer and answer are dropped.
            viewModel.dataAddAddress.observeNext(viewLifecycleOwner){
                // Both the status flag and a code of 200 are needed; on success the fragment is
                // popped from the activity's back stack, returning to the previous screen.
                if (it.status && it.code==200){
                    requireActivity().supportFragmentManager.popBackStack()
                }else{
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    /**
     * Sends the request, then observes dataCities with the view lifecycle, so the city spinner is
     * rebuilt on each emission while the view is active. An answer whose status is false or whose
     * code is not 200 is ignored, leaving the city spinner without an adapter.
     */
    private fun loadCities(){
        viewModel.getCities()
        viewModel.dataCities.observe(viewLifecycleOwner){
            if (it.status && it.code==200){
                // A null or empty list still fills the spinner, with the placeholder row alone.
                if(it.data.isNullOrEmpty()){
                    fillCitySpinner(ArrayList())
                }else{
                    // Copied into a new ArrayList so the placeholder fillCitySpinner inserts goes
                    // into a fresh list rather than into the response data.
                    fillCitySpinner(ArrayList(it.data))
                }
            }
        }
    }

    /**
     * Inserts a blank placeholder city with id 0 at index 0, so spinner positions line up
     * one-to-one with the cities list and the first row means no choice. Example: with cities A
     * and B from the server, positions 0, 1 and 2 map to the placeholder, A and B.
     */
    private fun fillCitySpinner(cities: ArrayList<City>){
        cities.add(0,City(
            0,
            0,
            emptyList(),
            "",
            "",
            false
        ))
        val strAr:ArrayList<String> = ArrayList()
        cities.forEach {
            strAr.add(it.title)
        }
        val ad: ArrayAdapter<String> = ArrayAdapter<String>(
            requireContext(), android.R.layout.simple_dropdown_item_1line, strAr
        )
        requireView().findViewById<Spinner>(R.id.spCity).adapter = ad
        requireView().findViewById<Spinner>(R.id.spCity).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Looks up the city by position in the same list that built the adapter; each
                // selection rebuilds the region spinner from that city's regions, so choosing the
                // placeholder city leaves a region spinner with only its own placeholder.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    cityID = cities[position].id
                    if(cities[position].regions.isNullOrEmpty()){
                        fillRegionsSpinner(ArrayList())
                    }else{
                        // Copied for the same reason as the city list, because fillRegionsSpinner
                        // inserts its own placeholder at index 0.
                        fillRegionsSpinner(ArrayList(cities[position].regions!!))
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Mirrors fillCitySpinner: index 0 is a blank region with id 0, and each later position maps
     * to the region at that index of the list.
     */
    private fun fillRegionsSpinner(regions: ArrayList<Region>){
        regions.add(0,Region(
            0,
            0,
            "",
            "",
            false
        ))
        val strAr:ArrayList<String> = ArrayList()
        regions.forEach {
            strAr.add(it.title)
        }
        val ad: ArrayAdapter<String> = ArrayAdapter<String>(
            requireContext(), android.R.layout.simple_dropdown_item_1line, strAr
        )
        requireView().findViewById<Spinner>(R.id.spRegion).adapter = ad
        requireView().findViewById<Spinner>(R.id.spRegion).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Both the id and the title come from the chosen row; picking the placeholder
                    // sets regionId to 0 and addressTitle to an empty string, which saveAddress
                    // rejects through the regionId check.
                    regionId = regions[position].id
                    addressTitle=regions[position].title
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Work type shows floor, building number and phone and hides apartment and house numbers,
     * matching the fields saveAddress requires for "3".
     */
    private fun selectedTypeWork(){
        type="3"
        typeSelected(requireView().findViewById(R.id.addressTypeWork))

        requireView().findViewById<EditText>(R.id.floorET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.floorTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.phoneET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility=View.GONE

        requireView().findViewById<EditText>(R.id.houseET).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.houseTV).visibility=View.GONE
    }

    /**
     * Flat type shows apartment number, floor, building number and phone and hides the house
     * field; saveAddress requires the first three of these for "2".
     */
    private fun selectedTypeFlat(){
        type="2"
        typeSelected(requireView().findViewById(R.id.addressTypeFlat))

        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.phoneET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.floorET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.floorTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.houseET).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.houseTV).visibility=View.GONE
    }

    /**
     * House type shows the house number and phone and hides building number, floor and apartment
     * number, which saveAddress does not require for "1".
     */
    private fun selectedTypeHouse(){
        type="1"
        typeSelected(requireView().findViewById(R.id.addressTypeHouse))

        requireView().findViewById<EditText>(R.id.houseET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.houseTV).visibility=View.VISIBLE

        requireView().findViewById<EditText>(R.id.phoneET).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility=View.VISIBLE

        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility=View.GONE
        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility=View.GONE

        requireView().findViewById<TextView>(R.id.floorTV).visibility=View.GONE
        requireView().findViewById<EditText>(R.id.floorET).visibility=View.GONE

        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility=View.GONE
        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility=View.GONE
    }

    /**
     * Resets all three type labels to grey text on text_background, then gives the passed label
     * black text on edittext_background, so only that label stays highlighted whatever was
     * highlighted before.
     */
    private fun typeSelected(addressType: TextView){
        requireView().findViewById<TextView>(R.id.addressTypeHouse).setTextColor(resources.getColor(R.color.grey))
        requireView().findViewById<TextView>(R.id.addressTypeFlat).setTextColor(resources.getColor(R.color.grey))
        requireView().findViewById<TextView>(R.id.addressTypeWork).setTextColor(resources.getColor(R.color.grey))

        requireView().findViewById<TextView>(R.id.addressTypeHouse).setBackgroundResource(R.drawable.text_background)
        requireView().findViewById<TextView>(R.id.addressTypeFlat).setBackgroundResource(R.drawable.text_background)
        requireView().findViewById<TextView>(R.id.addressTypeWork).setBackgroundResource(R.drawable.text_background)

        addressType.setTextColor(resources.getColor(R.color.black))
        addressType.setBackgroundResource(R.drawable.edittext_background)
    }

}
