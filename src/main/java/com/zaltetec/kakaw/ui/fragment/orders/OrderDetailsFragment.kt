/*
 * Shows one order's details. It reads the order id from the arguments, asks OrderDetailsViewModel
 * for the order, and on a successful response fills in the status, date, address, notes, product
 * list, price breakdown and delivery text, with the totals computed by getProductsSum and
 * getTotal. The repeat-order tap copies the order's products into the locally saved cart through
 * addOrderProductsToCart, refreshes their prices through HomeViewModel's cart check, recomputes
 * cart_total, saves the cart and opens CartFragment. The fields orderDetails, cartItem and
 * currency are set while loading and read by the later helpers, so repeating needs the order to
 * have loaded first.
 */
package com.zaltetec.kakaw.ui.fragment.orders

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.adapter.OrderProductsAdapter
import com.zaltetec.kakaw.databinding.FragmentOrderDetailsBinding
import com.zaltetec.kakaw.model.cart.CartItem
import com.zaltetec.kakaw.model.order.OrderDetails
import com.zaltetec.kakaw.model.order.PromoCode
import com.zaltetec.kakaw.model.product.OrderProduct
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.ui.viewmodel.OrderDetailsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.util.observeNext
import java.text.SimpleDateFormat
import java.util.Calendar

class OrderDetailsFragment : Fragment() {

    // Binder
    private lateinit var mBinder: FragmentOrderDetailsBinding

    // ViewModel
    private val viewModel: OrderDetailsViewModel by lazy {
        // Passing this scopes the ViewModel to this fragment, not to the activity.
        ViewModelProvider(this).get(OrderDetailsViewModel::class.java)
    }

    /**
     * This HomeViewModel instance is also fragment-scoped and is used here only for the cart price
     * check in checkCart.
     */
    private val cartViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    // Adapter
    private lateinit var productsAdapter: OrderProductsAdapter
    /**
     * Set only inside the dataOrder observer. The repeat-order listener checks isInitialized
     * before touching it.
     */
    private lateinit var orderDetails: OrderDetails
    /**
     * This default holds until an order loads. After that it is replaced by the country's coin
     * name in the chosen language.
     */
    private var currency = "دك"

    //Cart
    private lateinit var cartItem: CartItem
    /**
     * Both error fields are reset at the start of every addOrderProductsToCart call, so one tap's
     * failures don't leak into the next.
     */
    private var productAdditionHasError = false
    private var productErrorTitles = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        val binding: FragmentOrderDetailsBinding = FragmentOrderDetailsBinding.inflate(inflater, container, false)
        binding.executePendingBindings()
        mBinder = binding

        return mBinder.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /*
               ##############################
               ## INITIALIZE UI COMPONENTS ##
               ##############################
         */
        var orderId = ""
        // A missing or empty id swaps in HomeFragment. The code below still runs, with orderId
        // left as an empty string.
        if (arguments?.getString("orderID").isNullOrEmpty()) {
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.frame_container, HomeFragment()).commit()
        } else {
            orderId = arguments?.getString("orderID").toString()
        }

        // Set Page Title
        Constant.setPageTitle(requireActivity(), getString(R.string.orderNumberOID, orderId))
        // The cart is loaded once per view. The repeat action edits this in-memory copy and saves
        // it back in checkCart.
        cartItem = Constant.loadCart(requireContext())
        productErrorTitles = getString(R.string.sorry_cant_add)



        /*
               #################################
               ## END INITIALIZE UI COMPONENTS ##
               #################################
         */
        viewModel.getOrderDetails(orderId)
        // Every emission runs this block, but only a response with status true and code 200 fills
        // the screen. Other responses leave it unchanged.
        viewModel.dataOrder.observe(viewLifecycleOwner) {
            if (it?.status == true && it.code == 200) {

                orderDetails = (it.data as OrderDetails)
                // The country id decides below whether local delivery text or shipping labels are
                // shown.
                val country_id = orderDetails.country.id
                // The stored LANG defaults to "ar", and only the value "en" picks the English coin
                // name.
                currency = if (Constant.getSharedPreferences(requireContext()).getString("LANG", "ar") == "en")
                    orderDetails.country.coin_name_en
                else
                    orderDetails.country.coin_name

                requireView().findViewById<TextView>(R.id.orderCompleteTV).text = setOrderStatus(orderDetails.status)
                showDriverNumber(orderDetails.status, orderDetails.created_at, orderDetails.driver_mobile)


                // Takes the first ten characters, which is the date when created_at starts in the
                // yyyy-MM-dd form that parseTime also expects.
                requireView().findViewById<TextView>(R.id.orderDateTV).text = orderDetails.created_at.subSequence(0, 10)
                requireView().findViewById<TextView>(R.id.orderAddressTV).text = buildAddress(orderDetails.address)
                // A null or empty note hides the whole notes row instead of showing an empty
                // label.
                if (orderDetails.notes.isNullOrEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.orderNotesLayout).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.orderNotesTV).text = orderDetails.notes
                }


                // The adapter gets its own copy of the product list.
                productsAdapter = OrderProductsAdapter(ArrayList(orderDetails.products))
                requireView().findViewById<RecyclerView>(R.id.list_order).adapter = productsAdapter
                requireView().findViewById<RecyclerView>(R.id.list_order).setHasFixedSize(true)

                productsAdapter.notifyDataSetChanged()

                // The subtotal is each line's number times its price. The same value feeds totalTV
                // and getTotal.
                val productsSum = getProductsSum(ArrayList(orderDetails.products))
                requireView().findViewById<TextView>(R.id.totalTV).text = Constant.replaceArabicDigits(getString(R.string.f_dk, productsSum, currency))
                requireView().findViewById<TextView>(R.id.deliveryCostTV).text = Constant.replaceArabicDigits(getString(R.string.f_dk, orderDetails.cost_delivery, currency))
                requireView().findViewById<TextView>(R.id.paymentMethodTV).text = orderDetails.payment


                val deliveryTime = resources.getStringArray(R.array.deliveryTime)[1]
                // Country id 3 shows local delivery: delivery_type 2 shows its title, and any
                // other type shows the delivery date followed by time_id. Every other country gets
                // shipping wording on four labels.
                if (country_id == 3) {
                    if (orderDetails.delivery_type == 2) {
                        requireView().findViewById<TextView>(R.id.deliveryTimeTV).text = orderDetails.delivery_type_title
                    } else {
                        requireView().findViewById<TextView>(R.id.deliveryTimeTV).text = "${orderDetails.delivery_date} ${orderDetails.time_id}"
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.deliveryTimeTV).text = getString(R.string.international_shipping)
                    requireView().findViewById<TextView>(R.id.deliverToDummy).text = getString(R.string.shipTo)
                    requireView().findViewById<TextView>(R.id.deliveryTimeDummy).text = getString(R.string.shippingTime)
                    requireView().findViewById<TextView>(R.id.deliveryDummy).text = getString(R.string.shippingCost)
                }

                val walletValue: Double
                // wallet_payment is text. When present it is shown as is and parsed to a Double
                // for the total. When null or empty the label shows "-" and 0.0 is used.
                if (!orderDetails.wallet_payment.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.walletTV).text = getString(R.string.s_dk, orderDetails.wallet_payment, currency)
                    walletValue = orderDetails.wallet_payment.toString().toDouble()
                } else {
                    requireView().findViewById<TextView>(R.id.walletTV).text = "-"
                    walletValue = 0.0
                }
                // getTotal fills the discount, discounted-products and final-total labels from
                // these four values.
                getTotal(productsSum, orderDetails.cost_delivery, orderDetails.promo_code, walletValue)
            }
        }


        /*
               ##########################
               ## INITIALIZE CLICKLERS ##
               ##########################
         */

        requireView().findViewById<TextView>(R.id.repeatOrderTV).setOnClickListener {
            // There is nothing to repeat until the details have loaded.
            if (::orderDetails.isInitialized) {
                addOrderProductsToCart()
            }
        }

        /*
               ##############################
               ## END INITIALIZE CLICKERS ##
               ##############################
         */
    }

    /**
     * A line is added only when its ordered number is at most quntaty. A product already in the
     * cart has its quantity set to the ordered number, not added to it: a cart holding 2 of an
     * item ordered as 3 ends with 3.
     */
    private fun addOrderProductsToCart() {
        productErrorTitles = getString(R.string.sorry_cant_add)
        productAdditionHasError = false
        for (orderProduct in orderDetails.products) {
            if (orderProduct.number <= orderProduct.quntaty) {
                val index = cartHasProduct(orderProduct)
                if (index == -1) { // product is not in cart
                    cartItem.products.add(orderToNormal(orderProduct))
                } else {
                    // Only cartQuantity changes here. Prices are refreshed later in checkCart.
                    cartItem.products[index].cartQuantity = orderProduct.number
                }
            } else {
                // Titles are appended after the sorry_cant_add prefix, each followed by ", ".
                productErrorTitles += orderProduct.title + ", "
                productAdditionHasError = true
            }
        }

        // The dialog lists the titles that could not be added, but the products that did fit still
        // go on to checkCart.
        if (productAdditionHasError) {
            val dialog = Dialog(requireContext())
            dialog.setContentView(R.layout.dialog_message)
            dialog.findViewById<TextView>(R.id.textView6).text = productErrorTitles
            dialog.findViewById<TextView>(R.id.btnOK).text = getString(R.string.ok)
            dialog.findViewById<TextView>(R.id.btnOK).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        checkCart()
    }

    /**
     * An empty cart skips the check entirely, so there is no save and no move to CartFragment.
     */
    private fun checkCart() {
        if (cartItem.products.isNotEmpty()) {
            var productsID = ""

            for (product in cartItem.products) {
                productsID += "${product.id},"
            }
            // Drops the trailing comma. Ids 5 and 9 give "5,9,", which becomes "5,9".
            productsID = productsID.dropLast(1)
            cartViewModel.checkCartProducts(productsID)
            // The handler below updates prices only for ids the server returns. Cart products not
            // in the response keep their old prices.
            cartViewModel.dataCheckCartProducts.observeNext(viewLifecycleOwner) {
                if (it.status && it.code == 200) {
                    // Each returned product is matched by id against every cart product, so every
                    // matching cart entry gets the new prices.
                    for (updatedItem in it.data as ArrayList<Product>) {
                        for (cartProduct in cartItem.products) {
                            if (updatedItem.id == cartProduct.id) {
                                if (updatedItem.priceBefore != cartProduct.priceBefore) {
                                    cartProduct.priceBefore = updatedItem.priceBefore
                                }
                                if (updatedItem.priceAfter != cartProduct.priceAfter) {
                                    cartProduct.priceAfter = updatedItem.priceAfter
                                }
                            }
                        }
                    }
                    // The total is recomputed after the prices change, then the cart is saved,
                    // then CartFragment opens. A response without status true and code 200 does
                    // none of these.
                    setCartTotal()
                    Constant.saveCart(requireContext(), cartItem)
                    requireActivity().supportFragmentManager.beginTransaction().replace(R.id.frame_container, CartFragment()).commit()
                }
            }
        }
    }

    /**
     * Uses priceAfter unless it is an empty string, in which case priceBefore is used. For
     * example, priceBefore "4.5", priceAfter "" and cartQuantity 2 add 9.0 to the total.
     */
    private fun setCartTotal() {
        var total = 0.0
        for (product in cartItem.products) {
            val itemPrice = if (product.priceAfter.isEmpty()) {
                product.priceBefore
            } else {
                product.priceAfter
            }
            total += (itemPrice.toDouble() * product.cartQuantity)
        }
        cartItem.cart_total = total
    }

    /**
     * Maps item_id to id and the ordered number to cartQuantity, so the new cart entry starts with
     * the quantity from the order.
     */
    private fun orderToNormal(orderProduct: OrderProduct): Product {
        return Product(
            id = orderProduct.item_id,
            image = orderProduct.image,
            title = orderProduct.title,
            weight = orderProduct.weight,
            quntaty = orderProduct.quntaty,
            order_limit = orderProduct.order_limit,
            end_offer = orderProduct.end_offer,
            priceBefore = orderProduct.priceBefore,
            priceAfter = orderProduct.priceAfter,
            cartQuantity = orderProduct.number
        )
    }

    /**
     * Scans in order and returns the first cart index whose id equals item_id.
     */
    private fun cartHasProduct(product: OrderProduct): Int {
        // if it returns -1, the product is not in cart, otherwise, it will return the index of the product
        var index = 0
        for (cartProduct in cartItem.products) {
            if (product.item_id == cartProduct.id) {
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Each part ends with " \n". Avenue and flat appear only when they are not null or empty;
     * region, block, street and building always appear.
     */
    private fun buildAddress(address: Address): String {
        var addressText = ""
        addressText += "${getString(R.string.region)}: ${address.region?.title} \n"
        addressText += "${getString(R.string.block)}: ${address.block} \n"
        if (!address.avenue.isNullOrEmpty()) {
            addressText += "${getString(R.string.avenueName)}: ${address.avenue} \n"
        }
        addressText += "${getString(R.string.street)}: ${address.street} \n"
        addressText += "${getString(R.string.place)}: ${address.building} \n"
        if (!address.flat.isNullOrEmpty()) {
            addressText += "${getString(R.string.apartment)}: ${address.flat} \n"
        }
        return addressText
    }

    /**
     * Sums number times price, parsing each price string as a Double. An empty list gives 0.0.
     */
    private fun getProductsSum(products: ArrayList<OrderProduct>): Double {
        var sum = 0.0
        for (product in products) {
            sum += (product.number * product.price.toDouble())
        }

        return sum
    }

    /**
     * Type 1 subtracts a fixed discount from the products sum only, and delivery is never reduced.
     * With sum 10, discount 3 and delivery 1 the total is 8. With discount 12 the total is just
     * the delivery of 1. Any other type applies a percentage: sum 10 at 20 percent with delivery 1
     * gives 9.
     */
    private fun getTotal(productsSum: Double, deliveryFees: Double, promoCode: PromoCode?, walletValue: Double) {
        val totalValue: Double
        if (promoCode != null) {
            if (promoCode.type == 1) { // constant discount
                totalValue = if (productsSum > promoCode.discount.toDouble()) {
                    (productsSum - promoCode.discount.toDouble()) + deliveryFees
                } else {
                    deliveryFees
                }
                requireView().findViewById<TextView>(R.id.discountTV).text = "${getString(R.string.s_dk, promoCode.discount, currency)}"
            } else { // percentage discount
                totalValue = productsSum * (100.0 - promoCode.percent) / 100.0 + deliveryFees
                requireView().findViewById<TextView>(R.id.discountTV).text = "${promoCode.percent} %"
            }
        } else { // no promo code
            totalValue = productsSum + deliveryFees
            requireView().findViewById<TextView>(R.id.discountTV).text = "-"
        }

        // Shows the products part after discount as the total minus delivery. It shows 0.00 when
        // the total is not above the delivery fee.
        requireView().findViewById<TextView>(R.id.productsWithDiscountTV).text = if (totalValue > deliveryFees) {
            Constant.replaceArabicDigits(
                getString(
                    R.string.f_dk,
                    totalValue - deliveryFees,
                    currency
                )
            )
        } else {
            Constant.replaceArabicDigits(
                getString(
                    R.string.f_dk,
                    0.00,
                    currency
                )
            )
        }

        // The wallet amount is taken off last, with a floor of zero. A total of 9 with a wallet of
        // 4 shows 5, and a wallet of 12 shows 0.
        val finalTotal = if (walletValue > totalValue) 0.0 else totalValue - walletValue

        requireView().findViewById<TextView>(R.id.finalTotal).text = Constant.replaceArabicDigits(getString(R.string.f_dk, finalTotal, currency))
    }

    /**
     * Four exact status strings are swapped for their display text. Any other status, including
     * one that merely contains these texts, is shown unchanged.
     */
    private fun setOrderStatus(oldStatus: String): String {
        return when (oldStatus) {
            "تم الشحن" -> {
                "الطلب في طريقه إليك"
            }
            "تم تأكيد الاستلام" -> {
                "تم تسليم الطلب"
            }
            "تم قبول الطلب" -> {
                "تم قبول طلبك"
            }
            "جاري تجهيز الطلب" -> {
                "جاري تجهيز طلبك"
            }
            else -> {
                oldStatus
            }
        }
    }

    /**
     * The call button is visible only when the status contains one of two texts and at least a
     * full hour has passed since created_at. The click listener is attached whether or not the
     * button is visible.
     */
    private fun showDriverNumber(orderStatus: String, createdAt: String, driverMobile: String) {
        // created_at is parsed here for every status, before the status is checked.
        val isHourPassed = hasHourPassed(parseTime(createdAt))
        if (orderStatus.contains("جاري تجهيز الطلب") || orderStatus.contains("تم قبول الطلب")) {
            if (isHourPassed) {
                requireView().findViewById<RelativeLayout>(R.id.callDriverBtn).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.callDriverBtn).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.callDriverBtn).visibility = View.GONE
        }
        requireView().findViewById<RelativeLayout>(R.id.callDriverBtn).setOnClickListener {
            whatsDriverNumber(driverMobile)
        }
    }

    /**
     * Opens a WhatsApp link made of a fixed prefix and the driver's number. If no app can handle
     * it, ActivityNotFoundException is caught and nothing happens.
     */
    private fun whatsDriverNumber(driverMobile: String) {
        try {
            val uri = Uri.parse("https://wa.me//965$driverMobile")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) { }
    }

    @SuppressLint("SimpleDateFormat")
    private fun parseTime(createdAt: String): Calendar {
        val calendar = Calendar.getInstance()
        // Removes the last eight characters and turns "T" into a space, so the remainder must
        // match the pattern below exactly.
        val cleanCreatedAt = createdAt.dropLast(8).replace("T", " ")
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // SimpleDateFormat.parse throws ParseException for text that does not match the pattern.
        // It is not caught here.
        calendar.time = sdf.parse(cleanCreatedAt)
        return calendar
    }

    private fun hasHourPassed(originalTime: Calendar): Boolean {

        val currentTime = Calendar.getInstance()

        val difference = currentTime.timeInMillis - originalTime.timeInMillis

        // Integer division truncates, so 59 minutes gives 0 hours and 61 minutes gives 1. Both
        // times come from the device's default calendar and time zone.
        val hoursPassed = difference / (1000 * 60 * 60)

        return hoursPassed >= 1

    }

}
