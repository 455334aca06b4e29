/*
 * Shows the user's saved addresses in a list and lets them open one for editing, create a new one,
 * or confirm which one is the default. onViewCreated asks the activity-scoped AddressViewModel for
 * addresses and copies each successful response into the adapter's list. The adapter reports back
 * through onAddressClicked and checkChanged. chooseDefaultAddress reads the default flags from
 * that same list, sends the chosen id to the view model, and leaves the screen once the response
 * succeeds.
 */
package com.zaltetec.kakaw.ui.fragment.address

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.AddressesAdapter
import com.zaltetec.kakaw.databinding.FragmentAddressesBinding
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProfileFragment
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext

class AddressesFragment : Fragment(), AddressesAdapter.OnAddressClicked {

    private lateinit var mBinder: FragmentAddressesBinding
    /**
     * Scoped to the activity, so this fragment shares one view model instance and its LiveData
     * with the activity's other fragments.
     */
    private val viewModel: AddressViewModel by activityViewModels()

    /**
     * Starts with an empty list that loadAddresses refills in place, so the adapter and its list
     * object stay the same for the fragment's lifetime.
     */
    private val addressAdapter = AddressesAdapter(ArrayList(), this)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinder = FragmentAddressesBinding.inflate(inflater, container, false)
        mBinder.executePendingBindings()
        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Constant.setPageTitle(requireActivity(), getString(R.string.addresses))

        requireView().findViewById<RecyclerView>(R.id.addressesRV).apply {
            adapter = addressAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        viewModel.run {
            getAddresses()
            dataAddresses.observe(viewLifecycleOwner) {
                // The list is replaced only when status is true, code is 200 and data is non-null,
                // so any other response leaves the rows already shown.
                if (it.status == true && it.code == 200 && it.data != null) {
                    loadAddresses(ArrayList(it.data.addressList))
                }
            }
        }

        requireView().findViewById<TextView>(R.id.chooseDefaultTV).setOnClickListener {
            chooseDefaultAddress()
        }

        requireView().findViewById<TextView>(R.id.createAddressTV).setOnClickListener {
            // Added to the back stack so Back returns to this list.
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.frame_container, CreateAddressFragment()).commit()
        }

        // Hide the soft keyboard if a view currently has focus
        val focusedView = requireActivity().currentFocus
        if (focusedView != null) {
            val inputManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            inputManager?.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }

        (requireActivity() as MainActivity).fixMenuItems()
    }

    private fun chooseDefaultAddress() {
        var selectedAddressID = 0
        // There is no break, so if several addresses have default set, the last one in list order
        // wins; if none does, the id stays 0.
        for (address in addressAdapter.data) {
            if (address.default) {
                selectedAddressID = address.id
            }
        }

        // An id of 0 means no default flag was found, which leads to the warning toast instead of
        // a request.
        if (selectedAddressID != 0) {
            viewModel.setDefaultAddress(
                selectedAddressID,
                Constant.getSharedPreferences(requireContext()).getString("USERNAME", "-")!!
            )

            viewModel.dataDefaultAddress.observeNext(viewLifecycleOwner) {
                // Navigation happens only on status true with code 200; the "source" argument
                // picks ProfileFragment, and anything else, including no arguments, picks
                // HomeFragment, with neither replace added to the back stack.
                if (it.status && it.code == 200) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.choosen_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (arguments?.getString("source") == "ProfileFragment") {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, ProfileFragment()).commit()
                    } else {
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, HomeFragment()).commit()
                    }
                }
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.must_select_default_address), Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadAddresses(addresses: ArrayList<Address>) {
        // The list is cleared and refilled in place rather than swapped, because the adapter holds
        // this same list object.
        addressAdapter.data.run {
            clear()
            addAll(addresses)
        }

        addressAdapter.notifyDataSetChanged()
    }

    override fun onAddressClicked(address: Address) {
        val editAddressFragment = EditAddressFragment()
        editAddressFragment.arguments = Bundle().apply {
            // The address travels as a JSON string under "addressObject", so EditAddressFragment
            // must parse it back with Gson.
            putString("addressObject", Gson().toJson(address))
        }

        requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.frame_container, editAddressFragment).commit()

    }

    override fun checkChanged() {
        // Wrapped in runOnUiThread so the refresh runs on the main thread whichever thread invokes
        // this callback.
        requireActivity().runOnUiThread {
            addressAdapter.notifyDataSetChanged()
        }
    }
}
