/*
 * Declares the Retrofit contract for the shop backend, covering sign-up and profile, lookups,
 * home, products, categories, cart and payment, orders, addresses, notifications and contact. In
 * RetrofitInstance, both api and paymentApi are built from this interface against different base
 * URLs, so every method exists on both and its path resolves against whichever base the caller
 * uses. Every method sends lang and country headers, and all but register, getCites and
 * getFarRegions also send Authorization. Requests carry data as multipart part maps, form fields,
 * Gson JSON bodies, or nothing, and most replies are wrapped in FullGeneral or General.
 */
package com.zaltetec.kakaw.network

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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

/**
 * Retrofit resolves each relative path below against the builder's base URL, so paths must keep no
 * leading slash: "user/register" on a base ending in "/api/" lands under "/api/", while
 * "/user/register" would drop that segment. Each suspend call returns a Response even on 4xx or
 * 5xx, so callers check isSuccessful before reading body(), which is null on failure. Only
 * transport failures throw, as IOException. The token string goes into Authorization exactly as
 * passed, and nothing here adds a prefix.
 */
interface Api {


    /********************************************************************************************************************
     **********************************************   Authentication   ************************************************
     *******************************************************************************************************************/
    @POST("country")
    suspend fun getCountries(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<ArrayList<Country>>>

    /**
     * Retrofit turns each map entry into a part named by its key. Despite the nullable value type,
     * a null value makes Retrofit throw IllegalArgumentException at call time, so callers leave a
     * key out rather than map it to null. This is the only multipart call sent without
     * Authorization.
     */
    @Multipart
    @POST("user/register")
    suspend fun register(
        @Header("lang") lang: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<Login>>

    /**
     * The Activation object is serialized to JSON by the Gson converter. This call needs a token,
     * so it runs after a step that produced one.
     */
    @POST("user/activateAccount")
    suspend fun activateAccount(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body activation: Activation,
    ): Response<General>

    /**
     * There is no body, so the account is identified only by the Authorization header.
     */
    @POST("user/resendActivation")
    suspend fun resendActivation(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<General>

    @Multipart
    @POST("user/update")
    suspend fun updateUser(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part avatar: MultipartBody.Part
    ): Response<FullGeneral<UpdateProfile>>

    /**
     * This is the same endpoint without an image. Kotlin picks the overload by argument list, so a
     * profile edit with no new avatar sends only the text parts from the map.
     */
    @Multipart
    @POST("user/update")
    suspend fun updateUser(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<UpdateProfile>>

    /**
     * This POST has no body. The profile is chosen by the token alone.
     */
    @POST("user/profile")
    suspend fun getProfile(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
    ): Response<FullGeneral<Profile>>

    /**
     * No body is sent. Any local session state has to be cleared by the caller, since nothing here
     * does it.
     */
    @POST("user/logout")
    suspend fun logout(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
    ): Response<General>

    /**
     * Retrofit form-encodes the token, so characters such as ":" reach the server percent-encoded,
     * which the server decodes back.
     */
    @FormUrlEncoded
    @POST("user/refresh/fcm")
    suspend fun refreshFCMToken(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("device_token") deviceToken: String
    ): Response<General>

    /*************************************************************************************************************************
     ********************************************   SettingLookup   **********************************************************
     ************************************************************************************************************************/
    @GET("v3/setting")
    suspend fun getSetting(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<Setting>>

    /**
     * This GET on the unversioned path sends no token. The next method reaches the v3 path by POST
     * with a token, and both return the same List<City> shape.
     */
    @GET("cities")
    suspend fun getCites(
        @Header("lang") lang: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<List<City>>>

    /**
     * The v3 counterpart of getCites. It sends Authorization and uses POST with an empty body.
     */
    @POST("v3/cities")
    suspend fun getCities(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<List<City>>>

    /**
     * Returns the same City shape as the city lookups and, like getCites, runs without a token.
     */
    @GET("far_regions")
    suspend fun getFarRegions(
        @Header("lang") lang: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<List<City>>>

    /*************************************************************************************************************************
     ********************************************   Home   **********************************************************
     ************************************************************************************************************************/
    @POST("v3/home")
    suspend fun getHome(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<HomeData>>

    /**
     * A product list with no paging wrapper, unlike getProducts, which returns PaginationResponse.
     */
    @POST("v3/interested")
    suspend fun getMayBeInterested(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<List<Product>>>

    /**
     * Filters and paging values travel as parts in the map. quickSearch posts the same kind of map
     * to this same path, so the two differ only in the keys callers put in.
     */
    @Multipart
    @POST("products")
    suspend fun getProducts(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<PaginationResponse<List<Product>>>>

    /**
     * The Int id is substituted into the path, e.g. 42 gives "v3/ads-click/42". The reply is only
     * a General status.
     */
    @POST("v3/ads-click/{id}")
    suspend fun onBannerClick(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Path("id") bannerID: Int
    ): Response<General>


    /*************************************************************************************************************************
    ********************************************   Product   **********************************************************
    ************************************************************************************************************************/
    @Multipart
    @POST("products")
    suspend fun quickSearch(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<PaginationResponse<List<Product>>>>

    /**
     * The product to unfavourite is named inside the part map, not in the path. Like addFavourite,
     * this call returns only a General status.
     */
    @Multipart
    @POST("products/deleteFav")
    suspend fun removeFavourite(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<General>

    /**
     * This mirrors removeFavourite: same map shape, different path.
     */
    @Multipart
    @POST("products/addFav")
    suspend fun addFavourite(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<General>

    /**
     * Unlike the multipart product calls, Count goes as a Gson JSON body. Results come back
     * paginated.
     */
    @POST("products/getFav")
    suspend fun getFavourites(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body count: Count
    ): Response<FullGeneral<PaginationResponse<List<Product>>>>

    /**
     * The product to load is identified by an entry in the part map.
     */
    @Multipart
    @POST("products/details")
    suspend fun getProductDetails(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<ProductDetails>>

    /*************************************************************************************************************************
    ********************************************   Category   **********************************************************
    ************************************************************************************************************************/

    @POST("v3/products/categories")
    suspend fun getCategories(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body count: Count
    ): Response<FullGeneral<CategoryResponse>>

    /**
     * This uses the same path as getCategories, but as form fields, with count and parent_id sent
     * as strings. The server therefore gets form data here and a JSON body there for one path.
     */
    @FormUrlEncoded
    @POST("v3/products/categories")
    suspend fun getSubCategories(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("count") count: String,
        @Field("parent_id") categoryID: String,
    ): Response<FullGeneral<CategoryResponse>>

    /*************************************************************************************************************************
     ********************************************   Cart   **********************************************************
     ************************************************************************************************************************/
    @POST("v2/products/payment")
    suspend fun getPaymentMethods(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<PaginationResponse<List<PaymentMethod>>>>

    /**
     * This lookup sends no body. It returns a plain list without a pagination wrapper.
     */
    @POST("v3/deliveryTypes")
    suspend fun getDeliveryType(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<List<DeliveryType>>>

    /**
     * Like getDeliveryType, it sends no body and returns a plain list. The trailing comma in the
     * parameter list has no effect.
     */
    @POST("v3/times")
    suspend fun getWorkingTimes(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
    ): Response<FullGeneral<List<WorkingTime>>>

    /**
     * The code is form-encoded as promo_code. The result comes back as a PromoCode inside
     * FullGeneral.
     */
    @FormUrlEncoded
    @POST("orders/checkPromo")
    suspend fun checkPromoCode(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("promo_code") promoCode: String
    ): Response<FullGeneral<PromoCode>>

    /**
     * All checkout choices travel as parts of the map, so the same rule on null values as in
     * register applies.
     */
    @Multipart
    @POST("v3/orders/checkout")
    suspend fun checkout(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<CheckoutResponse>>


    /**
     * The fixed query string in the annotation is kept on the resolved URL, and only the four form
     * fields change per call. Retrofit sends each field through its string form, so a total_price
     * of 12.5 goes out as "12.5". The reply is read straight into GatewayResponse, not a
     * FullGeneral wrapper. Against paymentApi the path resolves under the payment base URL.
     */
    @POST("test-payment?merchant_id=YOUR_MERCHANT_ID&order_id=123456789123456&username=YOUR_USERNAME&password=YOUR_PASSWORD&api_key=YOUR_API_KEY&CurrencyCode=KWD&success_url=http://blank.org&error_url=http://blank.com/&test_mode=1")
    @FormUrlEncoded
    suspend fun getPaymentGateway(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("total_price") total_price: Double,
        @Field("CstEmail") order_id: String,
        @Field("CstFName") name: String,
        @Field("CstMobile") mobile: String,
    ): Response<GatewayResponse>

    /**
     * The Int status is form-encoded as decimal text, e.g. 1 becomes "1", next to the order id
     * string.
     */
    @FormUrlEncoded
    @POST("orders/payment_status")
    suspend fun updatePaymentStatus(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("order_id") orderID: String, @Field("status") status: Int
    ): Response<General>

    /*************************************************************************************************************************
     ********************************************   Orders   **********************************************************
     ************************************************************************************************************************/
    @Multipart
    @POST("orders/getOrders/current")
    suspend fun getCurrentOrders(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<PaginationResponse<List<Order>>>>

    /**
     * This differs from getCurrentOrders only in the last path segment. It takes the same part map
     * and returns the same paginated Order list.
     */
    @Multipart
    @POST("orders/getOrders/complete")
    suspend fun getCompleteOrders(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<FullGeneral<PaginationResponse<List<Order>>>>

    /**
     * The order id is sent in a form field named "id", not in the path.
     */
    @FormUrlEncoded
    @POST("orders/getOrderDetails")
    suspend fun getOrderDetails(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("id") orderID: String
    ): Response<FullGeneral<OrderDetails>>






    /*************************************************************************************************************************
     ********************************************   Address   **********************************************************
     ************************************************************************************************************************/
    @POST("address/get")
    suspend fun getAddresses(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
    ): Response<FullGeneral<AddressResponse>>

    /**
     * The Address is sent as a Gson JSON body. The reply is only a General status, so a caller
     * needing the new record has to call getAddresses again.
     */
    @POST("address/add")
    suspend fun addAddress(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body address: Address
    ): Response<General>

    /**
     * No id appears in the path. Anything that picks which address to change has to travel inside
     * the Address body.
     */
    @POST("address/edit")
    suspend fun editAddress(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body address: Address
    ): Response<General>

    /*************************************************************************************************************************
     ********************************************   Other   **********************************************************
     ************************************************************************************************************************/

    @POST("user/notification")
    suspend fun getNotifications(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Body count: Count
    ): Response<FullGeneral<NotificationResponse>>

    /**
     * The whole productsID string goes as the single form field "product". The reply is a full
     * list of Product objects.
     */
    @FormUrlEncoded
    @POST("user/notification/product")
    suspend fun getNotificationProducts(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Field("product") productsID: String
    ): Response<FullGeneral<ArrayList<Product>>>

    /**
     * This is the only GET here that takes a path value. Retrofit URL-encodes the id before
     * placing it into "user/read/{id}".
     */
    @GET("user/read/{id}")
    suspend fun readNotification(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @Path("id") id: String
    ): Response<General>

    /**
     * The message fields travel as map parts. The null-value rule described at register applies
     * here too.
     */
    @Multipart
    @POST("contactUs")
    suspend fun contact(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
    ): Response<General>

    /**
     * This POST has no body and returns the About content wrapped in FullGeneral.
     */
    @POST("about")
    suspend fun getAbout(
        @Header("lang") lang: String,
        @Header("Authorization") token: String,
        @Header("country") countryID: Int
    ): Response<FullGeneral<About>>
}
