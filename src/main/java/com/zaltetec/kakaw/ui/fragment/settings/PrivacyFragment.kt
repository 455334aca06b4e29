/*
 * Shows one text page, chosen by the "argumentType" argument: about, privacy policy or terms of
 * use. It requests the about data from the activity-scoped SettingsViewModel, and on a successful
 * response sets the page title and fills txtPrivacy with the matching text field.
 */
package com.zaltetec.kakaw.ui.fragment.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.databinding.FragmentPrivacyBinding
import com.zaltetec.kakaw.ui.viewmodel.SettingsViewModel
import com.zaltetec.kakaw.util.Constant

class PrivacyFragment : Fragment() {

    private lateinit var mBinding: FragmentPrivacyBinding
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SettingsViewModel::class.java)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentPrivacyBinding.inflate(inflater, container, false)
        mBinding.executePendingBindings()
        // Clears any views already inside the container before this layout is returned.
        container?.removeAllViews()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument or a value other than the three handled cases leaves the title and
        // text unchanged.
        val type = arguments?.getString("argumentType")

        viewModel.getAbout()
        // Bound to the view lifecycle, so the text is filled only while this view exists; a null
        // data field sets empty text.
        viewModel.dataAbout.observe(viewLifecycleOwner) {
            if (it.status && it.code == 200 && type != null) {
                when (type) {
                    "about" -> {
                        Constant.setPageTitle(requireActivity(), getString(R.string.about))
                        requireView().findViewById<TextView>(R.id.txtPrivacy).text = it.data?.about
                    }
                    "privacy" -> {
                        Constant.setPageTitle(requireActivity(), getString(R.string.privacyPolicy))
                        requireView().findViewById<TextView>(R.id.txtPrivacy).text =
                            it.data?.privacy
                    }
                    "terms" -> {
                        Constant.setPageTitle(requireActivity(), getString(R.string.termsOfUse))
                        requireView().findViewById<TextView>(R.id.txtPrivacy).text =
                            it.data?.conditions
                    }
                }
            }
        }
    }

}
