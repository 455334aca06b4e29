/*
 * Shows the payment gateway's page for one order in a WebView. The gateway ends a payment by
 * sending the page to its success_url (http://blank.org) or its error_url (http://blank.com/), the
 * URLs fixed in Api.getPaymentGateway. The first time the WebView is sent to either of them, the
 * result is reported once through OnlinePaymentViewModel.updatePaymentStatus (1 paid, 0 failed);
 * when the server has answered, the cart is emptied after a successful payment, a failed one shows
 * a toast, and the order details replace this screen as they do after any other checkout.
 */
package com.zaltetec.kakaw.ui.fragment.cart

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.OnlinePaymentViewModel
import com.zaltetec.kakaw.util.Constant

class OnlinePaymentFragment : Fragment() {

    private val viewModel: OnlinePaymentViewModel by lazy {
        ViewModelProvider(this).get(OnlinePaymentViewModel::class.java)
    }

    private var orderID = ""

    /**
     * 1 once the success URL was reached, 0 once the error URL was reached, -1 before either; the
     * result is reported only while it is still -1.
     */
    private var paymentStatus = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_online_payment, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        orderID = arguments?.getString("orderID") ?: ""

        viewModel.dataPaymentStatus.observe(viewLifecycleOwner) {
            goToOrderDetails()
        }

        val webView = view.findViewById<WebView>(R.id.paymentWV)!!
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return checkPaymentResult(view, request.url.toString())
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                checkPaymentResult(view, url)
            }
        }
        webView.loadUrl(arguments?.getString("paymentURL") ?: "")
    }

    /**
     * Returns true, and stops the WebView, when url is the gateway's success or error page.
     */
    private fun checkPaymentResult(webView: WebView, url: String): Boolean {
        val status = when {
            url.startsWith(SUCCESS_URL) -> 1
            url.startsWith(ERROR_URL) -> 0
            else -> return false
        }
        webView.stopLoading()
        if (paymentStatus == -1) {
            paymentStatus = status
            viewModel.updatePaymentStatus(orderID, status)
        }
        return true
    }

    /**
     * Runs once the server has taken the payment status.
     */
    private fun goToOrderDetails() {
        if (paymentStatus == 1) {
            clearCart()
        } else {
            Toast.makeText(requireContext(), getString(R.string.online_payment_failed), Toast.LENGTH_SHORT).show()
        }
        val orderDetailsFragment = OrderDetailsFragment()
        val bundle = Bundle()
        bundle.putString("orderID", orderID)
        orderDetailsFragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, orderDetailsFragment)
            .commit()
    }

    /**
     * Saves an empty cart that keeps the shipping settings from preferences, as the checkout does
     * after an order.
     */
    private fun clearCart() {
        val cartItem = CartItem()
        val sharedPreferences = Constant.getSharedPreferences(requireContext())
        cartItem.firstKiloShipping = sharedPreferences.getFloat("shippingPriceFirstKilo", 0F)
            .toDouble()
        cartItem.kiloShippingPrice = sharedPreferences.getFloat("shippingPricePerKiloAfterFirst", 0F)
            .toDouble()
        cartItem.maxOrderWeight = sharedPreferences.getFloat("maximumOrderWeight", 0F)
            .toDouble()
        val json = Gson().toJson(cartItem)
        Constant.getSharedEditor(requireContext()).putString("cartItem", json).apply()
    }

    companion object {
        // The gateway's success_url and error_url (Api.getPaymentGateway).
        private const val SUCCESS_URL = "http://blank.org"
        private const val ERROR_URL = "http://blank.com"
    }
}
