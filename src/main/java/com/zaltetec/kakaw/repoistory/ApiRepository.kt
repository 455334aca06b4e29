/*
 * Exposes the app's remote endpoints as suspend functions that pass their arguments straight to a
 * method on the shared RetrofitInstance.api, or on RetrofitInstance.paymentApi for the payment
 * gateway, and hand back the Retrofit Response unchanged. Most calls take the same leading
 * language, token and country ID arguments, so a caller needs all three before reaching anything
 * past the city and registration calls. The repository keeps no state; the shared clients live in
 * RetrofitInstance, and each method unwraps them with !!, so they must be set before any call.
 * Callers read the success flag, body and error body from the returned Response.
 */
package com.zaltetec.kakaw.repoistory

import com.zaltetec.kakaw.model.about.About
import com.zaltetec.kakaw.model.auth.Activation
import com.zaltetec.kakaw.model.auth.Login
import com.zaltetec.kakaw.model.cart.CheckoutResponse
import com.zaltetec.kakaw.model.cart.DeliveryType
import com.zaltetec.kakaw.model.cart.PaymentMethod
import com.zaltetec.kakaw.model.cart.PromoCode
import com.zaltetec.kakaw.model.cart.WorkingTime
import com.zaltetec.kakaw.model.category.CategoryResponse
import com.zaltetec.kakaw.model.category.Count
import com.zaltetec.kakaw.model.city.City
import com.zaltetec.kakaw.model.city.Country
import com.zaltetec.kakaw.model.general.FullGeneral
import com.zaltetec.kakaw.model.general.General
import com.zaltetec.kakaw.model.general.PaginationResponse
import com.zaltetec.kakaw.model.home.HomeData
import com.zaltetec.kakaw.model.notification.NotificationResponse
import com.zaltetec.kakaw.model.onlinePayment.GatewayResponse
import com.zaltetec.kakaw.model.order.Order
import com.zaltetec.kakaw.model.order.OrderDetails
import com.zaltetec.kakaw.model.product.Product
import com.zaltetec.kakaw.model.product.ProductDetails
import com.zaltetec.kakaw.model.profile.Address
import com.zaltetec.kakaw.model.profile.AddressResponse
import com.zaltetec.kakaw.model.profile.Profile
import com.zaltetec.kakaw.model.profile.UpdateProfile
import com.zaltetec.kakaw.model.settings.Setting
import com.zaltetec.kakaw.network.RetrofitInstance
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Has no fields, so any number of instances reach the same RetrofitInstance clients. Each method
 * is a single expression with no retry, caching, catching or mapping. A null client therefore
 * surfaces as a NullPointerException at the call site, and any exception from the API call reaches
 * the caller unchanged.
 */
class ApiRepository {

//// setting
    // the token comes first here, the API call takes the language first
    suspend fun getSetting(token: String, lang: String, countryID: Int): Response<FullGeneral<Setting>> =
        RetrofitInstance.api!!.getSetting(lang, token, countryID)
//// setting
//// fetch cities and countries
    suspend fun getCitiesWithoutToken(lang: String, countryID: Int): Response<FullGeneral<List<City>>> =
        RetrofitInstance.api!!.getCites(lang, countryID)

    /**
     * Like getCitiesWithoutToken, this sends no token, so it can be called before the user has logged in.
     */
    suspend fun getFarRegions(lang: String, countryID: Int): Response<FullGeneral<List<City>>> =
        RetrofitInstance.api!!.getFarRegions(lang, countryID)
//// fetch cities and countries
//// 1- authentication
    suspend fun register(
        lang: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<Login>> = RetrofitInstance.api!!.register(lang, countryID, params)

    /**
     * Takes a token, unlike register, so the caller must already hold one when activating; the
     * Activation object is forwarded as the request argument without changes.
     */
    suspend fun activate(
        lang: String,
        token: String,
        countryID: Int,
        activation: Activation
    ): Response<General> = RetrofitInstance.api!!.activateAccount(lang, token, countryID, activation)

    /**
     * Returns only the General envelope, so the caller learns whether the resend worked but gets
     * no data back.
     */
    suspend fun resendActivation(lang: String, token: String, countryID: Int): Response<General> =
        RetrofitInstance.api!!.resendActivation(lang, token, countryID)

    /**
     * Unlike getCitiesWithoutToken, this endpoint takes a token and returns Country items in an ArrayList
     * rather than City items.
     */
    suspend fun getCountries(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<ArrayList<Country>>> =
        RetrofitInstance.api!!.getCountries(lang, token, countryID)

    /**
     * Only makes the server call; nothing here touches locally stored values, so any clearing of a
     * saved token is left to the caller.
     */
    suspend fun logout(lang: String, token: String, countryID: Int): Response<General> =
        RetrofitInstance.api!!.logout(lang, token, countryID)

//// 1- authentication
//// 2- home
    suspend fun getHome(lang: String, token: String, countryID: Int): Response<FullGeneral<HomeData>> =
        RetrofitInstance.api!!.getHome(lang, token, countryID)

//// 2- home
//// 3- category and sub category
    suspend fun getCategories(lang: String,token: String, countryID: Int, count: Count): Response<FullGeneral<CategoryResponse>> =
        RetrofitInstance.api!!.getCategories(lang, token, countryID, count)

    /**
     * Returns the same CategoryResponse shape as getCategories, with the parent category passed as
     * a String categoryID.
     */
    suspend fun getSubCategories(
        lang: String,
        token: String,
        countryID: Int,
        count: Count,
        categoryID: String
    ): Response<FullGeneral<CategoryResponse>> =
        RetrofitInstance.api!!.getSubCategories(lang, token, countryID, "100", categoryID)
//// 3- category and sub category
//// 4- products
    suspend fun getProducts(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<PaginationResponse<List<Product>>>> =
        RetrofitInstance.api!!.getProducts(lang, token, countryID, params)

    /**
     * Takes the same multipart map and returns the same paginated product list as getProducts;
     * only the API method called differs, and all search fields travel inside params.
     */
    suspend fun quickSearch(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String,RequestBody>
    ): Response<FullGeneral<PaginationResponse<List<Product>>>> =
        RetrofitInstance.api!!.quickSearch(lang, token, countryID, params)

    /**
     * The product to fetch is named inside params rather than by a typed argument, so the map keys
     * must match what the API method expects.
     */
    suspend fun getProductDetails(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<ProductDetails>> =
        RetrofitInstance.api!!.getProductDetails(lang, token, countryID, params)

    /**
     * Takes no filter arguments, so the list returned can depend only on language, token and
     * country.
     */
    suspend fun getMayBeInterested(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<List<Product>>> =
        RetrofitInstance.api!!.getMayBeInterested(lang, token, countryID)

    /**
     * Token-bearing counterpart of getCitiesWithoutToken, which calls a separate API method,
     * getCites, with no token.
     */
    suspend fun getCities(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<List<City>>> =
        RetrofitInstance.api!!.getCities(lang, token, countryID)

    /**
     * Builds Count("100") itself, so every call sends that fixed value and callers cannot change
     * it; the result is still wrapped in PaginationResponse.
     */
    suspend fun getFavourites(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<PaginationResponse<List<Product>>>> =
        RetrofitInstance.api!!.getFavourites(lang, token, countryID, Count("100"))

    /**
     * Shares its signature with editAddress; whether a record is created or changed depends only
     * on which API method is called, not on anything checked here.
     */
    suspend fun addAddress(
        lang: String,
        token: String,
        countryID: Int,
        address: Address
    ): Response<General> =
        RetrofitInstance.api!!.addAddress(lang, token, countryID, address)

    /**
     * Passes the Address object through as given, with no check here that it names an existing
     * record.
     */
    suspend fun editAddress(
        lang: String,
        token: String,
        countryID: Int,
        address: Address
    ): Response<General> =
        RetrofitInstance.api!!.editAddress(lang, token, countryID, address)

    /**
     * Returns an AddressResponse wrapper rather than a bare list, unlike getCities and
     * getWorkingTimes.
     */
    suspend fun getAddresses(lang: String,token: String,countryID: Int): Response<FullGeneral<AddressResponse>> =
        RetrofitInstance.api!!.getAddresses(lang, token, countryID)

    /**
     * Mirrors removeFavourite: the same map type goes in and a General envelope comes back, and
     * the product is named only inside params.
     */
    suspend fun addFavourite(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<General> =
        RetrofitInstance.api!!.addFavourite(lang, token, countryID, params)

    /**
     * Counterpart of addFavourite; calling it with the same params map targets the same entry.
     */
    suspend fun removeFavourite(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<General> =
        RetrofitInstance.api!!.removeFavourite(lang, token, countryID, params)
//// 4- products
//// profile
    suspend fun getProfile(lang: String,token: String,countryID: Int): Response<FullGeneral<Profile>> =
        RetrofitInstance.api!!.getProfile(lang, token, countryID)

    /**
     * productsID goes out as one String, exactly as the caller built it, and the result comes back
     * as an ArrayList rather than a paginated list.
     */
    suspend fun getNotificationProducts(
        lang: String,
        token: String,
        countryID: Int,
        productsID: String
    ): Response<FullGeneral<ArrayList<Product>>> =
        RetrofitInstance.api!!.getNotificationProducts(lang, token, countryID, productsID)

    /**
     * Two tokens travel here: token is the same user token the other calls send, while deviceToken
     * is the messaging token being registered for this device.
     */
    suspend fun refreshFCMToken(
        lang: String,
        token: String,
        countryID: Int,
        deviceToken: String
    ): Response<General> =
        RetrofitInstance.api!!.refreshFCMToken(lang, token, countryID, deviceToken)

    /**
     * Like getFavourites, fixes the count at Count("100"), so callers pass only the usual three
     * arguments.
     */
    suspend fun getNotifications(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<NotificationResponse>> =
        RetrofitInstance.api!!.getNotifications(lang, token, countryID, Count("100"))

    /**
     * Takes the notification id as a String and reports only success or failure through General.
     */
    suspend fun readNotification(lang: String,token: String,countryID: Int,id: String): Response<General> =
        RetrofitInstance.api!!.readNotification(lang, token, countryID, id)

//// profile
//// orders
    suspend fun getCurrentOrders(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<PaginationResponse<List<Order>>>> =
        RetrofitInstance.api!!.getCurrentOrders(lang, token, countryID, params)

    /**
     * Same arguments and result type as getCurrentOrders; the two differ only in the API method
     * they call.
     */
    suspend fun getCompleteOrders(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<PaginationResponse<List<Order>>>> =
        RetrofitInstance.api!!.getCompleteOrders(lang, token, countryID, params)
//// orders
//// update profile
    suspend fun updateUser(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>
    ): Response<FullGeneral<UpdateProfile>> =
        RetrofitInstance.api!!.updateUser(lang, token, countryID, params)

    /**
     * Overload of updateUser that adds an image part; Kotlin picks this version when a
     * MultipartBody.Part is passed and the map-only version above otherwise.
     */
    suspend fun updateUser(
        lang: String,
        token: String,
        countryID: Int,
        params: HashMap<String, RequestBody>,
        image: MultipartBody.Part
    ): Response<FullGeneral<UpdateProfile>> =
        RetrofitInstance.api!!.updateUser(lang, token, countryID, params, image)

//// update profile
//// cart
    suspend fun getPaymentMethods(
        lang: String,
        token: String,
        countryID: Int
    ): Response<FullGeneral<PaginationResponse<List<PaymentMethod>>>> =
        RetrofitInstance.api!!.getPaymentMethods(lang, token, countryID)

    /**
     * Sends the code as a plain String and returns a PromoCode, so any checking of the code
     * happens in the API call, not here.
     */
    suspend fun checkPromoCode(
        lang: String,
        token: String,
        countryID: Int,
        promoCode: String
    ): Response<FullGeneral<PromoCode>> =
        RetrofitInstance.api!!.checkPromoCode(lang, token, countryID, promoCode)
//// cart
//// about and contact us
    suspend fun getAbout(lang: String,token: String,countryID: Int): Response<FullGeneral<About>> =
        RetrofitInstance.api!!.getAbout(lang, token, countryID)

    /**
     * All contact form fields travel inside params; the result is only the General envelope.
     */
    suspend fun contact(lang: String,token: String,countryID: Int,params: HashMap<String, RequestBody>): Response<General> =
        RetrofitInstance.api!!.contact(lang, token, countryID, params)

//// about and contact us
    suspend fun getWorkingTimes(lang: String, token: String, countryID: Int): Response<FullGeneral<List<WorkingTime>>> =
        RetrofitInstance.api!!.getWorkingTimes(lang, token, countryID)

    /**
     * Takes only the usual three arguments and returns a plain list of DeliveryType items, not a
     * paginated one.
     */
    suspend fun getDeliveryType(lang: String, token: String, countryID: Int): Response<FullGeneral<List<DeliveryType>>> =
        RetrofitInstance.api!!.getDeliveryType(lang, token, countryID)

    /**
     * All order fields travel inside the params map; the CheckoutResponse it returns is the only
     * typed result of placing an order here.
     */
    suspend fun checkout(lang: String, token: String, countryID: Int, params: HashMap<String, RequestBody>): Response<FullGeneral<CheckoutResponse>> =
        RetrofitInstance.api!!.checkout(lang, token, countryID, params)

    /**
     * Takes orderID as a String, while onBannerClick takes its ID as an Int, so the two ID kinds
     * are not interchangeable here.
     */
    suspend fun getOrderDetails(lang: String, token: String, countryID: Int, orderID: String): Response<FullGeneral<OrderDetails>> =
        RetrofitInstance.api!!.getOrderDetails(lang, token, countryID, orderID)

    /**
     * The only call routed through paymentApi, which needs that client set as well, and the only
     * one whose body is a bare GatewayResponse with no FullGeneral wrapper, so callers read it
     * differently from every other result.
     */
    suspend fun getPaymentGateway(lang : String, token: String, countryID: Int, totalPrice: Double, orderID: String, name: String, phone: String): Response<GatewayResponse> =
        RetrofitInstance.paymentApi!!.getPaymentGateway(lang, token, countryID, totalPrice, orderID, name, phone)

    /**
     * Goes through api, not paymentApi, so the payment flow uses both clients; status is forwarded
     * as the given Int.
     */
    suspend fun updatePaymentStatus(lang: String, token: String, countryID: Int, orderID: String, status: Int): Response<General> =
        RetrofitInstance.api!!.updatePaymentStatus(lang, token, countryID, orderID, status)

    /**
     * Returns only the General envelope, so callers get no data back from recording the click.
     */
    suspend fun onBannerClick(lang: String, token: String, countryID: Int, bannerID: Int): Response<General> =
        RetrofitInstance.api!!.onBannerClick(lang, token, countryID, bannerID)
}
