/*
 * Shows a full-width, title-less dialog that neither the back button nor an outside touch can
 * dismiss. It forwards its two button taps to the hosting activity through GoFragmentMessage. The
 * activity must implement that interface, or the cast in onGo throws on the first tap. The dialog
 * never dismisses itself, so the activity's callbacks decide how it closes.
 */
package com.zaltetec.kakaw.ui.fragment.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.zaltetec.kakaw.R

class UpdateOrNoDialogFragment : DialogFragment() {
    // The hosting activity takes the answers, so a dialog the system recreates (after a rotation,
    // say) reaches the new activity.
    val onGo get() = requireActivity() as GoFragmentMessage

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_update_or_no, container, false)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners(view)
        requireDialog().setCancelable(false)
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btnUpdate)
            .setOnClickListener {
                // onGo is resolved at tap time, so it reaches whichever activity hosts the dialog
                // at that moment.
                onGo.onClickGo()
            }

        view.findViewById<Button>(R.id.btnCancel)
            .setOnClickListener {
                onGo.onClickCancel()
            }


    }

    /**
     * Both callbacks leave the dialog open, and each implementation decides what follows.
     */
    interface GoFragmentMessage {
        fun onClickGo()
        fun onClickCancel()
    }
}
