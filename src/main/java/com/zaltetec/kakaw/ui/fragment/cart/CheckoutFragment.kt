/*
 * Runs the cart checkout screen. It loads settings, addresses, wallet credit, payment methods and
 * delivery types through several view models and fills spinners and a payment list from their
 * LiveData. Whenever an input changes, setTotal recomputes the products sum, the region or weight
 * based delivery cost, the promo discount and the wallet share. The fields selectedAddress,
 * selectedPaymentMethod, deliveryType, selectedDate, selectedTime, promoCode and walletValue hold
 * the state that listeners write and that setTotal and payNow read. Pressing pay checks the order
 * lock and the minimum order, validates the selections and submits through CheckoutViewModel, and
 * checkoutObserver routes the result to order details, an online payment screen or a dialog.
 */
package com.zaltetec.kakaw.ui.fragment.cart

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.ImageSliderAdapter
import com.zaltetec.kakaw.adapter.PaymentAdapter
import com.zaltetec.kakaw.databinding.FragmentCheckoutBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.cart.CheckoutResponse
import com.zaltetec.kakaw.model.cart.DeliveryType
import com.zaltetec.kakaw.model.cart.PaymentMethod
import com.zaltetec.kakaw.model.cart.PromoCode
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.product.Banner
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.model.settings.Setting
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.address.CreateAddressFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.dialog.BannerDialogFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.orders.OrderDetailsFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.ui.viewmodel.AuthViewModel
import com.zaltetec.kakaw.ui.viewmodel.CheckoutViewModel
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.OnlinePaymentViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import com.smarteist.autoimageslider.SliderView
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.ceil

/**
 * Implements PaymentAdapter.OnPaymentChosen so the payment list reports each pick back here, and
 * ImageSliderAdapter.BannerClicked so taps on the settings banners come back as navigation
 * requests.
 */
class CheckoutFragment : Fragment(), PaymentAdapter.OnPaymentChosen, ImageSliderAdapter.BannerClicked {

    /**
     * Used only to inflate the root; every view is looked up later through
     * requireView().findViewById, so lookups are valid only between onViewCreated and view
     * destruction.
     */
    private lateinit var mBinding: FragmentCheckoutBinding

    /**
     * Each view model is created lazily on first access and scoped to this fragment through
     * ViewModelProvider(this), so repeated reads return the same instance and its LiveData.
     */
    private val viewModel: CheckoutViewModel by lazy {
        ViewModelProvider(this).get(CheckoutViewModel::class.java)
    }

    private val onlinePaymentViewModel: OnlinePaymentViewModel by lazy {
        ViewModelProvider(this).get(OnlinePaymentViewModel::class.java)
    }

    /**
     * Supplies the settings load whose result drives the banners, the pop-up, the shipping prices,
     * lockOrders and the hour gap used for delivery slots.
     */
    private val bannerViewModel: AuthViewModel by lazy {
        ViewModelProvider(this).get(AuthViewModel::class.java)
    }

    private val addressViewModel: AddressViewModel by lazy {
        ViewModelProvider(this).get(AddressViewModel::class.java)
    }

    /**
     * Provides the profile used for the wallet and the disabled-account check, plus the banner
     * click report and the products lookup for multi-product banners.
     */
    private val profileViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    /**
     * Id of the chosen payment method; 0 means nothing chosen and makes payNow stop. Ids 3 and 4
     * take the online payment path in checkoutObserver and are reset to 0 by setDiscountValue when
     * the wallet covers the whole total.
     */
    var selectedPaymentMethod = 0
    /**
     * Starts with an empty list that getPaymentMethods fills; this fragment is passed as the
     * callback that receives onPaymentChosen.
     */
    val paymentAdapter = PaymentAdapter(ArrayList(), false, this)

    /**
     * Mirrors the walletCB state at the last setTotal and is sent with the checkout request.
     */
    var useCredit = false
    /**
     * Id of the delivery type picked in spinner; -1 comes from the blank first entry and is
     * rejected by payNow, and 1 additionally requires a date and an hour.
     */
    var deliveryType = 0

    /**
     * Date string in yyyy-MM-dd form from the date spinner; empty until a real date is chosen,
     * which payNow demands for type 1.
     */
    private var selectedDate = ""
    /**
     * Label of the chosen hour slot from the hour spinner; the blank first entry sets it back to
     * an empty string.
     */
    private var selectedTime = ""

    /**
     * Replaced by the server's code only when the products sum passes its limits, and reset to a
     * new PromoCode when a check fails, so setTotal never keeps a rejected discount.
     */
    var promoCode = PromoCode()

    /**
     * Assigned in setupObservers, which runs in onViewCreated before the pay button can be tapped,
     * so payNow can always attach it.
     */
    private lateinit var checkoutObserver: Observer<FullGeneral<CheckoutResponse>>
    /**
     * Assigned near the end of onViewCreated; addPromoCode only runs from a click, which comes
     * after that assignment.
     */
    private lateinit var promoCodeObserver: Observer<FullGeneral<PromoCode>>

    /**
     * Set only from the address spinner for entries whose id is not 0; setTotal and payNow test
     * isInitialized before reading it because no selection may have happened yet.
     */
    internal lateinit var selectedAddress: Address
    /**
     * Created fresh in payNow before the request and dismissed by checkoutObserver when any
     * non-null result arrives.
     */
    private lateinit var paymentDialog: Dialog

    /**
     * Loaded from Constant.loadCart in onViewCreated; getProductsSum, getShippingWeight and the
     * checkout call all read its products, and clearCart swaps it for an empty cart.
     */
    private lateinit var cartItem: CartItem
    /**
     * Read from preferences in onViewCreated; the value 3 selects the region delivery cost and
     * keeps the delivery time section, any other value uses weight based shipping.
     */
    private var countryID = 3
    private var currency = "دك"

    /**
     * Pixel width handed to BannerDialogFragment; it holds 800 only until getScreenWidth runs,
     * which happens before the settings observer is registered.
     */
    private var screenWidth = 800

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mBinding = FragmentCheckoutBinding.inflate(inflater, container, false)
        // Flushes pending binding expressions immediately instead of waiting for the next frame.
        mBinding.executePendingBindings()
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Constant.setPageTitle(requireActivity(), getString(R.string.checkout))
        // The cart must be loaded before anything calls setTotal, getProductsSum or payNow, since
        // they all iterate cartItem.products.
        cartItem = Constant.loadCart(requireContext())
        currency = Constant.getSharedPreferences(requireContext()).getString("selectedCurrency", "دك")!!
        countryID = Constant.getSharedPreferences(requireContext()).getInt("countryID", 3)
        getScreenWidth()

        // Settings arrive asynchronously; everything that depends on them is done inside this
        // observer, only for a successful response with code 200.
        bannerViewModel.loadSettings()
        bannerViewModel.dataSettings.observe(viewLifecycleOwner) {
            if (it.status && it.code == 200) {
                setBanner(
                    requireView().findViewById(R.id.imgCheckoutBanner),
                    it.data!!.orders_banners
                )
                val bannerList = it.data!!.orders_pop_up
                if (bannerList != null && bannerList.isNotEmpty()) {
                    // The pop-up is shown every time settings emit a non-empty orders_pop_up list,
                    // using the width measured earlier.
                    BannerDialogFragment(bannerList, screenWidth).show(childFragmentManager, "")
                }

                // updateCart stores the shipping prices in preferences, and setTotal reads them
                // back from there, so weight based totals use the new prices only from the next
                // setTotal on.
                updateCart(it.data!!)
                lockOrders = it.data!!.lockOrders

                // The delivery spinner is built only here because its hour slots need
                // order_hour_difference from the settings.
                setUpDeliverySpinner(it.data!!.order_hour_difference)
            }
        }

        // These three loads run in parallel; the address, wallet and payment results each trigger
        // setTotal or reset the selection on arrival, so the totals settle once all have
        // responded.
        setupAddressSpinner()
        getUserWallet()
        getPaymentMethods()

        requireView().findViewById<Button>(R.id.btnAddPromoCode).setOnClickListener {
            addPromoCode()
        }

        // Toggling the wallet recomputes everything; setTotal reads the checkbox state itself
        // rather than using this callback's flag.
        requireView().findViewById<CheckBox>(R.id.walletCB).setOnCheckedChangeListener { compoundButton, b ->
            setTotal()
        }
        setupObservers()
        // A missing value gives 0, and since sums are never negative any order then passes the
        // minimum check.
        orderLimit = Constant.getSharedPreferences(requireContext()).getFloat("orderLimit", 0f)
            .toDouble()

        // The minimum check uses the products sum after the promo discount, excluding delivery and
        // wallet. With orderLimit 10, a sum of 12 and a 20 percent code, the discounted 9.6 fails,
        // and because 12 passes, the dialog explaining that the discount dropped the order below
        // the limit is shown.
        requireView().findViewById<TextView>(R.id.payNowTV).setOnClickListener {

            // lockOrders stays false until settings arrive with a lock, so a tap before that skips
            // the lock check.
            if (!lockOrders) {
                val productsSum = getProductsSum()
                val sumWithPromo = getSumWithPromo(productsSum)
                if (sumWithPromo >= orderLimit) {
                    payNow()
                } else {
                    // Reached only when the discounted sum is below the limit; this branch
                    // separates a drop caused by the promo from an order that is too small even
                    // without it.
                    if (productsSum >= orderLimit) {
                        val dialog = Dialog(requireContext())
                        dialog.setContentView(R.layout.dialog_message)
                        val textView = dialog.findViewById<TextView>(R.id.textView6)
                        val ok = dialog.findViewById<TextView>(R.id.btnOK)
                        ok.text = getString(R.string.ok)
                        textView.text = Constant.replaceArabicDigits(
                            getString(
                                R.string.order_limit_discount_dialog,
                                orderLimit, currency, sumWithPromo, currency
                            )
                        )
                        ok.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()
                    } else {
                        // show a dialog to tell that the order limit is [order limit in float format] [currency type]
                        val dialog = Dialog(requireContext())
                        dialog.setContentView(R.layout.dialog_message)
                        val textView = dialog.findViewById<TextView>(R.id.textView6)
                        val ok = dialog.findViewById<TextView>(R.id.btnOK)
                        ok.text = getString(R.string.ok)
                        textView.text = Constant.replaceArabicDigits(
                            getString(
                                R.string.order_limit_dialog,
                                orderLimit, currency, sumWithPromo, currency
                            )
                        )
                        ok.setOnClickListener {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            } else {
                showLockedOrdersDialog()
            }
        }

        // Replaces the screen with HomeFragment without adding to the back stack, so back does not
        // return to checkout.
        requireView().findViewById<TextView>(R.id.continueTV).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, HomeFragment())
                .commit()
        }

        // A code applies only when the products sum is at least code_limit and at most code_max,
        // with a null or zero code_max meaning no upper bound. With code_limit 10, code_max 100
        // and a sum of 50, the code is stored and totals recomputed; with a sum of 150 only the
        // maximum dialog shows and the previous promoCode is kept.
        promoCodeObserver = Observer {
            if (it.status && it.code == 200) {
                val dialog = Dialog(requireContext())
                dialog.setContentView(R.layout.dialog_message)
                val textView = dialog.findViewById<TextView>(R.id.textView6)
                val ok = dialog.findViewById<TextView>(R.id.btnOK)
                ok.text = getString(R.string.ok)
                ok.setOnClickListener {
                    dialog.dismiss()
                }
                val productsSum = getProductsSum()

                // code_limit is the minimum products sum, compared before any discount.
                if (productsSum >= it.data!!.code_limit.toDouble()) {
                    if (it.data!!.code_max == null || productsSum <= it.data!!.code_max!! || it.data!!.code_max!! == 0) {
                        promoCode = it.data!!
                        setTotal()
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.coupon_added_successfully),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        textView.text = Constant.replaceArabicDigits(
                            getString(
                                R.string.promo_max_d,
                                it.data!!.code_max!!,
                                currency
                            )
                        )
                        dialog.show()
                    }
                } else {
                    // A sum below the minimum clears any earlier code and recomputes totals before
                    // showing the message.
                    promoCode = PromoCode()
                    setTotal()
                    textView.text = Constant.replaceArabicDigits(
                        getString(
                            R.string.promo_code_limit_s,
                            it.data!!.code_limit,
                            currency
                        )
                    )
                    dialog.show()
                }

            } else {
                // A failed lookup also clears any earlier code, then shows the server's message.
                promoCode = PromoCode()
                setTotal()
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT)
                    .show()
            }
        }

        // Outside countryID 3 there is no delivery time section; the label switches to the
        // shipping text.
        if (countryID != 3) {
            requireView().findViewById<ConstraintLayout>(R.id.deliveryTimeDummyLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.deliveryTextDummy).text = getString(R.string.shipping)
        }
    }

    /**
     * Builds the hour slot labels for a delivery type. With allHoursIncluded, slots begin at the
     * start hour. Otherwise, when the current time is after today's start time, they begin 2
     * hours after the current hour if minutes are 30 or fewer, else 3: 14:20 gives 16 and 14:45
     * gives 17. The end bound is the finish hour plus one, e.g. 22:00:00 gives 23.
     */
    private fun getDeliveryHours(orderHourDifference: Int, startHour: String, finishTime: String, allHoursIncluded: Boolean): ArrayList<String> {
        val calendarNow = Calendar.getInstance()
        val calendarStart = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        var firstAppearance = 0
        // SimpleDateFormat.parse throws ParseException when the string does not match HH:mm:ss, so
        // start and finish times must keep that shape.
        calendarStart.time = dateFormat.parse(startHour)!!
        // The parsed time falls on 1 January 1970; it is moved to today to be compared with now.
        calendarStart.set(calendarNow[Calendar.YEAR], calendarNow[Calendar.MONTH], calendarNow[Calendar.DAY_OF_MONTH])
        var stopAt: Int
        val calendarFinish = Calendar.getInstance()
        calendarFinish.time = dateFormat.parse(finishTime)!!

        // A finish containing 23:59 sets the bound to 25 so the slot ending at index 24 of
        // hourNames, the closing midnight label, can be reached.
        stopAt = if (finishTime.contains("23:59")) 25 else (calendarFinish[Calendar.HOUR_OF_DAY] + 1)

        if (allHoursIncluded) {
            firstAppearance = calendarStart[Calendar.HOUR_OF_DAY]
        } else {
            if (calendarNow.compareTo(calendarStart) > 0) {
                firstAppearance =  calendarNow[Calendar.HOUR_OF_DAY]
                if (calendarNow[Calendar.MINUTE] <= 30) {
                    firstAppearance += 2
                } else {
                    firstAppearance += 3
                }
            } else {
                firstAppearance = calendarStart[Calendar.HOUR_OF_DAY]
            }
        }

        return buildHoursList(firstAppearance, stopAt, orderHourDifference)
    }

    /**
     * Makes one label per start hour whose end, start plus orderHourDifference, stays below
     * finishHour. With start 16, finish 22 and a gap of 2, hours 16 to 19 qualify, giving 4 pm to
     * 6 pm up to 7 pm to 9 pm.
     */
    private fun buildHoursList(startHour: Int, finishHour: Int, orderHourDifference: Int): ArrayList<String> {
        val hours = ArrayList<String>()
        for (i in startHour until finishHour) {
            // Keeping the end index below finishHour, which is at most 25, keeps hourNames lookups
            // within its 25 entries.
            if ((i+orderHourDifference) < finishHour) {
                val from = hourNames[i]
                val to = hourNames[i + orderHourDifference]
                hours.add("من $from الي $to")
            }
        }

        return hours
    }

    /**
     * Null values are skipped because reOrder clears the LiveData before resubmitting. Any real
     * result first dismisses paymentDialog and re-enables the pay button that payNow disabled.
     */
    private fun setupObservers() {
        checkoutObserver = Observer {
            if (it != null) {
                paymentDialog.dismiss()
                requireView().findViewById<TextView>(R.id.payNowTV).isEnabled = true
                if (it.status && it.code == 200) {
                    (requireActivity() as MainActivity).loadUserProfile()
                    // Online methods open the payment URL from the response and keep the cart;
                    // every other method clears the cart and opens the order details for the
                    // returned order_id.
                    if (selectedPaymentMethod == 4 || selectedPaymentMethod == 3) {
                        goToOnlinePayment(it.data!!)
                    } else {
                        clearCart()
                        val orderDetailsFragment = OrderDetailsFragment()
                        val bundle = Bundle()
                        bundle.putString("orderID", it.data?.order_id)
                        orderDetailsFragment.arguments = bundle
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.frame_container, orderDetailsFragment)
                            .commit()
                    }
                } else {
                    // Code 1000 opens a yes or no dialog whose yes resubmits through reOrder; any
                    // other failure shows the server message or a generic one.
                    if (it.code == 1000) {
                        showLastOrderDialog(it.message)
                    } else {
                        if (it.message != null) {
                            showErrorDialog(it.message)
                        } else {
                            showErrorDialog(getString(R.string.something_wrong))
                        }
                    }
                }

            }
        }
    }

    /**
     * Shown instead of payNow whenever the settings reported lockOrders.
     */
    private fun showLockedOrdersDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_message)
        val textView = dialog.findViewById<TextView>(R.id.textView6)
        val ok = dialog.findViewById<TextView>(R.id.btnOK)
        ok.text = getString(R.string.ok)
        textView.text = getString(R.string.currently_busy_cannot_accept_orders)
        ok.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Every check runs even after one fails, so the user sees a toast for each missing choice at
     * once; the request is sent only when all pass.
     */
    private fun payNow() {
        var doNotSkip = true
        if (selectedPaymentMethod == 0) {
            doNotSkip = false
            Toast.makeText(requireContext(),
                getString(R.string.please_select_payment_method),
                Toast.LENGTH_SHORT)
                .show()
        }
        if (deliveryType == -1) {
            doNotSkip = false
            Toast.makeText(requireContext(),
                getString(R.string.select_delivery_time),
                Toast.LENGTH_SHORT)
                .show()
        }
        // isInitialized guards the case where no address was ever selected; id -1 is the blank
        // first spinner entry.
        if (::selectedAddress.isInitialized.not()) {
            doNotSkip = false
            Toast.makeText(requireContext(),
                getString(R.string.select_address),
                Toast.LENGTH_SHORT)
                .show()
        } else {
            if (selectedAddress.id == -1) {
                doNotSkip = false
                Toast.makeText(requireContext(),
                    getString(R.string.select_address),
                    Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // Only delivery type 1 needs a date and an hour; other types ignore selectedDate and
        // selectedTime here.
        if (deliveryType == 1 && selectedDate.isEmpty()) {
            doNotSkip = false
            Toast.makeText(requireContext(),
                getString(R.string.select_delivery_date),
                Toast.LENGTH_SHORT)
                .show()
        }
        if (deliveryType == 1 && selectedTime == "") {
            doNotSkip = false
            Toast.makeText(requireContext(),
                getString(R.string.select_delivery_hour),
                Toast.LENGTH_SHORT)
                .show()
        }
        if (doNotSkip) {
            // The button stays disabled until checkoutObserver receives a result, blocking a
            // second submission meanwhile.
            requireView().findViewById<TextView>(R.id.payNowTV).isEnabled = false
            paymentDialog = Dialog(requireContext())
            paymentDialog.setContentView(R.layout.dialog_paying)
            // Non-cancelable so the user cannot leave the dialog while the request is running.
            paymentDialog.setCancelable(false)
            paymentDialog.show()
            // The wallet share is the smaller of the grand total and the balance: a total of 25
            // with a balance of 10 uses 10, a total of 8 uses 8.
            val usedWallet = if (finalTotal > walletValue) walletValue else finalTotal

            // finalTotal and deliveryCost come from the last setTotal, so they reflect the current
            // address, promo code and wallet state.
            viewModel.checkout(finalTotal,
                selectedAddress.id,
                selectedPaymentMethod,
                cartItem.notes,
                useCredit,
                cartItem.products,
                deliveryCost,
                deliveryType,
                selectedDate,
                selectedTime,
                promoCode.code,
                usedWallet,
                1)
            // LiveData ignores a second registration of the same observer with the same owner, so
            // repeated taps keep one subscription.
            viewModel.dataCheckout.observe(viewLifecycleOwner, checkoutObserver)
        }
    }

    /**
     * The message comes from the failed checkout response with code 1000.
     */
    private fun showLastOrderDialog(message: String?) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_update_or_no)
        val textView = dialog.findViewById<TextView>(R.id.textView6)
        val yes = dialog.findViewById<TextView>(R.id.btnUpdate)
        val no = dialog.findViewById<TextView>(R.id.btnCancel)
        yes.text = getString(R.string.yes)
        no.text = getString(R.string.no)
        textView.text = message
        yes.setOnClickListener {
            reOrder()
            dialog.dismiss()
        }
        no.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Resubmits the same selections and totals as payNow, passing 0 as the last argument where
     * payNow passes 1; the observer attached by payNow receives the result.
     */
    private fun reOrder() {
        val usedWallet = if (finalTotal > walletValue) walletValue else finalTotal
        // Clearing the held result first means checkoutObserver, which skips null, only reacts to
        // the new response.
        viewModel.dataCheckout.value = null

        viewModel.checkout(finalTotal,
            selectedAddress.id,
            selectedPaymentMethod,
            cartItem.notes,
            useCredit,
            cartItem.products,
            deliveryCost,
            deliveryType,
            selectedDate,
            selectedTime,
            promoCode.code,
            usedWallet,
            0)
    }

    private fun showErrorDialog(message: String?) {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_message)
        val textView = dialog.findViewById<TextView>(R.id.textView6)
        val ok = dialog.findViewById<TextView>(R.id.btnOK)
        ok.text = getString(R.string.ok)
        textView.text = message
        ok.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Asks the gateway for a payment session of toBePayed for the given order and opens
     * OnlinePaymentFragment with its paymentURL only when status is success; other statuses do
     * nothing.
     */
    private fun goToOnlinePayment(orderID: Int) {
        // orderID, paymentURL
        Log.v("onlinePaymentLog", "151")
        onlinePaymentViewModel.getPaymentGateway(toBePayed, orderID)
        onlinePaymentViewModel.dataPGW.observe(viewLifecycleOwner) {
            Log.v("onlinePaymentLog", "it = ${Gson().toJson(it)}")
            if (it.status == "success") {
                val fragment = OnlinePaymentFragment()
                val bundle = Bundle()
                bundle.putString("orderID", orderID.toString())
                bundle.putString("paymentURL", it.paymentURL)
                fragment.arguments = bundle
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit()
            }
        }
    }

    /**
     * Uses order_id and url from the checkout response directly, without a gateway call, and
     * leaves the cart untouched.
     */
    private fun goToOnlinePayment(data: CheckoutResponse) {
        Log.v("onlinePaymentStatus", "data = ${data}")
        val fragment = OnlinePaymentFragment()
        val bundle = Bundle()
        bundle.putString("orderID", data.order_id)
        bundle.putString("paymentURL", data.url)
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    private fun getUserWallet() {
        Log.v("gettingProfile", "getUserWallet")
        profileViewModel.getProfile()
        profileViewModel.dataProfile.observe(viewLifecycleOwner) {
            if (it.status && it.code == 200) {
                if (it.data?.credit.isNullOrEmpty().not()) {
                    walletValue = it.data?.credit!!.toDouble()
                    requireView().findViewById<TextView>(R.id.walletTV).text =
                        getString(R.string.s_dk, it.data?.credit, currency)
                } else {
                    walletValue = 0.0
                    requireView().findViewById<TextView>(R.id.walletTV).text =
                        getString(R.string.s_dk, "0.0", currency)
                }
                if (it.data?.disable == true) {
                    clearAndLogout()
                }

                setTotal()
            }
        }
    }

    /**
     * Blanks the stored token and clears the activation flag, then opens AuthActivity and finishes
     * this activity.
     */
    private fun clearAndLogout() {
        Constant.getSharedEditor(requireContext()).putString("token", "").apply()
        Constant.getSharedEditor(requireContext()).putBoolean("accountACTIVATED", false).apply()
        startActivity(Intent(requireContext(), AuthActivity::class.java))
        requireActivity().finish()
    }

    /**
     * An empty field sends nothing; otherwise the result goes to promoCodeObserver.
     */
    private fun addPromoCode() {
        if (requireView().findViewById<EditText>(R.id.promoCodeET).text.length > 0) {
            viewModel.checkPromoCode(
                requireView().findViewById<EditText>(R.id.promoCodeET).text.toString()
            )
            viewModel.dataPromoCode.observe(viewLifecycleOwner, promoCodeObserver)
        }
    }

    /**
     * Recomputed by setTotal from the region or the cart weight and sent with checkout.
     */
    var deliveryCost: Double = 0.0
    /**
     * Grand total of discounted products plus delivery, before any wallet deduction.
     */
    var finalTotal = 0.0
    /**
     * Part of finalTotal left after the wallet; 0 when the wallet covers everything, and the
     * amount requested from the payment gateway.
     */
    var toBePayed = 0.0
    /**
     * Wallet balance from the profile; 0 until it loads or when credit is empty.
     */
    var walletValue = 0.0
    var orderLimit = 0.0
    private var lockOrders = false
    /**
     * Central recalculation, called after the address, payment method, wallet checkbox, promo code
     * or profile changes. It shows the products sum, computes deliveryCost, then hands both to
     * setDiscountValue, which sets finalTotal, toBePayed and the displayed total.
     */
    internal fun setTotal() {
        val sum = getProductsSum()
        requireView().findViewById<TextView>(R.id.productsSumTV).text =
            Constant.replaceArabicDigits(getString(R.string.f_dk, sum, currency))

        deliveryCost = 0.0
        // Without a selected address or region the delivery cost stays 0.
        if (countryID == 3) {
            if (::selectedAddress.isInitialized && selectedAddress.region != null) {
                deliveryCost = selectedAddress.region!!.delivery_cost
            }
        } else {
            // Shipping is the first kilo price plus the per kilo price for each started kilo
            // beyond the first. With 2.0 first kilo, 0.5 per kilo and a weight of 3.4, ceil(2.4)
            // is 3, giving 2.0 + 1.5 = 3.5.
            val firstKiloShipping =
                Constant.getSharedPreferences(requireContext()).getFloat("shippingPriceFirstKilo", 0F)
                    .toDouble()
            val shippingCost =
                Constant.getSharedPreferences(requireContext()).getFloat("shippingPricePerKiloAfterFirst", 0F)
                    .toDouble()
            val orderWeight = getShippingWeight()
                deliveryCost = firstKiloShipping
                if (orderWeight > 1) {
                    val reminder = ceil(orderWeight - 1).toDouble()
                    deliveryCost += reminder.times(shippingCost)
                }
        }

        requireView().findViewById<TextView>(R.id.deliveryCostTV).text =
            Constant.replaceArabicDigits(getString(R.string.f_dk, deliveryCost, currency))

        setDiscountValue(sum, deliveryCost)
    }

    /**
     * Adds up the weight field of every product in the cart.
     */
    private fun getShippingWeight(): Double {
        var sum = 0.0
        for (product in cartItem.products) {
            sum += product.weight
        }
        return sum
    }

    /**
     * runningTotal is used as the running grand total here. With a 20 percent code, a products
     * sum of 50 and delivery 2, the products become 40 and the grand total 42. The wallet then
     * decides how much of that remains to pay and which payment options stay enabled.
     */
    private fun setDiscountValue(productsSum: Double, deliveryCost: Double) {
        var total = productsSum
        var runningTotal = deliveryCost
        if (promoCode.discount_type != "") {
            // With a fixed_number code whose discount is below the sum, the discount is subtracted
            // and the rest is added to delivery; the discount value is shown as an amount.
            if (promoCode.discount_type == "fixed_number") {
                requireView().findViewById<TextView>(R.id.discountTV).text =
                    Constant.replaceArabicDigits(getString(R.string.f_dk, promoCode.discount.toDouble(), currency))
                if (total > promoCode.discount.toDouble()) {
                    total -= promoCode.discount.toDouble()
                    runningTotal += total
                }
            } else {
                // Any other non-empty type is treated as a percentage, shown with a percent sign.
                requireView().findViewById<TextView>(R.id.discountTV).text = promoCode.discount + " %"
                total = total.times(100 - promoCode.discount.toDouble()).div(100)
                runningTotal += total
            }
        } else {
            requireView().findViewById<TextView>(R.id.discountTV).text = "-"
            runningTotal += total
        }

        // useCredit is refreshed on every recalculation so the checkout request always matches the
        // checkbox.
        useCredit = requireView().findViewById<CheckBox>(R.id.walletCB).isChecked
        if (requireView().findViewById<CheckBox>(R.id.walletCB).isChecked) {
            // When the balance covers the whole total nothing is left for an online method, so a
            // selected online method is cleared and those options are disabled in the list.
            if (runningTotal <= walletValue) {
                if (selectedPaymentMethod == 4 || selectedPaymentMethod == 3) {
                    selectedPaymentMethod = 0
                    paymentAdapter.lastPosition = -1
                }
                paymentAdapter.disableOnline = true
                paymentAdapter.notifyDataSetChanged()
                finalTotal = runningTotal
                runningTotal = 0.0
                toBePayed = 0.0
            } else {
                finalTotal = runningTotal
                runningTotal -= walletValue
                toBePayed = runningTotal
                paymentAdapter.disableOnline = false
                paymentAdapter.notifyDataSetChanged()
            }
        } else {
            paymentAdapter.disableOnline = false
            paymentAdapter.notifyDataSetChanged()
            finalTotal = runningTotal
            toBePayed = runningTotal
        }
        // The shown total is what remains after the wallet, not finalTotal.
        requireView().findViewById<TextView>(R.id.totalTV).text =
            Constant.replaceArabicDigits(getString(R.string.f_dk, runningTotal, currency))
    }

    private fun getProductsSum(): Double {
        // get products total
        var sum = 0.0
        for (product in cartItem.products) {
            val mPrice =
                if (product.priceAfter.isEmpty()) {
                    product.priceBefore.toDouble()
                } else {
                    product.priceAfter.toDouble()
                }
            sum += mPrice * product.cartQuantity
        }

        return sum
    }

    /**
     * Reads the pixel width of the default display into screenWidth.
     */
    private fun getScreenWidth() {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        Log.v("screenWidthLog", screenWidth.toString())
    }

    /**
     * Discounted products sum used only for the minimum order check. A fixed 5 on 50 gives 45 and
     * on 3 gives 0; 20 percent on 50 gives 40. Without a discount type the sum is returned
     * unchanged.
     */
    private fun getSumWithPromo(productsSum: Double): Double {
        var sum = productsSum
        if (promoCode.discount_type != "") {
            if (promoCode.discount_type == "fixed_number") {
                if (sum > promoCode.discount.toDouble()) {
                    sum -= promoCode.discount.toDouble()
                } else {
                    sum = 0.0
                }
            } else {
                sum = sum.times(100 - promoCode.discount.toDouble()).div(100)
            }
        }
        return sum
    }

    /**
     * Attaches the adapter first so it is in place before data arrives. Each successful load
     * replaces the list and resets selectedPaymentMethod to 0, and the checked radio with it, so
     * the user must pick again.
     */
    private fun getPaymentMethods() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.paymentMethodRV)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = paymentAdapter
        viewModel.getPaymentMethods()
        viewModel.dataPaymentMethods.observe(viewLifecycleOwner) {
            if (it.status && it.code == 200) {
                paymentAdapter.data.clear()
                // The cast assumes the response's inner data holds PaymentMethod items.
                paymentAdapter.data.addAll(it.data!!.data as List<PaymentMethod>)
                selectedPaymentMethod = 0
                paymentAdapter.lastPosition = -1
                paymentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The list shown is a blank entry with id -1 first, the user's addresses, then an add-address
     * entry with id 0 last, so adapter positions match the addresses list one to one.
     */
    private fun setupAddressSpinner() {
        addressViewModel.getAddresses()
        addressViewModel.dataAddresses.observe(viewLifecycleOwner) {
            if (it.status && it.code == 200) {
                val addresses = ArrayList<Address>(it.data!!.addressList)
                addresses.add(
                    Address(
                        0, getString(R.string.addAddress),
                        0, 0, "", "", "", "", "",
                        "", "","", "", "","", false))
                // Position 0 is the blank entry; choosing it sets an address with id -1, which
                // payNow rejects.
                addresses.add(0, Address(-1, "", 0, 0, "", "", "",
                    "", "", "", "","", "", "","", false))
                val spinnerArray = ArrayList<String>()
                // Each label is the region title when a region exists, otherwise the address
                // title, followed by a comma and the block when block is not empty.
                for (address in addresses) {
                    val region = address.region
                    if (region != null) {
                        spinnerArray.add(
                            if (address.block.isNullOrEmpty().not()) {
                                region.title + ", " + address.block
                            } else {
                                region.title
                            }
                        )
                    } else {
                        spinnerArray.add(
                            if (address.block.isNullOrEmpty().not()) {
                                address.title + ", " + address.block
                            } else {
                                address.title
                            }
                        )
                    }
                }

                // The blank and add-address entries are always there, so only the user's own
                // addresses decide whether checkout opens the create-address screen instead.
                if (it.data!!.addressList.isNotEmpty()) {
                    val adapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_item,
                        spinnerArray
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<Spinner>(R.id.spAddress).adapter = adapter
                } else {
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.frame_container, CreateAddressFragment())
                        .commit()
                }
                requireView().findViewById<Spinner>(R.id.spAddress).onItemSelectedListener =
                    AddressSelectedListener(addresses, this)
            }
        }
    }

    /**
     * deliveryList and spinnerArray are built in step, each starting with a blank entry (id -1 in
     * deliveryList), so a spinner position indexes the same type in both lists.
     */
    private fun setUpDeliverySpinner(orderHourDifference: Int) {
        viewModel.getDeliveryType()
        viewModel.dataDeliveryTypes.observe(viewLifecycleOwner) {
            if (it != null && it.status && it.code == 200) {
                val deliveryList = ArrayList<DeliveryType>()
                for (type in it.data!!) {
                    Log.v("typesLogging", Gson().toJson(type))
                }

                deliveryList.add(
                    DeliveryType(
                    -1,
                    ""
                )
                )
                val spinnerArray = ArrayList<String>()
                spinnerArray.add("")

                    Log.v("whoIsFirst", "getDeliveryType")
                for (type in it.data!!) {
                    // Each type's day flags are stored just before they are checked in the same
                    // pass, so isAvailable and todayIsAvailable read the flags of the type being
                    // examined.
                    if (type.id == 1) {
                        availableLaterDays(type)
                        // this one is tomorrow's date
                        if (isAvailable(getNextDate(1))) {
                            spinnerArray.add(type.title)
                            deliveryList.add(type)
                        } else {
                            // here to check today's possibility
                            if (isAvailable(getNextDate(0))) {
                                // here it's obvious that today is possible, now to check time
                                if (getHourIndex(getCurrentHour()) <= getHourIndex(type.time_to)) {
                                    spinnerArray.add(type.title)
                                    deliveryList.add(type)
                                }
                            }
                        }
                    } else {
                        // A non-scheduled type appears only when today's flag is set and the
                        // current hour lies between the start and end hours, both inclusive; with
                        // 09:00:00 to 21:00:00, 21:40 still qualifies because only hours are
                        // compared.
                        availableNowDays(type)
                        // to check if today is possible
                        if (todayIsAvailable()) {
                            if (getHourIndex(getCurrentHour()) <= getHourIndex(type.time_to) &&
                                getHourIndex(getCurrentHour()) >= getHourIndex(type.time_from)
                            ) {
                                spinnerArray.add(type.title)
                                deliveryList.add(type)
                            }
                        }
                    }
                }
                val adapter = ArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    spinnerArray
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryTime).adapter = adapter
                requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryTime).onItemSelectedListener =
                    DeliveryTypeSelectedListener(this, deliveryList, orderHourDifference)
            }
        }
    }

    /**
     * Day flags keyed 0 for Saturday through 6 for Friday, matching Calendar.DAY_OF_WEEK % 7; a
     * value of 1 means allowed. laterDaysMap holds type 1's flags and nowDaysMap the last other
     * type checked.
     */
    private val laterDaysMap = HashMap<Int, Int>()
    private val nowDaysMap = HashMap<Int, Int>()
    /**
     * Twenty-four fixed hour labels, index 0 for the slot starting at 12 am.
     */
    private val allHours = arrayListOf(
        "من 12 am الى 1 am",
        "من 1 am الى 2 am",
        "من 2 am الى 3 am",
        "من 3 am الى 4 am",
        "من 4 am الى 5 am",
        "من 5 am الى 6 am",
        "من 6 am الى 7 am",
        "من 7 am الى 8 am",
        "من 8 am الى 9 am",
        "من 9 am الى 10 am",
        "من 10 am الى 11 am",
        "من 11 am الى 12 pm",
        "من 12 pm الى 1 pm",
        "من 1 pm الى 2 pm",
        "من 2 pm الى 3 pm",
        "من 3 pm الى 4 pm",
        "من 4 pm الى 5 pm",
        "من 5 pm الى 6 pm",
        "من 6 pm الى 7 pm",
        "من 7 pm الى 8 pm",
        "من 8 pm الى 9 pm",
        "من 9 pm الى 10 pm",
        "من 10 pm الى 11 pm",
        "من 11 pm الى 12 am")

    /**
     * Twenty-five names indexed by hour of day; index 24 repeats 12 am so a slot can end at
     * midnight.
     */
    private val hourNames = arrayListOf(
        "12 am",
        "1 am",
        "2 am",
        "3 am",
        "4 am",
        "5 am",
        "6 am",
        "7 am",
        "8 am",
        "9 am",
        "10 am",
        "11 am",
        "12 pm",
        "1 pm",
        "2 pm",
        "3 pm",
        "4 pm",
        "5 pm",
        "6 pm",
        "7 pm",
        "8 pm",
        "9 pm",
        "10 pm",
        "11 pm",
        "12 am")

    /**
     * Overwrites all seven entries, so the map always reflects only the latest type passed in.
     */
    private fun availableLaterDays(deliveryType: DeliveryType) {
        laterDaysMap[0] = deliveryType.sat
        laterDaysMap[1] = deliveryType.sun
        laterDaysMap[2] = deliveryType.mon
        laterDaysMap[3] = deliveryType.tue
        laterDaysMap[4] = deliveryType.wed
        laterDaysMap[5] = deliveryType.thu
        laterDaysMap[6] = deliveryType.fri
    }

    private fun availableNowDays(deliveryType: DeliveryType) {
        nowDaysMap[0] = deliveryType.sat
        nowDaysMap[1] = deliveryType.sun
        nowDaysMap[2] = deliveryType.mon
        nowDaysMap[3] = deliveryType.tue
        nowDaysMap[4] = deliveryType.wed
        nowDaysMap[5] = deliveryType.thu
        nowDaysMap[6] = deliveryType.fri
    }

    /**
     * The HH pattern yields two digits, which getHourIndex needs.
     */
    private fun getCurrentHour(): String {
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("HH")
        return Constant.replaceArabicDigits(dateFormat.format(cal.time))
    }

    private fun getCurrentHourMinutes(): String {
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("HH:mm:ss")
        return Constant.replaceArabicDigits(dateFormat.format(cal.time))
    }

    /**
     * Reads the first two characters as the hour, so "09:30:00" gives 9; a shorter or non-numeric
     * prefix throws.
     */
    private fun getHourIndex(time: String): Int {
        return time.subSequence(0,2).toString().toInt()
    }

    /**
     * The blank first entry keeps selectedTime empty until a real slot is chosen. Today's slots
     * skip hours too close to now, while other days list every slot between the type's start and
     * end.
     */
    private fun setupDeliveryHourSpinner(deliveryType: DeliveryType, isItToday: Boolean, orderHourDifference: Int) {
        viewModel.getWorkingTimes()
        val deliveryHourList = ArrayList<String>()
        val spinnerArray = ArrayList<String>()
        spinnerArray.add(0, "")
        if (isItToday) {
            val from = if (getHourIndex(getCurrentHour()) > getHourIndex(deliveryType.time_from)) {
                getCurrentHourMinutes()
            } else {
                deliveryType.time_from
            }
            val to = if (getHourIndex(getCurrentHour()) < getHourIndex(deliveryType.time_to)) {
                deliveryType.time_to
            } else {
                getCurrentHourMinutes()
            }
            spinnerArray.addAll(getDeliveryHours(orderHourDifference, deliveryType.time_from, deliveryType.time_to, false))
        } else {
            spinnerArray.addAll(getDeliveryHours(orderHourDifference, deliveryType.time_from, deliveryType.time_to, true))
        }
        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            spinnerArray
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryHour).adapter = adapter
        requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryHour).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedTime = spinnerArray[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Offers a blank entry, then today if its day flag is set and isTodayAvailable passes, then
     * tomorrow if its flag is set. Picking a date rebuilds the hour spinner; the blank entry is
     * not today, so it lists all hours.
     */
    internal fun setupDeliveryDateSpinner(deliveryType: DeliveryType, orderHourDifference: Int) {
        val deliveryDateList = ArrayList<String>()
        deliveryDateList.add("")

        if (isAvailable(getNextDate(0)) && isTodayAvailable(deliveryType.time_to, orderHourDifference)) {
            deliveryDateList.add(getNextDate(0))
        }

        if (isAvailable(getNextDate(1))) {
            deliveryDateList.add(getNextDate(1))
        }

        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            deliveryDateList
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryDate).adapter = adapter
        requireView().findViewById<AppCompatSpinner>(R.id.spDeliveryDate).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedDate = deliveryDateList[position]
                setupDeliveryHourSpinner(deliveryType, isItToday(selectedDate), orderHourDifference)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Rounds now up to a whole hour 2 hours ahead when minutes are under 30, else 3, then adds
     * orderHourDifference, and requires that time to be at or before time_to today (a time_to of
     * 23:59 counts as midnight, as in getDeliveryHours). At 14:20 with a gap of 2 the earliest end is
     * 18:00, so time_to 20:00:00 passes and 17:00:00 fails; at 21:10 the earliest end, 01:00,
     * falls on the next day and fails.
     */
    private fun isTodayAvailable(timeTo: String, orderHourDifference: Int): Boolean {
        val cal = Calendar.getInstance()
        val finishCal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("HH:mm:ss")

        val calendarNow = Calendar.getInstance()

        if (calendarNow[Calendar.MINUTE] < 30) {
            calendarNow.add(Calendar.HOUR_OF_DAY, 2)
            calendarNow.set(Calendar.MINUTE, 0)
            calendarNow.set(Calendar.SECOND, 0)
            calendarNow.set(Calendar.MILLISECOND, 0)
        } else {
            calendarNow.add(Calendar.HOUR_OF_DAY, 3)
            calendarNow.set(Calendar.MINUTE, 0)
            calendarNow.set(Calendar.SECOND, 0)
            calendarNow.set(Calendar.MILLISECOND, 0)
        }
        calendarNow.add(Calendar.HOUR_OF_DAY, orderHourDifference)

        cal.time = dateFormat.parse(timeTo)!!

        finishCal.set(finishCal.get(Calendar.YEAR),
            finishCal.get(Calendar.MONTH),
            finishCal.get(Calendar.DAY_OF_MONTH),
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            0)
        if (timeTo.contains("23:59")) finishCal.add(Calendar.MINUTE, 1)
        Log.v("calDifLog", "cal = ${calendarNow.timeInMillis}")
        Log.v("calDifLog", "finishCal = ${finishCal.timeInMillis}")
        return calendarNow.compareTo(finishCal) <= 0
    }

    /**
     * Returns today shifted by daysAmount in yyyy-MM-dd form, the same form isAvailable parses and
     * isItToday compares.
     */
    private fun getNextDate(daysAmount: Int): String {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        calendar.add(Calendar.DAY_OF_YEAR, daysAmount)
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        Log.v("dayOfWeekLog", Constant.replaceArabicDigits(dateFormat.format(calendar.time))+" ==> $dayOfWeek")
        return Constant.replaceArabicDigits(dateFormat.format(calendar.time))
    }

    /**
     * Equal strings in yyyy-MM-dd form mean the chosen date is today.
     */
    private fun isItToday(date: String): Boolean {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        calendar.add(Calendar.DAY_OF_YEAR, 0)
        return date == Constant.replaceArabicDigits(dateFormat.format(calendar.time))
    }

    /**
     * Saturday has DAY_OF_WEEK 7, so % 7 gives 0 and reads the sat flag; Sunday's 1 stays 1. A
     * missing entry counts as unavailable.
     */
    private fun isAvailable(stDate: String): Boolean {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        calendar.time = dateFormat.parse(stDate)!!
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK] % 7
        val dayValue = laterDaysMap[dayOfWeek]
        return dayValue != null && dayValue == 1
    }

    /**
     * Same day mapping as isAvailable but for the current date and the flags in nowDaysMap.
     */
    private fun todayIsAvailable(): Boolean {
        val calendar = Calendar.getInstance()
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK] % 7
        val dayValue = nowDaysMap[dayOfWeek]
        return dayValue != null && dayValue == 1
    }

    /**
     * Hides the slider when there are no banners; otherwise fills a new adapter that reports taps
     * back to this fragment and starts automatic cycling.
     */
    private fun setBanner(imageSlider: SliderView, bannerList: List<Banner>?) {
        if (bannerList == null || bannerList.isEmpty()) {
            imageSlider.visibility = View.GONE
        } else {
            val sliderAdapter =
                ImageSliderAdapter(requireContext(), this)
            for (bannerModel in bannerList) {
                sliderAdapter.addItem(bannerModel)
            }
            imageSlider.sliderAdapter = sliderAdapter
            // auto start cycle
            imageSlider.startAutoCycle()
        }
    }

    /**
     * The id is passed as a string, and the back stack entry lets back return to checkout.
     */
    private fun openProductDetails(productId: Int) {
        val bundle = Bundle()
        bundle.putString("productID", productId.toString())
        val fragment = ProductDetailsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Copies the three shipping values into both preferences and the saved cart, so other screens
     * and later setTotal calls see them.
     */
    private fun updateCart(settings: Setting) {
        val editor = Constant.getSharedEditor(requireContext())
        val cart = Constant.loadCart(requireContext())
        editor.putFloat("shippingPriceFirstKilo", settings.shipping_price_first_kilo.toFloat())
        cart.firstKiloShipping = settings.shipping_price_first_kilo
        editor.putFloat("shippingPricePerKiloAfterFirst", settings.shipping_price_per_kilo_after_first.toFloat())
        cart.kiloShippingPrice = settings.shipping_price_per_kilo_after_first
        editor.putFloat("maximumOrderWeight", settings.maximum_order_weight.toFloat())
        cart.maxOrderWeight = settings.maximum_order_weight
        editor.apply()
        Constant.saveCart(requireContext(), cart)
    }

    /**
     * Totals are recomputed because the wallet logic in setDiscountValue may clear an online
     * method that the wallet fully covers.
     */
    override fun onPaymentChosen(paymentMethod: PaymentMethod, position: Int) {
        Log.v("paymentMethodLog", " = ${paymentMethod.id}")
        selectedPaymentMethod = paymentMethod.id
        paymentAdapter.notifyDataSetChanged()
        setTotal()
    }

    /**
     * Saves an empty cart that keeps the shipping settings from preferences, so the next cart
     * still knows the shipping prices and weight limit.
     */
    private fun clearCart() {
        cartItem = CartItem()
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

    /**
     * Reports the click, then opens the first target present in this order: product, category,
     * multi-product list, embedded products, else the URL. A null banner throws at the first line.
     */
    override fun OnBannerClicked(banner: Banner?) {
        profileViewModel.onBannerClick(banner!!.id)
        if (banner.product_id != 0) {
            openProductDetails(banner.product_id)
        } else if (banner.cat_id != 0) {
            openCategory(banner.cat_id)
        } else if (banner.multiProducts.isNullOrEmpty().not()) {
            filterProducts(banner.multiProducts)
        } else if (banner.products.isNullOrEmpty().not()) {
            openBannerProducts(banner.products!!)
        } else {
            // When no app can open the URL the exception is caught and the tap does nothing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(banner.url)))
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Opens the category with an empty name and a back stack entry.
     */
    private fun openCategory(catID: Int) {
        val bundle = Bundle()
        bundle.putString("categoryID", catID.toString())
        bundle.putString("categoryName", "")
        val fragment = CategoryProductsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }

    /**
     * Code -6 logs the user out; a successful response opens the returned products.
     */
    private fun filterProducts(multiProducts: String?) {
        profileViewModel.getNotificationProducts(multiProducts!!)
        profileViewModel.dataNotificationProducts.observeNext(this) {
            if (it.code == -6) {
                clearAndLogout()
            } else if (it.status && it.code == 200) {
                openBannerProducts(it.data!!)
            }
        }
    }

    /**
     * Passes the products as a parcelable list and adds a back stack entry so back returns here.
     */
    private fun openBannerProducts(products: ArrayList<Product>) {
        val bundle = Bundle()
        bundle.putParcelableArrayList("products", products)
        val fragment = BannerProductsFragment()
        fragment.arguments = bundle
        requireActivity().supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.frame_container, fragment)
            .commit()
    }
}
