/*
 * Stores the chosen delivery type's id on the checkout fragment. Only type id 1 shows the
 * delivery-time section, and then the fragment builds its date spinner from that type and the hour
 * difference given at construction. Every other id hides the section.
 */
package com.zaltetec.kakaw.ui.fragment.cart

import android.util.Log
import android.view.View
import android.widget.AdapterView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.cart.DeliveryType

class DeliveryTypeSelectedListener(
    private val fragment: CheckoutFragment,
    private val types: ArrayList<DeliveryType>,
    private val orderHourDifference: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        fragment.deliveryType = types[position].id
        Log.v("selectedDeliveryType", " = ${fragment.deliveryType}")
        if (fragment.deliveryType == 1) {
            // view!! requires the fragment's view to exist when a selection arrives.
            fragment.view!!.findViewById<ConstraintLayout>(R.id.deliveryTimeLayout).visibility =
                View.VISIBLE
            fragment.setupDeliveryDateSpinner(types[position], orderHourDifference)
        } else {
            fragment.view!!.findViewById<ConstraintLayout>(R.id.deliveryTimeLayout).visibility =
                View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
