package com.zaltetec.kakaw.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.zaltetec.kakaw.R

/**
 * Non-cancellable notice that the app is closed for now, with a single button that hands over to
 * the caller through ProblemFragmentMessage; the dialog never dismisses itself.
 */
class ProblemDialogFragment : DialogFragment() {
    // The hosting activity takes the answer, so a dialog the system recreates (after a rotation,
    // say) reaches the new activity.
    val onProblem get() = requireActivity() as ProblemFragmentMessage

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_problem, container, false)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupClickListeners(view)
        // Cancellation is disabled again on the finished dialog so back presses and outside taps
        // cannot close it.
        requireDialog().setCancelable(false)
    }

    override fun onStart() {
        super.onStart()

        // Full width with content height, set in onStart because the window layout is only applied
        // once the dialog is showing.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private fun setupClickListeners(view: View) {
        view.findViewById<Button>(R.id.btnOK)!!
            .setOnClickListener {
                onProblem.onClickProblem()
            }
    }

    /**
     * Callback for the OK button; the receiver decides what happens next.
     */
    interface ProblemFragmentMessage {
        fun onClickProblem()
    }
}
