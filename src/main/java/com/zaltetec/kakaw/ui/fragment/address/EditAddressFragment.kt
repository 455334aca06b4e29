/*
 * Edits a saved address. The address arrives as JSON in the fragment arguments and is decoded
 * once. It then drives the preselected type toggle, the prefilled text fields and the preselected
 * city and region in two spinners fed by the view model's city list. The chosen type, city id,
 * region id and region title are kept in fragment fields, written by the type buttons and spinner
 * listeners and read back by saveAddress. A valid form is sent through the view model. A
 * successful reply pops the back stack; any other reply shows its message.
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
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.util.observeNext

class EditAddressFragment : Fragment() {

    private lateinit var mBinding: FragmentCreateAddressBinding
    /**
     * Passing this fragment to ViewModelProvider scopes the view model to the fragment; the lazy
     * delegate creates it on first use, which is the loadCities call in onViewCreated.
     */
    private val viewModel: AddressViewModel by lazy {
        ViewModelProvider(this).get(AddressViewModel::class.java)
    }

    /**
     * cityID, regionId and addressTitle are written only by the spinner selection listeners, so
     * saveAddress sends whatever the spinners last reported, starting from 0 and an empty title.
     */
    var cityID = 0
    var regionId = 0
    var addressTitle  = ""
    /**
     * Assigned in onViewCreated before any other method reads it; its id is reused on save and its
     * city_id and region_id pick the initial spinner rows.
     */
    private lateinit var address: Address
    // "1" = house, "2" = flat, "3" = work
    var type = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root is not attached here because the fragment manager adds the returned view to the
        // container itself.
        mBinding = FragmentCreateAddressBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the caller did not put the address JSON under "addressObject", so this
        // fragment cannot open without it.
        val addressJson = arguments?.getString("addressObject")!!
        address = Gson().fromJson(addressJson, Address::class.java)

        // Each branch sets the type field and the field visibility. For example, a saved type "2"
        // runs selectedTypeFlat, so type becomes "2" and the house field is hidden. Any other
        // saved value leaves type empty and the layout's default visibility.
        if (address.type == "1")
            selectedTypeHouse()
        if (address.type == "2")
            selectedTypeFlat()
        if (address.type == "3")
            selectedTypeWork()

        requireView().findViewById<TextView>(R.id.addressTypeHouse).setOnClickListener {
            selectedTypeHouse()
        }

        requireView().findViewById<TextView>(R.id.addressTypeFlat).setOnClickListener() {
            selectedTypeFlat()
        }
        requireView().findViewById<TextView>(R.id.addressTypeWork).setOnClickListener {
            selectedTypeWork()

        }

        // Runs after the address is decoded because the city and region spinners compare their ids
        // with address.city_id and address.region_id.
        loadCities()
        loadAddressData()


        requireView().findViewById<TextView>(R.id.saveBtn).setOnClickListener {
            saveAddress()
        }
    }

    private fun loadAddressData() {

        requireView().findViewById<EditText>(R.id.streetET).setText(address.street)
        requireView().findViewById<EditText>(R.id.blockET).setText(address.block)
        requireView().findViewById<EditText>(R.id.avenueET).setText(address.avenue)

        // A saved type "1" puts the building value into the house field and any other type into
        // the building number field, mirroring how saveAddress picks the source field.
        if (address.type == "1")
            requireView().findViewById<EditText>(R.id.houseET).setText(address.building)
        else
            requireView().findViewById<EditText>(R.id.buildingNumberET).setText(address.building)
        requireView().findViewById<EditText>(R.id.homeApartmentNumET).setText(address.flat)
        requireView().findViewById<EditText>(R.id.floorET).setText(address.floor)
        requireView().findViewById<EditText>(R.id.phoneET).setText(address.mobile)
        requireView().findViewById<EditText>(R.id.addressNotesET).setText(address.notes)
    }

    /**
     * Every check runs even after one fails, so all empty required fields get an error at once.
     * With type "1", an empty block and an empty house field are both flagged, while an empty
     * floor is not, since floor is only required for "2" and "3".
     */
    private fun saveAddress() {

        var validForm = true
        if (requireView().findViewById<EditText>(R.id.blockET).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.blockET)
                .error = getString(R.string.required_field)
            validForm = false
        }

        if (requireView().findViewById<EditText>(R.id.streetET).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.streetET)
                .error = getString(R.string.required_field)
            validForm = false
        }

        if (requireView().findViewById<EditText>(R.id.houseET).text.isEmpty() && type == "1") {
            requireView().findViewById<EditText>(R.id.houseET)
                .error = getString(R.string.required_field)
            validForm = false
        }

        if (requireView().findViewById<EditText>(R.id.buildingNumberET).text.isEmpty() && (type == "2" || type == "3")) {
            requireView().findViewById<EditText>(R.id.buildingNumberET)
                .error = getString(R.string.required_field)
            validForm = false
        }

        if (requireView().findViewById<EditText>(R.id.floorET).text.isEmpty() && (type == "2" || type == "3")) {
            requireView().findViewById<EditText>(R.id.floorET).error = getString(R.string.required_field)
            validForm = false
        }

        if (requireView().findViewById<EditText>(R.id.homeApartmentNumET).text.isEmpty() && type == "2") {
            requireView().findViewById<EditText>(R.id.homeApartmentNumET)
                .error = getString(R.string.required_field)
            validForm = false
        }

        if (validForm) {

            // The edited record keeps its id. The title is the selected region's name, and the
            // street text fills both street and strName. lat is always empty and default always
            // false here.
            val addressData = Address(
                id = address.id,
                title = addressTitle,
                city_id = cityID,
                region_id = regionId,
                street =  requireView().findViewById<EditText>(R.id.streetET).text.toString(),
                strName =  requireView().findViewById<EditText>(R.id.streetET).text.toString(),
                block = requireView().findViewById<EditText>(R.id.blockET).text.toString(),
                avenue = requireView().findViewById<EditText>(R.id.avenueET).text.toString(),
                building = if (type == "1") requireView().findViewById<EditText>(R.id.houseET).text.toString() else requireView().findViewById<EditText>(R.id.buildingNumberET).text.toString(),
                flat = requireView().findViewById<EditText>(R.id.homeApartmentNumET).text.toString(),
                floor = requireView().findViewById<EditText>(R.id.floorET).text.toString(),
                type = type,
                mobile = requireView().findViewById<EditText>(R.id.phoneET).text.toString(),
                notes = requireView().findViewById<EditText>(R.id.addressNotesET).text.toString(),
                lat = "",
                default = false
            )
            // Success means status true and code 200; success pops the activity's back stack to
            // leave this screen, and any other reply shows the server message in a toast.
            viewModel.editAddress(addressData)
            viewModel.dataAddAddress.observeNext(viewLifecycleOwner, { data ->
                if (data.status && data.code == 200) {
                    requireActivity().supportFragmentManager.popBackStack()
                } else {
                    Toast.makeText(requireContext(), data.message, Toast.LENGTH_SHORT).show()
                }

            })
        }


    }


    /**
     * Only a reply with status true and code 200 fills the city spinner; any other reply leaves it
     * empty without a message. The !! throws if a successful reply carries no data.
     */
    private fun loadCities() {
        Log.v("cityJson", " = ${Gson().toJson(address)}")
        viewModel.getCities()
        viewModel.dataCities.observe(viewLifecycleOwner, { data ->
            if (data.status && data.code == 200) {
                fillCitySpinner(data.data!!)

            }


        })
    }

    /**
     * Titles are added in the same order as data, so a spinner position indexes data directly in
     * the listener below.
     */
    private fun fillCitySpinner(data: List<City>) {
        val cities = mutableListOf<String>()
        for (city in data) {
            cities.add(city.title)
        }

        val cityAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, cities)
        requireView().findViewById<Spinner>(R.id.spCity).adapter = cityAdapter
        // If no city matches the saved city_id the spinner stays on position 0. If several match,
        // the last match wins.
        for ((i, city) in data.withIndex()) {
            if (city.id == address.city_id)
                requireView().findViewById<Spinner>(R.id.spCity).setSelection(i)
        }

        // Spinner delivers its selection after layout, so this listener, set after setSelection,
        // still receives the preselected city and builds its regions.
        requireView().findViewById<Spinner>(R.id.spCity).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Choosing a city stores its id and rebuilds the region list for it, which
                    // also clears the region fields.
                    cityID = data[position].id
                    fillRegionsSpinner(data[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Uses the same pattern as the city spinner: the titles list follows city.regions in order,
     * and the saved region_id is preselected when this city has it. For example, a saved region at
     * index 2 selects row 2, while a city without it stays on row 0.
     */
    private fun fillRegionsSpinner(city: City) {
        val regions = mutableListOf<String>()
        // regionId and addressTitle drop the previous city's region: a region of this city sets
        // them again when selected, and an empty list leaves none. Null regions throw here.
        regionId = 0
        addressTitle = ""
        for (region in city.regions!!) {
            regions.add(region.title)
        }
        val regionAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, regions)
        requireView().findViewById<Spinner>(R.id.spRegion).adapter = regionAdapter
        for ((i, region) in city.regions!!.withIndex()) {
            if (region.id == address.region_id)
                requireView().findViewById<Spinner>(R.id.spRegion).setSelection(i)
        }

        requireView().findViewById<Spinner>(R.id.spRegion).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position maps straight into city.regions because the adapter was built from
                    // that list in the same order.
                    regionId = city.regions!![position].id
                    addressTitle = city.regions!![position].title
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }


            }

    }


    /**
     * Work addresses show building number, floor and phone, which match the "3" checks in
     * saveAddress, and hide the house and apartment fields.
     */
    private fun selectedTypeWork() {
        type = "3"
        val addressType = requireView().findViewById<TextView>(R.id.addressTypeWork)
        typeSelected(addressType)

        requireView().findViewById<EditText>(R.id.floorET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.floorTV).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.phoneET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility = View.VISIBLE


        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.houseET).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.houseTV).visibility = View.GONE

    }

    /**
     * Flat addresses show apartment number, floor, building number and phone, the three fields
     * saveAddress requires for "2", and hide only the house field.
     */
    private fun selectedTypeFlat() {
        type = "2"
        val addressType = requireView().findViewById<TextView>(R.id.addressTypeFlat)
        typeSelected(addressType)

        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.phoneET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility = View.VISIBLE

        requireView().findViewById<EditText>(R.id.floorET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.floorTV).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility = View.VISIBLE

        requireView().findViewById<EditText>(R.id.houseET).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.houseTV).visibility = View.GONE


    }

    /**
     * House addresses show only the house number and phone fields, matching the single house check
     * saveAddress applies for "1".
     */
    private fun selectedTypeHouse() {
        type = "1"
        val addressType = requireView().findViewById<TextView>(R.id.addressTypeHouse)

        typeSelected(addressType)


        requireView().findViewById<EditText>(R.id.houseET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.houseTV).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.phoneET).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.phoneTV).visibility = View.VISIBLE


        requireView().findViewById<TextView>(R.id.buildingNumberTV).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.buildingNumberET).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.floorTV).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.floorET).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.homeApartmentNumTV).visibility = View.GONE
        requireView().findViewById<EditText>(R.id.homeApartmentNumET).visibility = View.GONE
    }

    /**
     * All three type buttons are reset to grey text and text_background first, then the given one
     * is set to black with edittext_background, so exactly one button appears selected.
     */
    private fun typeSelected(addressType: TextView) {
        requireView().findViewById<TextView>(R.id.addressTypeHouse)
            .setTextColor(resources.getColor(R.color.grey))
        requireView().findViewById<TextView>(R.id.addressTypeFlat)
            .setTextColor(resources.getColor(R.color.grey))
        requireView().findViewById<TextView>(R.id.addressTypeWork)
            .setTextColor(resources.getColor(R.color.grey))

        requireView().findViewById<TextView>(R.id.addressTypeHouse)
            .setBackgroundResource(R.drawable.text_background)
        requireView().findViewById<TextView>(R.id.addressTypeFlat)
            .setBackgroundResource(R.drawable.text_background)
        requireView().findViewById<TextView>(R.id.addressTypeWork)
            .setBackgroundResource(R.drawable.text_background)

        addressType.setTextColor(resources.getColor(R.color.black))
        addressType.setBackgroundResource(R.drawable.edittext_background)
    }


}
