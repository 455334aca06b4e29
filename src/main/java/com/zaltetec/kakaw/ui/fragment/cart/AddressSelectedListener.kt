/*
 * Handles picks in the checkout address spinner. The final entry opens the address-creation screen
 * on the back stack. Any other entry becomes the checkout's selected address and sets the order
 * limit from the address's region, or 0.0 when it has no region. It then asks the checkout to
 * recompute its total.
 */
package com.zaltetec.kakaw.ui.fragment.cart

import android.view.View
import android.widget.AdapterView

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.fragment.address.CreateAddressFragment

/**
 * Positions index addressList directly, so the list must match the spinner's entries in the same
 * order. With four entries, position 3 navigates and positions 0 to 2 select an address.
 */
class AddressSelectedListener(
    private val addressList: ArrayList<Address>,
    private val fragment: CheckoutFragment
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The last entry opens the screen for creating a new address
        if (position == addressList.size - 1)
            fragment.requireActivity().supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(
                    R.id.frame_container,
                    CreateAddressFragment()
                ).commit()
        else {
            fragment.selectedAddress = addressList[position]
            if (addressList[position].region != null)
                fragment.orderLimit = addressList[position].region?.order_limit!!
            else
                fragment.orderLimit = 0.0
            fragment.setTotal()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
