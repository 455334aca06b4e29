/*
 * Runs the account-activation screen, where the user enters a code from a pin field and sends it
 * through AuthViewModel for checking. A successful reply stores an activated flag in shared
 * preferences and moves on to MainActivity, and any failure shows a reusable message dialog. A
 * 20-second countdown runs on resume; when it ends, a resend link appears that opens an activation
 * URL, and that URL is loaded from the settings request. A back control clears the stored token
 * and activated flag, then returns to country selection in the auth container.
 */
package com.zaltetec.kakaw.ui.fragment.auth

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentActivationBinding
import com.zaltetec.kakaw.model.auth.Activation
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import com.poovam.pinedittextfield.PinField
import java.util.Locale

class ActivationFragment : Fragment() {
    private lateinit var mBinding: FragmentActivationBinding
    private val viewModel: AuthViewModel by lazy {
        ViewModelProvider(this).get(AuthViewModel::class.java)
    }
    /**
     * Set either by the pin field's completion callback or by the check button before each
     * activeAccount call, which reads it.
     */
    private var activation_code: String = ""
    private lateinit var dialog: Dialog
    private lateinit var title: TextView
    private lateinit var details: TextView
    private lateinit var ok: Button
    /**
     * Stays at its initial value until the settings reply arrives with a non-empty activation_url.
     */
    private var activation_url=""

    private var mCountDownTimer: CountDownTimer? = null
    private var mTimerRunning: Boolean = true
    private var mStartTimeInMillis: Long = 0L
    /**
     * Counts down from mStartTimeInMillis and is updated on every tick, so startTimer always
     * begins from whatever value this holds.
     */
    private var mTimeLeftInMillis: Long = 0L
    private var mEndTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        mBinding = FragmentActivationBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One dialog is built per view and reused for every error; each caller only swaps the
        // title and detail text before showing it.
        dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.custom_dialog)
        title = dialog.findViewById(R.id.tvDialogTitle) as TextView
        details = dialog.findViewById(R.id.tvDialogText) as TextView
        ok = dialog.findViewById(R.id.btnOk) as Button
        // Not cancelable, so the OK button is the only way to close it.
        dialog.setCancelable(false)
        ok.setOnClickListener {
            dialog.cancel()
        }
        mBinding.pinCode.setOnTextCompleteListener(object : PinField.OnTextCompleteListener {
            override fun onTextComplete(enteredText: String): Boolean {
                activation_code = enteredText
                activeAccount()
                return true
            }
        })

        mBinding.btnCheck.setOnClickListener {
            // A blank pin shows the empty-fields message instead of calling the server.
            if (mBinding.pinCode.text!!.isEmpty()) {
                title.text = getString(R.string.login_failed)
                details.text = getString(R.string.empty_fields)
                dialog.show()
                mBinding.btnCheck.text = getString(R.string.try_again)
            } else {
                activation_code = mBinding.pinCode.text.toString()
                activeAccount()
            }
        }

        // Resending hides the link again and restarts a full 20-second countdown; onFinish shows
        // the link once that time runs out.
        mBinding.tvResend.setOnClickListener {
            openActivationURL()
            mBinding.tvResend.visibility = View.GONE
            setTime()
            startTimer()
        }

        viewModel.loadSettings()
        // The URL is taken only when status is true, the code is 200 and the setting has a
        // non-empty activation_url; any other reply leaves the stored URL unchanged.
        viewModel.dataSettings.observe(viewLifecycleOwner) {
            when {
                it.status && it.code == 200 -> {
                    it.data?.let { setting ->
                        if (!setting.activation_url.isNullOrEmpty()) {
                            activation_url=it.data!!.activation_url!!
                        }
                    }
                }
            }
        }

        val return_to_login = requireView().findViewById<ImageView>(R.id.returnToLogin)
        return_to_login.setOnClickListener {
            val editor: SharedPreferences.Editor =
                Constant.getSharedEditor(requireContext())

            // The token is cleared and the activated flag reset, so the stored state no longer
            // marks this user as logged in or activated.
            editor.putString("token", "")
            editor.apply()

            val activatedEditor: SharedPreferences.Editor =
                Constant.getSharedEditor(requireContext())

            activatedEditor.putBoolean("accountACTIVATED", false)
            activatedEditor.apply()


            val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
            fragmentManager.beginTransaction().replace(R.id.auth_container, SelectCountryFragment())
                .commit()

        }
    }

    private fun openActivationURL() {
        // When no installed app can handle the URL, ActivityNotFoundException is caught and the
        // screen stays as it is.
        try {
            val webIntent: Intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(activation_url)
            )
            startActivity(webIntent)
        } catch (ex: ActivityNotFoundException) {

        }
    }

    /**
     * The timer is cancelled in onStop, so returning to this screen restarts the full countdown
     * rather than resuming where it stopped.
     */
    override fun onResume() {
        super.onResume()
        mBinding.tvResend.visibility = View.GONE
        setTime()
        startTimer()
    }

    private fun setTime() {
        mStartTimeInMillis = 20000L
        resetTimer()
    }

    private fun startTimer() {
        // Ticks come every 1000 ms, and each tick writes the remaining time back so the label
        // follows it.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis
        mCountDownTimer = object : CountDownTimer(mTimeLeftInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mTimeLeftInMillis = millisUntilFinished
                updateCountDownText()
            }

            override fun onFinish() {
                mTimerRunning = false
                mBinding.tvResend.visibility = View.VISIBLE
            }
        }.start()
        mTimerRunning = true

    }

    private fun resetTimer() {
        mTimeLeftInMillis = mStartTimeInMillis
        updateCountDownText()
    }

    private fun updateCountDownText() {
        // Splits the time into h:m:s. For example, 20000 ms gives 0 hours, 0 minutes and 20
        // seconds, shown as "00:20"; 3725000 ms gives 3725 s, shown as "1:02:05". The hours field
        // appears only when hours is above zero.
        val hours = (mTimeLeftInMillis / 1000).toInt() / 3600
        val minutes = (mTimeLeftInMillis / 1000 % 3600).toInt() / 60
        val seconds = (mTimeLeftInMillis / 1000).toInt() % 60

        val timeLeftFormatted: String = if (hours > 0) {
            String.format(
                Locale.getDefault(),
                "%d:%02d:%02d", hours, minutes, seconds
            )
        } else {
            String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }

        mBinding.tvTimer.text = timeLeftFormatted
    }

    /**
     * Cancelling here stops ticks from touching the binding while the fragment is not visible.
     */
    override fun onStop() {
        mCountDownTimer?.cancel()
        super.onStop()
    }

    private fun openMainActivity() {
        startActivity(Intent(requireContext(), MainActivity::class.java))
        requireActivity().finish()
    }

    /**
     * Wraps the entered code in an Activation request and observes dataActivate for this
     * request's answer only; an earlier attempt's answer and observer are dropped.
     */
    private fun activeAccount() {
        val activation = Activation(activation_code)
        viewModel.activateAccount(activation)

        viewModel.dataActivate.observeNext(viewLifecycleOwner) {
            when {
                it.status && it.code == 200 -> {
                    val editor: SharedPreferences.Editor =
                        Constant.getSharedEditor(requireContext())

                    editor.putBoolean("accountACTIVATED", true)
                    // commit writes synchronously, so the flag is saved before this activity
                    // finishes and MainActivity starts.
                    editor.commit()


                    requireActivity().startActivity(Intent(requireContext(), MainActivity::class.java))
                    requireActivity().finish()
                }
                // Code 110 is treated as a wrong activation code and gets its own message. Every
                // other reply falls to the generic message below.
                it.code == 110 -> {
                    title.text = getString(R.string.login_failed)
                    details.text = getString(R.string.wrong_code)
                    dialog.show()
                    mBinding.btnCheck.text = getString(R.string.try_again)
                }
                else -> {
                    title.text = getString(R.string.login_failed)
                    details.text = getString(R.string.something_wrong)
                    dialog.show()
                    mBinding.btnCheck.text = getString(R.string.try_again)
                }
            }
        }
    }
}
