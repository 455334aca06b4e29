package com.zaltetec.kakaw.jobs

import android.content.Intent
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.smarteist.autoimageslider.SliderView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.TestUser
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.cart.CheckoutFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.dialog.BannerDialogFragment
import com.zaltetec.kakaw.ui.fragment.main.BannerProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.FavouritesFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.SearchFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.HomeViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Banner taps, product details, cart lines from the product lists, favourites (issue 11, items 6-9). */
@RunWith(RobolectricTestRunner::class)
class ProductTest {
    private val store get() = TestBackend.backend.store
    private lateinit var main: MainActivity

    @Before
    fun startBackend() {
        TestBackend.backend
    }

    // ------------------------------------------------------------------ helpers

    /** Launches MainActivity (signed in unless [guest]) and waits for the home rows. */
    private fun start(guest: Boolean = false): TestUser? {
        val user = if (guest) null else signIn()
        main = launchMain()
        home()
        return user
    }

    /** Waits for the home screen and its rows. */
    private fun home() {
        screen<HomeFragment>()
        waitUntil { (rows(R.id.rcMostOrderedProducts).adapter?.itemCount ?: 0) > 0 }
    }

    /** The product grid of screen [T]. */
    private inline fun <reified T : Fragment> grid(id: Int = R.id.rcDataFav): RecyclerView {
        screen<T>()
        return rows(id)
    }

    private inline fun <reified T : Fragment> screen(): T {
        waitUntil { main.currentScreen() is T && main.currentScreen()!!.view != null }
        return main.currentScreen() as T
    }

    private fun view(id: Int): View = main.currentScreen()!!.requireView().findViewById(id)!!
    private fun rows(id: Int) = view(id) as RecyclerView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /** Clicks this view, or its child [id], which must be visible as a user's tap needs. */
    private fun View.tap(id: Int = View.NO_ID) {
        val target = if (id == View.NO_ID) this else findViewById<View>(id)
        assertEquals(View.VISIBLE, target.visibility)
        target.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the server holds for a product (its stock changes with other tests' orders). */
    @Suppress("UNCHECKED_CAST")
    private fun info(id: Int) = synchronized(store) { store.productDetails(id, null, "ar") } as Map<String, Any?>
    private fun title(id: Int) = info(id)["title"] as String
    private fun stock(id: Int) = info(id)["quntaty"] as Int

    /** The card of the product titled as product [id], after a layout pass that binds every card. */
    private fun RecyclerView.cards(): List<View> {
        val size = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)
        measure(size, size); layout(0, 0, 20000, 20000)
        return (0 until childCount).map { getChildAt(it) }
    }
    private fun RecyclerView.card(id: Int) = cards().first { it.text(R.id.productNameTV) == title(id) }
    private fun RecyclerView.titles() = cards().map { it.text(R.id.productNameTV) }

    private fun cart() = Constant.loadCart(main).products.associate { it.id to it.cartQuantity }
    private fun money(res: Int, value: Number) = Constant.replaceArabicDigits(main.getString(res, value.toDouble(), "دك"))
    private fun clicks(banner: Int) = synchronized(store) { store.bannerClicks[banner] ?: 0 }
    private fun favourites(user: TestUser) = synchronized(store) { store.users.first { it.id == user.id }.favourites.toSet() }
    /** Whether the heart shows the favourite image (the library view keeps the resource it was given). */
    private fun filled(card: View) = RoundedImageView::class.java.getDeclaredField("mResource")
        .apply { isAccessible = true }.get(card.findViewById(R.id.favBtn)) == R.drawable.home_fav

    /** Taps the page the slider shows after [turns] turns of its auto cycle. */
    private fun tapBanner(slider: SliderView, turns: Int = 0) {
        waitUntil { slider.childCount > 0 }
        repeat(turns) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) }
        slider.getChildAt(0).tap()
    }

    private fun back() {
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drawer(title: Int) {
        main.findViewById<View>(R.id.menuIV).tap()
        val list = main.findViewById<ListView>(R.id.navigationLV)
        val position = (0 until list.count).first { (list.adapter.getItem(it) as NavigationItem).title == main.getString(title) }
        list.performItemClick(null, position, position.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun details(id: Int): ProductDetailsFragment {
        val screen = screen<ProductDetailsFragment>()
        assertEquals(id.toString(), screen.requireArguments().getString("productID"))
        waitUntil { screen.requireView().text(R.id.productNameTV) == title(id) }
        return screen
    }

    // ------------------------------------------------------------------ banner taps (A11)

    /** A tap on the first home slider opens the banner's product (before its URL) and reports the click. */
    @Test
    fun homeBannerOpensItsProduct() {
        start()
        val before = clicks(1)
        tapBanner(view(R.id.imgFirstBanner) as SliderView)
        details(1)
        waitUntil { clicks(1) > before }
    }

    /** The other targets: a category, the server's list of `multi_product`, and last the URL. */
    @Test
    fun homeBannersOpenCategoryProductListAndUrl() {
        start()
        val before = (2..4).map { clicks(it) }
        // Both sliders turn to their second page: a URL, then a category.
        tapBanner(view(R.id.imgSecondBanner) as SliderView, turns = 1)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/offers", intent.dataString)
        tapBanner(view(R.id.imgFirstBanner) as SliderView)
        assertEquals("1", screen<CategoryProductsFragment>().requireArguments().getString("categoryID"))
        back()
        home()

        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        assertEquals(listOf(2, 5, 7).map { title(it) }, grid<BannerProductsFragment>().titles())
        waitUntil { (2..4).all { clicks(it) > before[it - 2] } }
    }

    /** The home pop-up's banner opens its inline product list, reports the click and closes for good. */
    @Test
    fun popUpBannerOpensItsProductsAndCloses() {
        start()
        val before = clicks(5)
        val home = screen<HomeFragment>()
        val popUp = home.childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
        tapBanner(popUp.requireView().findViewById(R.id.imgBanner))
        assertEquals(listOf(4, 8).map { title(it) }, grid<BannerProductsFragment>().titles())
        assertFalse(popUp.dialog?.isShowing == true)
        waitUntil { clicks(5) > before }
        back()
        assertTrue(screen<HomeFragment>().childFragmentManager.fragments.none { it is BannerDialogFragment })
    }

    /** The home pop-up's second banner, whose target is an id list, opens those products and closes. */
    @Test
    fun popUpBannerWithAnIdListOpensThoseProducts() {
        start()
        val popUp = screen<HomeFragment>().childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
        tapBanner(popUp.requireView().findViewById(R.id.imgBanner), turns = 1)
        assertEquals(listOf(2, 5).map { title(it) }, grid<BannerProductsFragment>().titles())
        back()
        assertTrue(screen<HomeFragment>().childFragmentManager.fragments.none { it is BannerDialogFragment })
    }

    /** At checkout, the pop-up opens its category and the slider its product, each reported. */
    @Test
    fun checkoutBannersOpenTheirTargets() {
        start()
        val before = listOf(clicks(6), clicks(7))
        rows(R.id.rcNewProducts).card(7).tap(R.id.addToCart)
        view(R.id.cartTotalTV).tap()
        screen<CartFragment>().requireView().tap(R.id.payNowTV)
        val checkout = screen<CheckoutFragment>()
        waitUntil { checkout.childFragmentManager.fragments.any { it is BannerDialogFragment } }
        val popUp = checkout.childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().last()
        tapBanner(popUp.requireView().findViewById(R.id.imgBanner))
        assertEquals("2", screen<CategoryProductsFragment>().requireArguments().getString("categoryID"))
        back()

        tapBanner(screen<CheckoutFragment>().requireView().findViewById(R.id.imgCheckoutBanner))
        details(7)
        waitUntil { clicks(6) > before[0] && clicks(7) > before[1] }
    }

    // ------------------------------------------------------------------ product details (A12)

    /** An offer's details: name, both prices, its images; "add" fills the cart; "go to cart". */
    @Test
    fun productDetailsShowTheProductAndGoToTheCart() {
        start()
        rows(R.id.rcOffers).card(4).tap()
        val page = details(4).requireView()
        val product = info(4)
        assertEquals(title(4), main.findViewById<TextView>(R.id.pageTitleTV).text.toString())
        assertEquals(main.getString(R.string.s_dk, product["price_after"], "دك"), page.text(R.id.productPriceTV))
        val old = page.findViewById<TextView>(R.id.productOldPriceTV)
        assertEquals(main.getString(R.string.s_dk, product["price_before"], "دك"), old.text.toString())
        assertTrue(old.visibility == View.VISIBLE && old.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(3, page.findViewById<SliderView>(R.id.productImagesIS).sliderAdapter!!.getCount())

        page.tap(R.id.addToCart)
        assertEquals("01", page.text(R.id.txtQuantity))
        assertEquals(mapOf(4 to 1), cart())
        page.tap(R.id.goToCartBtn)
        val total = (product["price_after"] as String).toDouble()
        waitUntil { view(R.id.cartTotalTV).let { main.currentScreen() is CartFragment && (it as TextView).text == money(R.string.f_dk, total) } }
    }

    /** "+" stops at the stock, or at the offer's limit for an offer; "-", remove, sold out, continue shopping. */
    @Test
    fun detailsStepperKeepsWithinItsLimits() {
        start()
        fun stepTo(page: View, expected: Int) {
            page.tap(R.id.addToCart)
            repeat(expected + 2) { page.tap(R.id.btnIncrease) }
            assertEquals(expected.toString().padStart(2, '0'), page.text(R.id.txtQuantity))
        }
        // Not an offer: one price, and the stock caps it (its order limit 2 does not).
        rows(R.id.rcNewProducts).card(7).tap()
        val plain = details(7).requireView()
        assertEquals(main.getString(R.string.s_dk, info(7)["price_before"], "دك"), plain.text(R.id.productPriceTV))
        assertFalse(plain.shown(R.id.productOldPriceTV))
        stepTo(plain, stock(7))
        assertEquals(mapOf(7 to stock(7)), cart())
        plain.tap(R.id.continueShoppingBtn)
        home()
        assertEquals(stock(7).toString().padStart(2, '0'), rows(R.id.rcNewProducts).card(7).text(R.id.txtQuantity))

        // An offer: its order limit caps it below the stock.
        rows(R.id.rcOffers).card(8).tap()
        val page = details(8).requireView()
        stepTo(page, info(8)["order_limit"] as Int)
        page.tap(R.id.btnDecrease)
        assertTrue(page.text(R.id.txtQuantity) == "01" && page.shown(R.id.btnRemove) && !page.shown(R.id.btnDecrease))
        page.tap(R.id.btnRemove)
        assertTrue(page.shown(R.id.addToCart) && !page.shown(R.id.quantityLayout))
        assertEquals(mapOf(7 to stock(7)), cart())
        back()
        home()

        // Sold out: the button says so and adds nothing.
        rows(R.id.rcMostOrderedProducts).card(6).tap()
        val soldOut = details(6).requireView()
        assertEquals(main.getString(R.string.sold_out), soldOut.text(R.id.addToCart))
        soldOut.tap(R.id.addToCart)
        assertFalse(soldOut.shown(R.id.quantityLayout))
        assertEquals(mapOf(7 to stock(7)), cart())
    }

    /** Opened from a category's products (no back stack entry), "continue shopping" rebuilds that category. */
    @Test
    fun continueShoppingReturnsToTheCategory() {
        start()
        tapBanner(view(R.id.imgFirstBanner) as SliderView, turns = 1)
        val products = grid<CategoryProductsFragment>(R.id.rvProducts)
        waitUntil { title(1) in products.titles() }
        products.card(1).tap()
        details(1).requireView().tap(R.id.continueShoppingBtn)
        assertEquals("1", screen<CategoryProductsFragment>().requireArguments().getString("categoryID"))
        waitUntil { title(1) in rows(R.id.rvProducts).titles() }
    }

    // ------------------------------------------------------------------ cart lines (A13)

    /** A home row's stepper: add, more, less, remove; the stored cart and the label follow. */
    @Test
    fun homeRowCartLineAddMoreLessRemove() {
        start()
        val row = rows(R.id.rcNewProducts)
        val price = (info(7)["price_before"] as String).toDouble()
        row.card(7).tap(R.id.addToCart)
        assertTrue(row.card(7).text(R.id.txtQuantity) == "01" && row.card(7).shown(R.id.btnRemove))
        assertEquals(mapOf(7 to 1), cart())
        assertEquals(money(R.string.cartTotal, price), (view(R.id.cartTotalTV) as TextView).text)
        row.card(7).tap(R.id.btnIncrease)
        assertEquals("02", row.card(7).text(R.id.txtQuantity))
        assertEquals(mapOf(7 to 2), cart())
        assertEquals(money(R.string.cartTotal, price * 2), (view(R.id.cartTotalTV) as TextView).text)
        assertEquals(price * 2, Constant.loadCart(main).cart_total, 1e-9)
        row.card(7).tap(R.id.btnDecrease)
        assertEquals(mapOf(7 to 1), cart())
        row.card(7).tap(R.id.btnRemove)
        assertTrue(row.card(7).shown(R.id.addToCart))
        assertEquals(emptyMap<Int, Int>(), cart())
        waitUntil { (view(R.id.cartTotalTV) as TextView).text == money(R.string.minimumOrder, 5.0) }
    }

    /** In the home rows "+" stops at the offer limit or the stock; low stock and sold out are labelled. */
    @Test
    fun homeRowLimitsAndStockLabels() {
        start()
        rows(R.id.rcOffers).card(8).tap(R.id.addToCart)
        repeat(5) { rows(R.id.rcOffers).card(8).tap(R.id.btnIncrease) }
        assertEquals(info(8)["order_limit"], cart()[8])
        val row = rows(R.id.rcNewProducts)
        row.card(7).tap(R.id.addToCart)
        repeat(stock(7) + 2) { row.card(7).tap(R.id.btnIncrease) }
        assertEquals(stock(7), cart()[7])
        assertEquals(main.getString(R.string.remaining_quantity_d, stock(7)), row.card(7).text(R.id.remainingQuantityTV))
        assertFalse(row.card(12).shown(R.id.remainingQuantityTV))

        val soldOut = rows(R.id.rcMostOrderedProducts).card(6)
        assertEquals(main.getString(R.string.sold_out), soldOut.text(R.id.addToCart))
        soldOut.tap(R.id.addToCart)
        assertFalse(6 in cart())
    }

    /** In a grid (a banner's products) "+" keeps the same limits, the cards show the stored cart, the label opens the cart. */
    @Test
    fun gridCartLinesKeepTheLimitsAndOpenTheCart() {
        start()
        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        var grid = grid<BannerProductsFragment>()
        for (id in listOf(2, 5)) {
            grid.card(id).tap(R.id.addToCart)
            repeat(8) { grid.card(id).tap(R.id.btnIncrease) }
        }
        val expected = mapOf(2 to info(2)["order_limit"] as Int, 5 to stock(5))
        assertEquals(expected, cart())
        val total = (info(2)["price_after"] as String).toDouble() * expected[2]!! +
            (info(5)["price_before"] as String).toDouble() * expected[5]!!
        assertEquals(money(R.string.cartTotal, total), (view(R.id.cartTotalTV) as TextView).text)

        // Opened again, the cards show the stored quantities with "-" (and "remove" only at 1).
        back()
        home()
        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        grid = grid<BannerProductsFragment>()
        assertEquals(expected[2].toString().padStart(2, '0'), grid.card(2).text(R.id.txtQuantity))
        assertFalse(grid.card(2).shown(R.id.btnRemove))
        grid.card(5).tap(R.id.btnDecrease)
        repeat(expected[2]!! - 1) { grid.card(2).tap(R.id.btnDecrease) }
        grid.card(2).tap(R.id.btnRemove)
        assertEquals(mapOf(5 to expected[5]!! - 1), cart())
        view(R.id.cartTotalTV).tap()
        screen<CartFragment>()
    }

    /** The other lists (see all, search results, a category's products, favourites) keep their cart lines the same way. */
    @Test
    fun cartLinesFromTheOtherLists() {
        val user = start()!!
        fun line(grid: RecyclerView, id: Int) {
            waitUntil { title(id) in grid.titles() }
            grid.card(id).tap(R.id.addToCart)
            grid.card(id).tap(R.id.btnIncrease)
            assertEquals(mapOf(id to 2), cart())
            val price = (info(id)["price_after"] as String).ifEmpty { info(id)["price_before"] as String }.toDouble()
            assertEquals(price * 2, Constant.loadCart(main).cart_total, 1e-9)
            main.currentScreen()!!.requireView().findViewById<TextView>(R.id.cartTotalTV)
                ?.let { assertEquals(money(R.string.cartTotal, price * 2), it.text.toString()) }
            grid.card(id).tap(R.id.btnDecrease)
            grid.card(id).tap(R.id.btnRemove)
            assertEquals(emptyMap<Int, Int>(), cart())
        }
        view(R.id.allNew).tap()
        line(grid<ProductsFragment>(R.id.productsRV), 12)
        back()
        home()
        (view(R.id.edSearch) as TextView).text = title(11)
        view(R.id.imgSearch).tap()
        line(grid<SearchFragment>(R.id.rvProducts), 11)
        back()
        home()
        rows(R.id.rcCategories).cards()[0].tap()
        val categoryGrid = grid<CategoryProductsFragment>(R.id.rvProducts)
        // The subcategories' answer starts the list over with the first one's products.
        waitUntil { rows(R.id.rvSubCategories).adapter!!.itemCount > 0 }
        line(categoryGrid, 1)
        rows(R.id.rvProducts).card(1).tap(R.id.favBtn)
        waitUntil { 1 in favourites(user) }
        view(R.id.goToFavourites).tap()
        line(grid<FavouritesFragment>(), 1)
    }

    /** A product shown in two home rows: removing it in one, then in the other, keeps it out of the cart. */
    @Test
    fun removingFromTheSecondRowOfTheSameProduct() {
        start()
        rows(R.id.rcOffers).card(8).tap()
        details(8).requireView().tap(R.id.addToCart)
        details(8).requireView().tap(R.id.continueShoppingBtn)
        home()
        assertEquals("01", rows(R.id.rcNewProducts).card(8).text(R.id.txtQuantity))
        assertEquals("01", rows(R.id.rcOffers).card(8).text(R.id.txtQuantity))
        rows(R.id.rcNewProducts).card(8).tap(R.id.btnRemove)
        rows(R.id.rcOffers).card(8).tap(R.id.btnRemove)
        assertEquals(emptyMap<Int, Int>(), cart())
        assertEquals(money(R.string.minimumOrder, 5.0), (view(R.id.cartTotalTV) as TextView).text)
    }

    // ------------------------------------------------------------------ favourites (A14)

    /** The heart adds a favourite on the server, the favourites list shows it, and its heart removes it. */
    @Test
    fun heartAddsAndRemovesFavourites() {
        val user = start()!!
        val row = rows(R.id.rcNewProducts)
        assertTrue(row.card(12).shown(R.id.favBtn))
        row.card(12).tap(R.id.favBtn)
        waitUntil { 12 in favourites(user) && filled(row.card(12)) }

        drawer(R.string.favourites)
        val list = grid<FavouritesFragment>()
        waitUntil { list.adapter!!.itemCount == 1 }
        assertTrue(filled(list.card(12)))
        list.card(12).tap(R.id.favBtn)
        waitUntil { 12 !in favourites(user) && !filled(list.card(12)) }
    }

    /** Guests see no hearts, in the home rows or in a grid, and no favourites entry. */
    @Test
    fun guestsHaveNoFavourites() {
        start(guest = true)
        val list = main.findViewById<ListView>(R.id.navigationLV)
        val titles = (0 until list.count).map { (list.adapter.getItem(it) as NavigationItem).title }
        assertFalse(main.getString(R.string.favourites) in titles)
        assertTrue(rows(R.id.rcNewProducts).cards().none { it.shown(R.id.favBtn) })
        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        val grid = grid<BannerProductsFragment>()
        waitUntil { grid.cards().size == 3 }
        assertTrue(grid.cards().none { it.shown(R.id.favBtn) })
    }

    /** With the session ended on the server, the favourites list shows its message and keeps the heart; home signs out. */
    @Test
    fun heartWithAnEndedSession() {
        val user = start()!!
        rows(R.id.rcNewProducts).card(12).tap(R.id.favBtn)
        waitUntil { 12 in favourites(user) }
        drawer(R.string.favourites)
        val list = grid<FavouritesFragment>()
        waitUntil { list.adapter!!.itemCount == 1 }
        synchronized(store) { store.logout(store.users.first { it.id == user.id }) }
        list.card(12).tap(R.id.favBtn)
        waitUntil { ShadowToast.getTextOfLatestToast() == "من فضلك سجل الدخول" }
        assertTrue(filled(list.card(12)))

        val other = start()!!
        synchronized(store) { store.logout(store.users.first { it.id == other.id }) }
        rows(R.id.rcNewProducts).card(11).tap(R.id.favBtn)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", Constant.getSharedPreferences(main).getString("token", null))
        assertTrue(main.isFinishing)
    }

    /** A heart follows only its own answer: not an earlier tap's, at once, nor does a later answer change an earlier card. */
    @Test
    fun heartFollowsOnlyItsOwnAnswer() {
        val user = start()!!
        fun check(a: Int, b: Int, rows: () -> RecyclerView) {
            waitUntil { title(b) in rows().titles() }
            rows().card(a).tap(R.id.favBtn)
            waitUntil { a in favourites(user) && filled(rows().card(a)) }
            rows().card(a).tap(R.id.favBtn)
            waitUntil { a !in favourites(user) && !filled(rows().card(a)) }
            // Before its answer (the main looper has not run), the card is unchanged. The list is
            // taken first: finding a grid's screen waits, and the wait runs the looper.
            val list = rows()
            list.card(b).findViewById<View>(R.id.favBtn).performClick()
            assertFalse(filled(list.card(b)))
            waitUntil { b in favourites(user) && filled(rows().card(b)) }
            assertFalse(filled(rows().card(a)))
        }
        check(12, 11) { rows(R.id.rcNewProducts) }
        view(R.id.allNew).tap()
        check(12, 10) { grid<ProductsFragment>(R.id.productsRV) }
    }

    /** A product-list banner tapped again opens one list, from the answer to that tap. */
    @Test
    fun productListBannerTappedAgainOpensOneList() {
        start()
        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        grid<BannerProductsFragment>()
        back()
        home()
        val answers = ViewModelProvider(screen<HomeFragment>())[HomeViewModel::class.java].dataNotificationProducts
        val first = answers.value
        tapBanner(view(R.id.imgSecondBanner) as SliderView)
        waitUntil { answers.value !== first }
        assertEquals(listOf(2, 5, 7).map { title(it) }, grid<BannerProductsFragment>().titles())
        back()
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        assertTrue(main.currentScreen() is HomeFragment)
    }

    /** A new search shows its results on the cards of the last one: a sold-out card adds nothing. */
    @Test
    fun soldOutCardOfANewSearchAddsNothing() {
        start()
        (view(R.id.edSearch) as TextView).text = title(11).substringBefore(' ')
        view(R.id.imgSearch).tap()
        val grid = grid<SearchFragment>(R.id.rvProducts)
        waitUntil { title(11) in grid.titles() }
        (view(R.id.edSearch) as TextView).text = title(6).substringBefore(' ')
        view(R.id.imgSearch).tap()
        waitUntil { title(6) in grid.titles() }
        grid.card(6).tap(R.id.addToCart)
        assertEquals(emptyMap<Int, Int>(), cart())
    }
}
