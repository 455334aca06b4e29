package com.zaltetec.kakaw.jobs

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.smarteist.autoimageslider.SliderView
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.backend.Backend
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.AuthActivity
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.activity.SplashActivity
import com.zaltetec.kakaw.ui.fragment.address.AddressesFragment
import com.zaltetec.kakaw.ui.fragment.cart.CartFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoriesFragment
import com.zaltetec.kakaw.ui.fragment.categories.CategoryProductsFragment
import com.zaltetec.kakaw.ui.fragment.dialog.BannerDialogFragment
import com.zaltetec.kakaw.ui.fragment.main.FavouritesFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProductsFragment
import com.zaltetec.kakaw.ui.fragment.main.SearchFragment
import com.zaltetec.kakaw.ui.fragment.product.ProductDetailsFragment
import com.zaltetec.kakaw.ui.viewmodel.ProductsViewModel
import com.zaltetec.kakaw.util.Constant
import com.zaltetec.kakaw.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient

/** Items 1-5 of issue 11: home, "see all", categories, category products and search. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private lateinit var backend: Backend

    /** The seed's product titles in Arabic, by product id - 1. */
    private val titles = listOf(
        "شوكولاتة داكنة 70%", "لوح داكن بالبندق", "شوكولاتة بالحليب", "علبة هدايا بالحليب", "بسكويت بالشوكولاتة",
        "بسكويت بالزبدة", "كيك الشوكولاتة", "كب كيك (6 قطع)", "كاكاو ساخن", "قهوة موكا", "عصير برتقال", "عصير مانجو"
    )

    private fun t(vararg ids: Int) = ids.map { titles[it - 1] }

    /** From the app's HTTP log: its requests (the path after api/), and the calls not answered yet (by thread). */
    private val sent = ConcurrentLinkedQueue<String>()
    private val waiting = ConcurrentHashMap.newKeySet<Long>()
    private val httpLog = object : Handler() {
        override fun publish(record: LogRecord) {
            val line = record.message ?: return
            if (line.startsWith("--> POST ")) {
                sent += line.substringAfter("/api/")
                waiting += record.longThreadID
            } else if (line.startsWith("<-- ") && !line.startsWith("<-- END")) waiting -= record.longThreadID
        }
        override fun flush() {}
        override fun close() {}
    }

    /** Held here: a logger that nothing holds may be collected, and its handler with it. */
    private val okHttpLogger = Logger.getLogger(OkHttpClient::class.java.name)

    @Before
    fun startBackend() {
        backend = TestBackend.backend
        okHttpLogger.addHandler(httpLog)
    }

    @After
    fun stopLog() {
        okHttpLogger.removeHandler(httpLog)
    }

    // ------------------------------------------------------------------ helpers

    private fun MainActivity.screen(): Fragment = currentScreen()!!
    private fun MainActivity.title() = findViewById<TextView>(R.id.pageTitleTV).text.toString()
    private fun MainActivity.rv(id: Int) = screen().requireView().findViewById<RecyclerView>(id)
    private fun MainActivity.text(id: Int) = screen().requireView().text(id)

    /** Lays the list out on a phone-sized screen and returns the views of its items. */
    private fun RecyclerView.items(): List<View> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun RecyclerView.texts(id: Int = R.id.productNameTV) = items().map { it.text(id) }

    /** Waits until [actual] gives [expected], and fails showing what it gave otherwise. */
    private fun <T> waitFor(expected: T, actual: () -> T) {
        try {
            waitUntil { actual() == expected }
        } catch (e: AssertionError) {
            assertEquals(expected, actual())
        }
    }

    /** Waits until the list shows exactly these texts. */
    private fun RecyclerView.shows(expected: List<String>, id: Int = R.id.productNameTV) =
        waitFor(expected) { if (adapter == null) null else texts(id) }

    /** Scrolls the list to its end as a user does, and lets every request made come back. */
    private fun RecyclerView.scrollToEnd() {
        items()
        scrollBy(0, 100000)
        var polls = 0
        waitUntil { waiting.isEmpty() && ++polls > 3 }
    }

    private fun MainActivity.drawer(title: Int) {
        findViewById<View>(R.id.menuIV).performClick()
        val list = findViewById<ListView>(R.id.navigationLV)
        shadowOf(list).populateItems()
        shadowOf(list).clickFirstItemContainingText(getString(title))
    }

    private inline fun <reified F : Fragment> MainActivity.waitFor(): F {
        waitUntil { currentScreen() is F && screen().view != null }
        return screen() as F
    }

    private fun MainActivity.type(text: String) {
        val field = screen().requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
        field.requestFocus()
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Types [term] in Home's search field and sends it with the keyboard's search action. */
    private fun MainActivity.searchFromHome(term: String) {
        type(term)
        screen().requireView().findViewById<TextView>(R.id.edSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor<SearchFragment>()
    }

    /** Opens the shop (or takes [main]) and waits until Home shows its newest row. */
    private fun homeOf(main: MainActivity = launchMain()): MainActivity {
        main.waitFor<HomeFragment>()
        waitUntil { (main.rv(R.id.rcNewProducts).adapter?.itemCount ?: 0) > 0 }
        return main
    }

    /** A fixture: an address of the user on the server, in that region, default or not. */
    private fun addAddress(userId: Int, region: Int, default: Boolean) = synchronized(backend.store) {
        backend.store.saveAddress(backend.store.users.first { it.id == userId },
            mapOf("region_id" to "$region", "street" to "1", "block" to "1", "default" to "$default"), false, "ar")
    }

    private val app get() = RuntimeEnvironment.getApplication()

    // ------------------------------------------------------------------ home (A6)

    /** Home shows the three rows, both sliders, the category grid with "view all", the default address and the pop-up once. */
    @Test
    fun homeShowsTheShop() {
        signIn("Home Browser")
        val main = homeOf()
        val home = main.screen()
        main.rv(R.id.rcNewProducts).shows(t(12, 11, 10, 9, 8, 7))
        main.rv(R.id.rcOffers).shows(t(2, 4, 8))
        assertEquals(6, main.rv(R.id.rcMostOrderedProducts).adapter!!.itemCount)
        val slider = { id: Int -> home.requireView().findViewById<SliderView>(id).sliderAdapter!!.getCount() }
        assertEquals(listOf(2, 2), listOf(slider(R.id.imgFirstBanner), slider(R.id.imgSecondBanner)))
        main.rv(R.id.rcCategories).shows(listOf("شوكولاتة", "حلويات", "مشروبات", main.getString(R.string.view_all)), R.id.catName)
        waitFor(main.getString(R.string.deliverToDefault, "شرق")) { main.title() }
        assertEquals(Constant.replaceArabicDigits(main.getString(R.string.minimumOrder, 5.0, "دك")), main.text(R.id.cartTotalTV))

        // The pop-up is shown with its two banners, closed, and not shown again when Home comes back.
        val popUp = home.childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
        assertTrue(popUp.dialog!!.isShowing)
        assertEquals(2, popUp.requireView().findViewById<SliderView>(R.id.imgBanner).sliderAdapter!!.getCount())
        popUp.requireView().findViewById<View>(R.id.closeBtn).performClick()
        waitUntil { home.childFragmentManager.fragments.isEmpty() }
        main.drawer(R.string.nav_home)
        waitUntil { main.screen() !== home && main.screen().view != null }
        homeOf(main)
        main.rv(R.id.rcOffers).shows(t(2, 4, 8))
        assertTrue(main.screen().childFragmentManager.fragments.isEmpty())

        // The "view all" tile opens the categories.
        main.rv(R.id.rcCategories).items()[3].performClick()
        main.waitFor<CategoriesFragment>()
    }

    /** The default address decides the title and the minimum order; without one among several, or with none, the addresses open. */
    @Test
    fun homeTakesTheDefaultAddressOrAsksForOne() {
        val user = signIn("Several Addresses", withAddress = false)
        addAddress(user.id, 1, false)
        addAddress(user.id, 3, true)
        addAddress(user.id, 2, false)
        var main = homeOf()
        waitFor(main.getString(R.string.deliverToDefault, "السالمية")) { main.title() }
        assertEquals(Constant.replaceArabicDigits(main.getString(R.string.minimumOrder, 7.0, "دك")), main.text(R.id.cartTotalTV))

        val noDefault = signIn("No Default", withAddress = false)
        addAddress(noDefault.id, 1, false)
        addAddress(noDefault.id, 2, false)
        main = launchMain()
        main.waitFor<AddressesFragment>()

        signIn("No Address", withAddress = false)
        main = launchMain()
        main.waitFor<AddressesFragment>()
    }

    /** The cart label: the total (a tap opens the cart), the maximum weight outside Kuwait, and "sign in" for a guest. */
    @Test
    fun homeCartLabelTellsWhatTheCartNeeds() {
        // A guest: "sign in", and a tap leads to sign-in.
        var main = homeOf()
        assertEquals(main.getString(R.string.app_name), main.title())
        assertEquals(main.getString(R.string.signIn), main.text(R.id.cartTotalTV))
        main.screen().requireView().findViewById<View>(R.id.cartTotalTV).performClick()
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)

        // A user shipping abroad starts the app from its launcher: the settings give the maximum weight.
        signIn("Abroad")
        Constant.getSharedEditor(app).putInt("countryID", 4).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(shadowOf(splash).contentView as VideoView).onCompletionListener.onCompletion(null)
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val auth = Robolectric.buildActivity(AuthActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        main = homeOf(Robolectric.buildActivity(MainActivity::class.java, shadowOf(auth).nextStartedActivity).setup().get())
        waitFor(main.getString(R.string.shipToDefault, "شرق")) { main.title() }
        assertEquals(main.getString(R.string.maxOrderWeight, 20f), main.text(R.id.cartTotalTV))

        // With a product in the cart the label shows the total, and a tap opens the cart.
        main.rv(R.id.rcNewProducts).items()[0].findViewById<View>(R.id.addToCart).performClick()
        assertEquals(Constant.replaceArabicDigits(main.getString(R.string.cartTotal, 0.55, "دك")), main.text(R.id.cartTotalTV))
        main.screen().requireView().findViewById<View>(R.id.cartTotalTV).performClick()
        main.waitFor<CartFragment>()
    }

    // ------------------------------------------------------------------ see all (A7)

    /** "See all": offers and most ordered open as Home's rows begin; the newest, two a row, page to the end and stop there. */
    @Test
    fun seeAllListsPageToTheEnd() {
        signIn("See All")
        val main = homeOf()
        fun open(link: Int, title: Int): RecyclerView {
            main.screen().requireView().findViewById<View>(link).performClick()
            main.waitFor<ProductsFragment>()
            assertEquals(main.getString(title), main.title())
            return main.rv(R.id.productsRV)
        }
        for ((link, row, title) in listOf(
            Triple(R.id.allOffers, R.id.rcOffers, R.string.weekOffer),
            Triple(R.id.allMostOrdered, R.id.rcMostOrderedProducts, R.string.mostOrdered)
        )) {
            val expected = main.rv(row).texts()
            val grid = open(link, title)
            waitFor(expected) { grid.texts().take(expected.size) }
            main.onBackPressed()
            homeOf(main)
        }

        val grid = open(R.id.allNew, R.string.recentlyArrived)
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        waitFor(6) { grid.adapter!!.itemCount }
        grid.scrollToEnd()
        grid.shows(t(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1))
        // After the last page, reaching the end asks for nothing more.
        grid.scrollToEnd()
        val asked = sent.count { it == "products" }
        grid.scrollToEnd()
        grid.scrollToEnd()
        assertEquals(asked, sent.count { it == "products" })
        grid.shows(t(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1))
    }

    // ------------------------------------------------------------------ categories (A8) and category products (A9)

    /** The categories screen shows its banner and the grid; a tap opens that category's products. */
    @Test
    fun categoriesOpenACategory() {
        signIn("Categories")
        val main = homeOf()
        main.drawer(R.string.categories)
        main.waitFor<CategoriesFragment>()
        assertEquals(main.getString(R.string.categories), main.title())
        val grid = main.rv(R.id.rcDataCategories)
        grid.shows(listOf("شوكولاتة", "حلويات", "مشروبات"), R.id.catName)
        assertEquals(1, main.screen().requireView().findViewById<SliderView>(R.id.imgCategoriesBanner).sliderAdapter!!.getCount())
        grid.items()[1].performClick()
        main.waitFor<CategoryProductsFragment>()
        main.rv(R.id.rvSubCategories).shows(listOf("بسكويت", "كيك"), R.id.categoryName)
        main.rv(R.id.rvProducts).shows(t(5, 6))
    }

    /** Category products: the tabs with the chosen one marked, its subcategories with the first chosen, their products; a product opens. */
    @Test
    fun categoryProductsFollowTabsAndSubcategories() {
        signIn("Category Products")
        val main = homeOf()
        main.rv(R.id.rcCategories).items()[0].performClick()
        main.waitFor<CategoryProductsFragment>()
        val tabs = main.rv(R.id.rvCategories)
        val subs = main.rv(R.id.rvSubCategories)
        val products = main.rv(R.id.rvProducts)
        val marked = { tabs.items().map { it.findViewById<View>(R.id.isSelectedView).visibility == View.VISIBLE } }
        val primary = ContextCompat.getColor(main, R.color.colorPrimary)
        val chosen = { subs.items().map { it.findViewById<TextView>(R.id.categoryName).currentTextColor == primary } }
        tabs.shows(listOf("شوكولاتة", "حلويات", "مشروبات"), R.id.catNameTV)
        assertEquals(listOf(true, false, false), marked())
        subs.shows(listOf("شوكولاتة داكنة", "شوكولاتة بالحليب"), R.id.categoryName)
        products.shows(t(1, 2))
        assertEquals(listOf(true, false), chosen())

        subs.items()[1].performClick()
        products.shows(t(3, 4))
        assertEquals(listOf(false, true), chosen())

        tabs.items()[2].performClick()
        subs.shows(listOf("مشروبات ساخنة", "عصائر"), R.id.categoryName)
        products.shows(t(9, 10))
        assertEquals(listOf(false, false, true), marked())
        assertEquals(listOf(true, false), chosen())

        products.items()[1].performClick()
        val details = main.waitFor<ProductDetailsFragment>()
        waitFor(titles[9]) { main.text(R.id.productNameTV) }
        assertEquals(listOf("10", "3", "8"), listOf("productID", "catID", "subID").map { details.requireArguments().getString(it) })
    }

    // ------------------------------------------------------------------ search (A10)

    /** Typing shows suggestions that follow the text; choosing one opens that product and clears the field. */
    @Test
    fun searchSuggestsWhileTyping() {
        signIn("Quick Search")
        // The window is shown and has the focus, as on a phone, so the field can drop its list down.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        val main = try { homeOf() } finally { System.clearProperty("robolectric.areWindowsMarkedVisible") }
        main.screen().childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
            .requireView().findViewById<View>(R.id.closeBtn).performClick()
        Shadow.extract<ShadowViewRootImpl>(main.window.decorView.viewRootImpl).callWindowFocusChanged(true)
        val field = main.screen().requireView().findViewById<AutoCompleteTextView>(R.id.edSearch)
        val shown = { ShadowListPopupWindow.getLatestListPopupWindow()?.takeIf { field.isPopupShowing }?.listView }
        val suggestions = {
            shown()?.let { list -> (0 until list.adapter.count).map { list.adapter.getView(it, null, list).run { text(R.id.productNameTV) to text(R.id.productPriceTV) } } }
        }
        main.type("شو")
        waitFor(t(1, 3, 5, 7)) { suggestions()?.map { it.first } }
        main.type("كيك")
        waitFor(listOf(titles[6] to "4.000 دك", titles[7] to "1.800 دك")) { suggestions() }
        val list = shown()!!
        shadowOf(list).populateItems()
        list.performItemClick(list.getChildAt(1), 1, list.adapter.getItemId(1))
        main.waitFor<ProductDetailsFragment>()
        waitFor(titles[7]) { main.text(R.id.productNameTV) }
        assertEquals("", field.text.toString())
    }

    /** The search action lists the results paged; a new search in the results replaces them. */
    @Test
    fun searchListsTheResultsPaged() {
        signIn("Full Search")
        val main = homeOf()
        main.searchFromHome("o")
        assertEquals("o", main.title())
        val grid = main.rv(R.id.rvProducts)
        waitFor(6) { grid.adapter!!.itemCount }
        grid.scrollToEnd()
        grid.shows(t(1, 3, 4, 5, 7, 9, 10, 11, 12))

        main.type("كيك")
        main.screen().requireView().findViewById<View>(R.id.imgSearch).performClick()
        assertEquals("كيك", main.title())
        grid.shows(t(7, 8))
    }

    /** An empty search field shows the fill-the-field message on Home, Categories, Category products and Search; Back from that search returns to the category. */
    @Test
    fun emptySearchAsksToFillTheField() {
        signIn("Empty Search")
        val main = homeOf()
        fun searchEmpty(screen: Fragment) {
            main.type("")
            screen.requireView().findViewById<View>(R.id.imgSearch).performClick()
            assertEquals(app.getString(R.string.fill_search_field), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
            assertTrue(main.screen() === screen)
        }
        searchEmpty(main.screen())
        main.drawer(R.string.categories)
        searchEmpty(main.waitFor<CategoriesFragment>())
        main.rv(R.id.rcDataCategories).apply { shows(listOf("شوكولاتة", "حلويات", "مشروبات"), R.id.catName) }.items()[2].performClick()
        searchEmpty(main.waitFor<CategoryProductsFragment>())
        main.type("كيك")
        main.screen().requireView().findViewById<View>(R.id.imgSearch).performClick()
        searchEmpty(main.waitFor<SearchFragment>())
        main.onBackPressed()
        main.waitFor<CategoryProductsFragment>()
        assertTrue(main.supportFragmentManager.fragments.none { it is SearchFragment })
    }

    // ------------------------------------------------------------------ issue 24

    /** Back from a product shows "see all" as it was, and paging goes on from there. */
    @Test
    fun seeAllKeepsItsListAfterBack() {
        signIn("See All Back")
        val main = homeOf()
        main.screen().requireView().findViewById<View>(R.id.allNew).performClick()
        main.waitFor<ProductsFragment>()
        // The first page; the second may follow at once, as the first fits on the screen.
        waitFor(t(12, 11, 10, 9, 8, 7)) { main.rv(R.id.productsRV).texts().take(6) }
        main.rv(R.id.productsRV).items()[0].performClick()
        main.waitFor<ProductDetailsFragment>()
        main.onBackPressed()
        main.waitFor<ProductsFragment>()
        val grid = main.rv(R.id.productsRV)
        grid.scrollToEnd()
        grid.shows(t(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1))
    }

    /** Back from a product shows the results of the last search, under its term, and pages on with that term. */
    @Test
    fun searchKeepsItsResultsAfterBack() {
        signIn("Search Back")
        val main = homeOf()
        main.searchFromHome("o")
        waitFor(6) { main.rv(R.id.rvProducts).adapter!!.itemCount }
        main.type("كيك")
        main.screen().requireView().findViewById<View>(R.id.imgSearch).performClick()
        main.rv(R.id.rvProducts).shows(t(7, 8))
        main.rv(R.id.rvProducts).items()[1].performClick()
        main.waitFor<ProductDetailsFragment>()
        main.onBackPressed()
        main.waitFor<SearchFragment>()
        assertEquals("كيك", main.title())
        val grid = main.rv(R.id.rvProducts)
        grid.scrollToEnd()
        grid.shows(t(7, 8))
    }

    /** A new search empties the grid at once: scrolling it before the results come binds none of the old ones. */
    @Test
    fun newSearchEmptiesTheGridAtOnce() {
        signIn("Search Scroll")
        val main = homeOf()
        main.searchFromHome("o")
        val grid = main.rv(R.id.rvProducts)
        waitFor(6) { grid.adapter!!.itemCount }
        // A short grid, so that the lower rows are not laid out yet.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 200)
        main.type("كيك")
        main.screen().requireView().findViewById<View>(R.id.imgSearch).performClick()
        grid.scrollBy(0, 2000)
        grid.shows(t(7, 8))
    }

    /** Back to a category's products (a subcategory's, as Back from its search opens) shows its list once. */
    @Test
    fun categoryProductsShowTheirListOnceAfterBack() {
        signIn("Category Back")
        val main = homeOf()
        main.rv(R.id.rcCategories).items()[2].performClick()
        main.waitFor<CategoryProductsFragment>()
        main.rv(R.id.rvProducts).shows(t(9, 10))
        main.type("كيك")
        main.screen().requireView().findViewById<View>(R.id.imgSearch).performClick()
        main.waitFor<SearchFragment>()
        main.onBackPressed()
        main.waitFor<CategoryProductsFragment>()
        main.rv(R.id.rvProducts).shows(t(9, 10))
        val answer = ViewModelProvider(main.screen())[ProductsViewModel::class.java].dataProducts
        val before = answer.value
        main.screen().requireView().findViewById<View>(R.id.goToFavourites).performClick()
        main.waitFor<FavouritesFragment>()
        main.onBackPressed()
        main.waitFor<CategoryProductsFragment>()
        // The list is asked for again; once its answer is in, the list shows it once.
        waitUntil { answer.value !== before }
        main.rv(R.id.rvProducts).shows(t(9, 10))
    }

    /** The pop-up shown while the screen turns comes back, once, with its banners. */
    @Test
    fun popUpComesBackAfterTurning() {
        signIn("Turning Home")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        homeOf(controller.get()).screen().childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
        controller.recreate()
        val popUp = homeOf(controller.get()).screen().childFragmentManager.fragments.filterIsInstance<BannerDialogFragment>().single()
        assertTrue(popUp.dialog!!.isShowing)
        assertEquals(2, popUp.requireView().findViewById<SliderView>(R.id.imgBanner).sliderAdapter!!.getCount())
    }
}
