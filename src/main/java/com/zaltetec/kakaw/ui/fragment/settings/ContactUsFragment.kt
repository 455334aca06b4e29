/*
 * Shows a contact screen with a two-field message form and a row of social-media buttons. On view
 * creation it sets the page title, wires each button to open its link through an ACTION_VIEW
 * intent, and asks the AuthViewModel to load settings. The settings observer then overwrites the
 * link fields and hides any button whose link is null or empty. The link fields are shared state:
 * a click reads whatever value the field holds at that moment, so a tap before settings arrive
 * opens the default link. The send button validates both fields and, when both are filled, passes
 * them to SettingsViewModel and waits for one answer.
 */
package com.zaltetec.kakaw.ui.fragment.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentContactUsBinding
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.ui.viewmodel.SettingsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import kotlinx.android.synthetic.main.fragment_contact_us.view.*

class ContactUsFragment : Fragment() {

    // Assigned in onCreateView; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var mBinding: FragmentContactUsBinding
    // Scoped to this fragment through ViewModelProvider(this), and created only on the first send,
    // since sendMessage is its only reader.
    private val viewModel: SettingsViewModel by lazy { ViewModelProvider(this)[SettingsViewModel::class.java] }
    // Also fragment-scoped; loadSocialLinks is the only place that reads its settings LiveData.
    private val socialViewModel: AuthViewModel by lazy { ViewModelProvider(this)[AuthViewModel::class.java] }

    // Default links, replaced by the ones from the loaded settings
    private var snapchatLink: String = "https://www.snapchat.com/add/sampleshop"
    private var instaLink: String = "https://instagram.com/sampleshop"
    private var whatsappLink: String = "http://sampleshop.example/chat"
    // Empty until settings supply a value; unlike the three links above, these have no default.
    private var tiktokLink: String=""
    private var facebookLink: String=""
    private var twitterLink: String=""


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching, because the fragment manager attaches the returned root
        // itself.
        mBinding = FragmentContactUsBinding.inflate(inflater, container, false).apply { executePendingBindings() }
        container?.removeAllViews()

        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Constant.setPageTitle(requireActivity(), getString(R.string.contact))

        requireView().sendBtn.setOnClickListener {
            sendMessage()
        }
        // The observer registered here only changes visibility and the link fields, so the click
        // listeners wired below still read the updated links at tap time.
        loadSocialLinks()

        requireView().whatsappButton.setOnClickListener {
            // A device with no app for the URI throws ActivityNotFoundException; it is caught and
            // the tap does nothing.
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(whatsappLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }

        requireView().snapchatBtn.setOnClickListener {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(snapchatLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }

        requireView().instaButton.setOnClickListener {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(instaLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }

        requireView().facebookButton.setOnClickListener {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(facebookLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }

        requireView().twitterButton.setOnClickListener {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(twitterLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }
        requireView().tiktokButton.setOnClickListener {
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(tiktokLink))
                startActivity(intent)
            } catch (e: ActivityNotFoundException) { }
        }

    }

    private fun loadSocialLinks(){
        socialViewModel.loadSettings()
        // Bound to viewLifecycleOwner, so answers arrive only while the view exists and
        // requireView() inside has a view. A response with status false or a code other than 200
        // leaves the links and button visibility untouched.
        socialViewModel.dataSettings.observe(viewLifecycleOwner) { general ->
            if (general.status && general.code == 200) {
                // All six networks follow the same pattern: null or empty hides the button, and
                // any other value shows it and replaces the link. For example, instagram = ""
                // hides instaButton while instaLink keeps its default.
                if (general.data?.instagram.isNullOrEmpty()){
                    requireView().instaButton.visibility = View.GONE

                } else {
                    requireView().instaButton.visibility = View.VISIBLE
                    instaLink = general.data?.instagram!!
                }
                if (general.data?.facebook.isNullOrEmpty()){
                    requireView().facebookButton.visibility = View.GONE

                } else {
                    requireView().facebookButton.visibility = View.VISIBLE
                    facebookLink = general.data?.facebook!!
                }
                if (general.data?.snap.isNullOrEmpty()){
                    requireView().snapchatBtn.visibility = View.GONE

                } else {
                    requireView().snapchatBtn.visibility = View.VISIBLE
                    snapchatLink = general.data?.snap!!
                }
                if (general.data?.twitter.isNullOrEmpty()){
                    requireView().twitterButton.visibility = View.GONE

                } else {
                    requireView().twitterButton.visibility = View.VISIBLE
                    twitterLink = general.data?.twitter!!
                }
                if (general.data?.whats.isNullOrEmpty()){
                    requireView().whatsappButton.visibility = View.GONE

                } else {
                    requireView().whatsappButton.visibility = View.VISIBLE
                    whatsappLink = general.data?.whats!!
                }
                if (general.data?.tikTok.isNullOrEmpty()){
                    requireView().tiktokButton.visibility = View.GONE

                } else {
                    requireView().tiktokButton.visibility = View.VISIBLE
                    tiktokLink = general.data?.tikTok!!
                }

            }
        }
    }

    private fun sendMessage() {
        var filled = true

        // Both fields are checked before deciding, so each empty one shows its error at once.
        // Whitespace counts as filled, since only isEmpty is tested.
        if (requireView().callReasonET.text.isEmpty()) {
            requireView().callReasonET.error = getString(R.string.required_field)
            filled = false
        }
        if (requireView().messageET.text.isEmpty()) {
            requireView().messageET.error = getString(R.string.required_field)
            filled = false
        }

        // Example: reason "Order" with an empty message sets messageET's error, filled stays
        // false, and no request is sent.
        if (filled) {
            val callReason = requireView().callReasonET.text.toString()
            val message = requireView().messageET.text.toString()
            viewModel.contact(callReason, message)
            // Only this send's answer is handled: an earlier send's observer and answer are dropped.
            viewModel.dataContact.observeNext(viewLifecycleOwner) { general ->
                if (general.status && general.code == 200) {
                    // The fields are cleared only on success; any other answer leaves the text in
                    // place and shows no message.
                    Toast.makeText(requireContext(), getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show()
                    requireView().callReasonET.setText("")
                    requireView().messageET.setText("")
                }
            }

        }
    }


}
