/*
 * Robolectric tests that drive MainActivity's address and profile screens against the backend
 * shared by the whole run, checking both what the screens show and what the backend's store holds
 * afterwards. Each test calls signIn, which registers a user and fills the preferences, then
 * launchMain, then works on whatever fragment sits in frame_container through the helpers below.
 * Helpers that tap idle the main looper only, so answers from the server are awaited with
 * waitUntil. The store is read under synchronized(store), and the backend getter is touched in
 * @Before before any activity starts.
 */
package com.zaltetec.kakaw.jobs

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.zaltetec.kakaw.R
import com.zaltetec.kakaw.TestBackend
import com.zaltetec.kakaw.TestUser
import com.zaltetec.kakaw.currentScreen
import com.zaltetec.kakaw.launchMain
import com.zaltetec.kakaw.model.navigation.NavigationItem
import com.zaltetec.kakaw.signIn
import com.zaltetec.kakaw.ui.activity.MainActivity
import com.zaltetec.kakaw.ui.fragment.address.AddressesFragment
import com.zaltetec.kakaw.ui.fragment.address.CreateAddressFragment
import com.zaltetec.kakaw.ui.fragment.address.EditAddressFragment
import com.zaltetec.kakaw.ui.fragment.main.HomeFragment
import com.zaltetec.kakaw.ui.fragment.main.ProfileFragment
import com.zaltetec.kakaw.ui.viewmodel.AddressViewModel
import com.zaltetec.kakaw.waitUntil
import java.io.FileNotFoundException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Addresses (list, default, add, edit) and the profile (name, picture, guests). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Every read goes through the TestBackend.backend getter, so it also clears the cached
     * AndroidViewModelFactory each time.
     */
    private val store get() = TestBackend.backend.store

    @Before
    fun startBackend() {
        // The first access starts the server lazily and sets the URL properties before any
        // activity builds its requests; later accesses only reset the factory for this test's
        // Application.
        TestBackend.backend
    }


    /**
     * Runs only what is already queued on the main looper; it does not wait for HTTP answers.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the drawer entry titled [title] and returns the screen it opens. */
    private fun MainActivity.open(title: Int): androidx.fragment.app.Fragment? {
        val list = findViewById<ListView>(R.id.navigationLV)
        // Matches the drawer entry by its localized title; first throws if no entry has that
        // title.
        val i = (0 until list.adapter.count).first { (list.adapter.getItem(it) as NavigationItem).title == getString(title) }
        // A null view is enough for the list's item listener; idle then lets the fragment
        // transaction it starts complete.
        list.performItemClick(null, i, i.toLong())
        idle()
        return currentScreen()
    }

    /**
     * Searches only the current fragment's view, so views of MainActivity's own layout such as
     * pageTitleTV are read with main.findViewById instead.
     */
    private fun MainActivity.view(id: Int): View = currentScreen()!!.requireView().findViewById(id)
    private fun MainActivity.text(id: Int) = (view(id) as TextView).text.toString()
    private fun MainActivity.type(id: Int, value: String) = (view(id) as EditText).setText(value)
    /**
     * Null means the field carries no error, which the asserts below read as accepted.
     */
    private fun MainActivity.error(id: Int) = (view(id) as EditText).error?.toString()
    private fun MainActivity.tap(id: Int) {
        // Idling after the click lets fragment changes, toasts and dialogs that the click posts
        // take effect before the caller asserts.
        view(id).performClick()
        idle()
    }

    /** The rows a RecyclerView shows after a layout pass. */
    private fun rows(rv: RecyclerView, count: Int): List<View> {
        // The adapter is filled only after the server answers, so the count is awaited first.
        waitUntil { rv.adapter?.itemCount == count }
        rv.measure(0, 0)
        // A 5000 px high layout gives a holder to every row the tests use (at most 8); a row left
        // off screen would have no holder and the !! below would fail.
        rv.layout(0, 0, 1080, 5000)
        return (0 until count).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun Spinner.choose(label: String) {
        // Spinner entries come from the server, so the label is awaited before it is looked up.
        waitUntil { adapter != null && (0 until adapter.count).any { adapter.getItem(it) == label } }
        setSelection((0 until adapter.count).first { adapter.getItem(it) == label })
        // Idling delivers the selection to the spinner's listener.
        idle()
    }

    /** A fixture: an address saved on the server as the app's add form would send it. */
    private fun addAddress(user: TestUser, regionId: Int, type: String): Int {
        // Region given with city_id 0; default is false, so the address signIn added stays the
        // default.
        val body = com.google.gson.Gson().toJson(mapOf("id" to 0, "title" to "", "city_id" to 0, "region_id" to regionId,
            "street" to "12", "strName" to "12", "block" to "4", "avenue" to "1", "building" to "30", "flat" to "8",
            "floor" to "3", "type" to type, "mobile" to "99887766", "notes" to "bell", "lat" to "", "default" to false))
        val request = okhttp3.Request.Builder().url(TestBackend.backend.baseUrl + "address/add")
            .header("Authorization", user.token).post(body.toRequestBody("application/json".toMediaType())).build()
        // Sent synchronously; the answer is closed unread, and the new id is taken from the store
        // instead.
        okhttp3.OkHttpClient().newCall(request).execute().close()
        // The user's last address in the store is the one this call just added.
        return synchronized(store) { store.addresses.last { it.userId == user.id }.id }
    }

    /**
     * Throws when the backend has no user with this id.
     */
    private fun serverUser(user: TestUser) = synchronized(store) { store.users.first { it.id == user.id } }

    /** A22: the list from the server; the default chosen returns to Profile or Home, whichever opened it. */
    @Test
    fun addressesChooseTheDefaultAndGoBack() {
        val user = signIn("Addr Owner")
        // Region 3 with type "2"; signIn's default address in region 1 stays first in the list.
        val second = addAddress(user, 3, "2")
        val main = launchMain()

        assertTrue(main.open(R.string.nav_profile) is ProfileFragment)
        // The profile row shows the default address's region and block, here those of signIn's
        // address (block "2").
        waitUntil { main.text(R.id.userAddressTV) == "شرق, 2" }
        main.tap(R.id.addressLayout)
        assertTrue(main.currentScreen() is AddressesFragment)
        val list = rows(main.view(R.id.addressesRV) as RecyclerView, 2)
        assertEquals(listOf("شرق", "السالمية"), list.map { it.findViewById<TextView>(R.id.titleAddress).text.toString() })
        assertEquals(main.getString(R.string.block) + ": 4", list[1].findViewById<TextView>(R.id.addressBlockTV).text.toString())
        // Only the first row, signIn's default, starts checked.
        assertEquals(listOf(true, false), list.map { it.findViewById<CheckBox>(R.id.defaultAddressCB).isChecked })

        // Checking the second row's box selects it; nothing is sent until chooseDefaultTV is
        // tapped.
        list[1].findViewById<CheckBox>(R.id.defaultAddressCB).performClick()
        main.tap(R.id.chooseDefaultTV)
        waitUntil { main.currentScreen() is ProfileFragment }
        assertEquals(main.getString(R.string.choosen_successfully), ShadowToast.getTextOfLatestToast())
        // Choosing the default updates the user on the server without touching its name.
        assertEquals(second, serverUser(user).defaultAddressId)
        assertEquals("Addr Owner", serverUser(user).name)
        waitUntil { main.text(R.id.userAddressTV) == "السالمية, 4" }

        // Opened from the drawer, the same choice lands on Home.
        main.open(R.string.addresses)
        // Row 0 is signIn's address, chosen back as the default from the drawer's list.
        rows(main.view(R.id.addressesRV) as RecyclerView, 2)[0].findViewById<CheckBox>(R.id.defaultAddressCB).performClick()
        main.tap(R.id.chooseDefaultTV)
        waitUntil { main.currentScreen() is HomeFragment && serverUser(user).defaultAddressId == store.addresses.first { it.userId == user.id }.id }
    }

    /** A22/A23 errors: with no address Home opens the list, where nothing can be chosen; the add form refuses what is missing. */
    @Test
    fun addressFormsRefuseMissingFields() {
        // Without an address, launching lands on AddressesFragment instead of Home.
        val user = signIn("No Address", withAddress = false)
        val main = launchMain()
        waitUntil { main.currentScreen() is AddressesFragment }
        // With an empty list, choose only shows the toast.
        main.tap(R.id.chooseDefaultTV)
        assertEquals(main.getString(R.string.must_select_default_address), ShadowToast.getTextOfLatestToast())

        main.tap(R.id.createAddressTV)
        assertTrue(main.currentScreen() is CreateAddressFragment)
        main.tap(R.id.saveBtn)
        // Both city and region toasts are shown on one save: the city one earlier, the region one
        // last.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.please_select_city)))
        assertEquals(main.getString(R.string.please_select_region), ShadowToast.getTextOfLatestToast())
        val required = main.getString(R.string.required_field)
        // House is the form's starting type, so block, street and house are the required fields.
        assertEquals(listOf(required, required, required), listOf(R.id.blockET, R.id.streetET, R.id.houseET).map { main.error(it) })

        // A city alone still lacks its region; work needs building and floor, a flat also its number.
        (main.view(R.id.spCity) as Spinner).choose("حولي")
        main.tap(R.id.addressTypeWork)
        val toasts = ShadowToast.shownToastCount()
        main.tap(R.id.saveBtn)
        // With a city chosen, exactly one toast follows the save: the region one.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(main.getString(R.string.please_select_region), ShadowToast.getTextOfLatestToast())
        // For work the flat number is not required, so its field stays unmarked.
        assertEquals(listOf(required, required, null), listOf(R.id.buildingNumberET, R.id.floorET, R.id.homeApartmentNumET).map { main.error(it) })
        main.tap(R.id.addressTypeFlat)
        main.tap(R.id.saveBtn)
        assertEquals(required, main.error(R.id.homeApartmentNumET))
        // None of the refused saves reached the server.
        assertTrue(synchronized(store) { store.addresses.none { it.userId == user.id } })
    }

    /** A23: cities and regions from the server; a flat saved with every field, then the list shows it. */
    @Test
    fun addAnAddress() {
        val user = signIn("New Address")
        val main = launchMain()
        main.open(R.string.addresses)
        main.tap(R.id.createAddressTV)
        val city = main.view(R.id.spCity) as Spinner
        city.choose("حولي")
        // Index 0 of each spinner adapter is skipped, so only the server's entries are compared.
        assertEquals(listOf("العاصمة", "حولي"), (1 until city.adapter.count).map { city.adapter.getItem(it) })
        val region = main.view(R.id.spRegion) as Spinner
        region.choose("الجابرية")
        assertEquals(listOf("السالمية", "الجابرية"), (1 until region.adapter.count).map { region.adapter.getItem(it) })
        main.tap(R.id.addressTypeFlat)
        // The flat type hides the house field and asks for building, floor and flat number
        // instead.
        assertEquals(View.GONE, main.view(R.id.houseET).visibility)
        mapOf(R.id.blockET to "6", R.id.streetET to "Tunis", R.id.buildingNumberET to "21", R.id.floorET to "2",
            R.id.homeApartmentNumET to "5", R.id.phoneET to "55512345", R.id.addressNotesET to "gate").forEach { (id, v) -> main.type(id, v) }
        main.tap(R.id.saveBtn)

        waitUntil { main.currentScreen() is AddressesFragment }
        val saved = synchronized(store) { store.addresses.last { it.userId == user.id } }
        // City 2 and region 4 are the chosen entries' ids; the street is also saved as strName,
        // and a flat is saved with type "2".
        assertEquals(listOf(2, 4, "6", "Tunis", "Tunis", "21", "5", "2", "2", "55512345", "gate"),
            with(saved) { listOf(cityId, regionId, block, street, strName, building, flat, floor, type, mobile, notes) })
        // Two rows: signIn's address first, the new one second.
        val list = rows(main.view(R.id.addressesRV) as RecyclerView, 2)
        assertEquals("الجابرية", list[1].findViewById<TextView>(R.id.titleAddress).text.toString())
    }

    /** A24: the form filled from the address; a field error stops the save; the change is saved on the same address. */
    @Test
    fun editAnAddress() {
        val user = signIn("Edit Address")
        val id = addAddress(user, 3, "2")
        val main = launchMain()
        main.open(R.string.addresses)
        // Row 1 is the fixture; row 0 is signIn's address.
        rows(main.view(R.id.addressesRV) as RecyclerView, 2)[1].findViewById<View>(R.id.editAddress).performClick()
        idle()
        assertTrue(main.currentScreen() is EditAddressFragment)
        // The region spinner is selected only after its list loads, later than the city spinner.
        waitUntil { (main.view(R.id.spRegion) as Spinner).selectedItem == "السالمية" }
        assertEquals("حولي", (main.view(R.id.spCity) as Spinner).selectedItem)
        // The form shows the fixture's values, including avenue, flat and notes.
        assertEquals(listOf("12", "4", "1", "30", "8", "3", "99887766", "bell"),
            listOf(R.id.streetET, R.id.blockET, R.id.avenueET, R.id.buildingNumberET, R.id.homeApartmentNumET,
                R.id.floorET, R.id.phoneET, R.id.addressNotesET).map { main.text(it) })

        val fields = listOf(R.id.blockET, R.id.streetET, R.id.buildingNumberET, R.id.floorET, R.id.homeApartmentNumET)
        fields.forEach { main.type(it, "") }
        main.tap(R.id.saveBtn)
        assertTrue(fields.all { main.error(it) == main.getString(R.string.required_field) })
        // The floor is still "3" on the server, so the refused save sent nothing.
        assertEquals("3", synchronized(store) { store.addresses.first { it.id == id }.floor })

        fields.zip(listOf("4", "Baghdad", "30", "9", "8")).forEach { (field, value) -> main.type(field, value) }
        main.tap(R.id.saveBtn)
        waitUntil { main.currentScreen() is AddressesFragment }
        val saved = synchronized(store) { store.addresses.first { it.id == id } }
        // The change lands on the same id, keeping region 3 and type "2".
        assertEquals(listOf("9", "Baghdad", 3, "30", "2"), listOf(saved.floor, saved.street, saved.regionId, saved.building, saved.type))
    }

    /** A26: name, phone and picture shown; a new name saved, shown in the drawer, and kept when a default address is chosen afterwards. */
    @Test
    fun profileShowsAndRenames() {
        val user = signIn("Old Name")
        val main = launchMain()
        main.open(R.string.nav_profile)
        waitUntil { main.text(R.id.userNameET) == "Old Name" }
        assertEquals(user.phone, main.text(R.id.userPhoneTV))
        // The page title shows the user's name, and the drawer header below shows it too.
        assertEquals("Old Name", main.findViewById<TextView>(R.id.pageTitleTV).text.toString())
        assertEquals(View.VISIBLE, main.view(R.id.profileImageIV).visibility)
        assertEquals("Old Name", main.findViewById<TextView>(R.id.userNameTV).text.toString())

        // The edit icon is tapped before typing into the name field.
        main.tap(R.id.editProfileIV)
        main.type(R.id.userNameET, "New Name")
        main.tap(R.id.saveProfileTV)
        // Title and drawer are updated only after the server's answer, hence the waits.
        waitUntil { main.findViewById<TextView>(R.id.pageTitleTV).text.toString() == "New Name" }
        waitUntil { main.findViewById<TextView>(R.id.userNameTV).text.toString() == "New Name" }
        assertEquals(main.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast())
        assertEquals("New Name", serverUser(user).name)

        // Choosing a default address afterwards keeps the new name on the server.
        main.tap(R.id.addressLayout)
        // The list holds only signIn's address, which is already checked when chooseDefaultTV is
        // tapped.
        rows(main.view(R.id.addressesRV) as RecyclerView, 1)
        main.tap(R.id.chooseDefaultTV)
        waitUntil { main.currentScreen() is ProfileFragment }
        assertEquals("New Name", serverUser(user).name)
    }

    /** A26: a picture picked through the system picker is uploaded and shown in the profile and the drawer. */
    @Test
    @Config(shadows = [StreamOnlyResolver::class])
    fun profilePictureUploaded() {
        val user = signIn("Picture Owner")
        val main = launchMain()
        main.open(R.string.nav_profile)
        waitUntil { main.text(R.id.userNameET) == "Picture Owner" }
        main.tap(R.id.editProfileIV)
        // The name is emptied before the picture is picked; the assert after the upload finds the
        // old name still on the server.
        main.type(R.id.userNameET, "")
        main.tap(R.id.editImageIV)

        // The picker screen asks the system picker, which answers with an 800 by 600 photo.
        val pickerIntent = shadowOf(main).nextStartedActivity
        // The library's picker activity is built from the intent MainActivity started, and it
        // starts the system picker in turn.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pickerIntent).setup().get()
        val system = shadowOf(picker).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, system.action)
        val photo = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/external/images/1")
        // Makes the content uri readable as the JPEG bytes made above.
        shadowOf(main.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        // Each result is handed back by hand: first the system picker's answer to the library's
        // activity, then that activity's result to MainActivity.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
        // The preview shows the picker's copy, scaled to fit 512 by 512.
        assertEquals(listOf(512, 384), (main.view(R.id.profileImageIV) as ImageView).drawable.let { listOf(it.intrinsicWidth, it.intrinsicHeight) })
        main.tap(R.id.saveProfileTV)

        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.updated_successfully) }
        val avatar = serverUser(user).avatar!!
        // The store keys uploads by the last segment of the avatar URL.
        val upload = synchronized(store) { store.uploads.getValue(avatar.substringAfterLast('/')) }
        assertTrue(upload.filename.endsWith(".jpg"))
        assertEquals("Picture Owner", serverUser(user).name)
        // The drawer swaps the 48 px logo for the avatar, cropped to its 64 px picture.
        val drawer = main.findViewById<ImageView>(R.id.userImage)
        // The drawer image is set after the upload's answer, hence the wait.
        waitUntil { (drawer.drawable as? BitmapDrawable)?.bitmap?.width == 64 }
    }

    /**
     * Robolectric 4.18 decodes no image from a file descriptor on SDK 35, which ImageView.setImageURI
     * tries first for the picked file; without a descriptor it reads the file as a stream.
     */
    @Implements(ContentResolver::class)
    class StreamOnlyResolver : ShadowContentResolver() {
        @Implementation
        fun openAssetFileDescriptor(uri: Uri, mode: String): AssetFileDescriptor = throw FileNotFoundException(uri.toString())
    }

    /** A26: a guest sees no personal rows in the profile and no name in the drawer. */
    @Test
    fun guestSeesNoPersonalRows() {
        // No signIn, so the app runs as a guest.
        val main = launchMain()
        main.open(R.string.nav_profile)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE),
            listOf(R.id.editProfileIV, R.id.profileImageIV, R.id.nameLayout, R.id.phoneLayout, R.id.addressLayout).map { main.view(it).visibility })
        // The drawer header shows the app name where a signed-in user's name would be.
        assertEquals(main.getString(R.string.app_name), main.findViewById<TextView>(R.id.userNameTV).text.toString())
    }

    /** A23/A24: a save refused once (the session had ended on the server), then retried: only the retry's answer is handled. */
    @Test
    fun addressSavesRetriedAfterARefusal() {
        val user = signIn("Retry Address")
        addAddress(user, 3, "2")
        val main = launchMain()
        // The server token is kept so it can be restored after each logout.
        val token = serverUser(user).token
        fun refusedThenSaved() {
            // Logout ends the session on the server, so the next save is refused.
            synchronized(store) { store.logout(serverUser(user)) }
            val toasts = ShadowToast.shownToastCount()
            main.tap(R.id.saveBtn)
            waitUntil { ShadowToast.shownToastCount() == toasts + 1 }
            // The refused save shows the server's message as a toast.
            assertEquals("من فضلك سجل الدخول", ShadowToast.getTextOfLatestToast())
            // Restores the old token, so the token the app stored is accepted again.
            synchronized(store) { serverUser(user).token = token }
            main.tap(R.id.saveBtn)
            // Right after the retry no second toast has appeared: the refusal's earlier answer is
            // not handed to the retry's observer.
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            waitUntil { main.currentScreen() is AddressesFragment }
        }
        main.open(R.string.addresses)
        main.tap(R.id.createAddressTV)
        (main.view(R.id.spCity) as Spinner).choose("حولي")
        (main.view(R.id.spRegion) as Spinner).choose("الجابرية")
        listOf(R.id.blockET to "6", R.id.streetET to "Tunis", R.id.houseET to "3").forEach { (field, value) -> main.type(field, value) }
        refusedThenSaved()
        // Three rows: signIn's, the fixture at index 1, and the address just added.
        rows(main.view(R.id.addressesRV) as RecyclerView, 3)[1].findViewById<View>(R.id.editAddress).performClick()
        idle()
        waitUntil { (main.view(R.id.spRegion) as Spinner).selectedItem == "السالمية" }
        main.type(R.id.floorET, "5")
        refusedThenSaved()
        // signIn's address and the new house keep an empty floor; only the edited fixture has "5".
        assertEquals(listOf("", "5", ""), synchronized(store) { store.addresses.filter { it.userId == user.id }.map { it.floor } })
    }

    /** Runs [block] while the server drops every request to [path] unanswered, as a lost connection does. */
    private fun dropped(path: String, block: () -> Unit) {
        val server = TestBackend.backend.server
        // The handler closes the exchange without any response, so the app's call fails with
        // IOException.
        server.createContext("/api/$path") { it.close() }
        try {
            block()
        } finally {
            // Removed even if block fails, since every test in the run shares this server.
            server.removeContext("/api/$path")
        }
    }

    /** A23: without a connection the add form stays open: no city to choose, and a save says why it failed. */
    @Test
    fun addressFormWithoutAConnection() {
        signIn("Offline")
        val main = launchMain()
        main.open(R.string.addresses)
        dropped("v3/cities") {
            main.tap(R.id.createAddressTV)
            val form = main.currentScreen() as CreateAddressFragment
            // The value is the failure answer posted for the dropped request; no cities arrive.
            waitUntil { ViewModelProvider(form)[AddressViewModel::class.java].dataCities.value != null }
        }
        // After the failed load the city spinner gets no adapter.
        assertEquals(null, (main.view(R.id.spCity) as Spinner).adapter)
        // Going back and reopening the form loads the cities again, now with the connection
        // restored.
        main.onBackPressed()
        idle()
        main.tap(R.id.createAddressTV)
        (main.view(R.id.spCity) as Spinner).choose("حولي")
        (main.view(R.id.spRegion) as Spinner).choose("الجابرية")
        listOf(R.id.blockET to "6", R.id.streetET to "Tunis", R.id.houseET to "3").forEach { (field, value) -> main.type(field, value) }
        val toasts = ShadowToast.shownToastCount()
        dropped("address/add") {
            main.tap(R.id.saveBtn)
            // Exactly one toast reports the failed save.
            waitUntil { ShadowToast.shownToastCount() == toasts + 1 }
        }
        // The form stays open after the failed save.
        assertTrue(main.currentScreen() is CreateAddressFragment)
    }

    /** A26: a second save shows only its own answer, once; a failed picture upload still closes the loading dialog. */
    @Test
    @Config(shadows = [StreamOnlyResolver::class])
    fun profileSaveFollowsOnlyItsOwnAnswer() {
        val user = signIn("First Name")
        val main = launchMain()
        main.open(R.string.nav_profile)
        waitUntil { main.text(R.id.userNameET) == "First Name" }
        fun rename(name: String) {
            main.tap(R.id.editProfileIV)
            main.type(R.id.userNameET, name)
            main.tap(R.id.saveProfileTV)
            waitUntil { main.findViewById<TextView>(R.id.pageTitleTV).text.toString() == name }
        }
        rename("Second Name")
        val toasts = ShadowToast.shownToastCount()
        rename("Third Name")
        // The second rename adds exactly one toast, not one per earlier save.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        // The session has ended on the server, so the upload is refused.
        synchronized(store) { store.logout(serverUser(user)) }
        main.tap(R.id.editProfileIV)
        // A small JPEG in the cache directory stands as the picked file.
        val photo = java.io.File(main.cacheDir, "photo.jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        (main.currentScreen() as ProfileFragment).onActivityResult(0, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        main.tap(R.id.saveProfileTV)
        // The latest dialog is the loading dialog shown by the save.
        val loading = ShadowDialog.getLatestDialog()!!
        // The dialog must close even though the upload was refused.
        waitUntil { !loading.isShowing }
    }

    /** A list longer than the screen scrolled down and back up keeps the server's default, which "choose" sends. */
    @Test
    fun scrolledListKeepsTheDefault() {
        val user = signIn("Many Addresses")
        // Seven fixtures plus signIn's address give eight rows.
        repeat(7) { addAddress(user, 3, "2") }
        val default = serverUser(user).defaultAddressId
        val main = launchMain()
        main.open(R.string.addresses)
        val list = main.view(R.id.addressesRV) as RecyclerView
        rows(list, 8)
        // Shrinking the list to 300 px leaves most rows off screen, so scrolling rebinds recycled
        // rows and their checkboxes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.scrollBy(0, 5000)
        list.scrollBy(0, -5000)
        main.tap(R.id.chooseDefaultTV)
        waitUntil { main.currentScreen() is HomeFragment }
        // The default sent by choose is still the one the server had before.
        assertEquals(default, serverUser(user).defaultAddressId)
    }
}
