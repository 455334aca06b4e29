package com.zaltetec.kakaw.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInstance {
    companion object {
        private var instance: RetrofitInstance? = null
        // Both base URLs come from a setting (JVM system properties), so runs and tests can point
        // the app at another server; the defaults are the shop's own hosts.
        private val BASE_URL = System.getProperty("kakaw.api.url", "https://admin.store-backend.example/api/")
        private val PAYMENT_URL = System.getProperty("kakaw.payment.url", "https://api.upayments.com/")

        var api: Api
        var paymentApi: Api

        /**
         * This runs once, on first access to the companion, before getInstance or api can be
         * reached. That is what lets api and paymentApi be non-null vars without lateinit.
         */
        init {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.HEADERS
            // HEADERS logging prints request and response lines and headers, never the bodies
            // (passwords, phone numbers, payment data). Authorization's value is redacted.
            logging.redactHeader("Authorization")

            // The same client, with 60 s connect, write and read timeouts, is shared by both
            // Retrofit instances, so changing it affects payment calls too.
            val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            // This has a separate base URL but uses the same Api interface. Only getPaymentGateway
            // is meant to be called through paymentApi.
            val paymentRetrofit = Retrofit.Builder()
                .baseUrl(PAYMENT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            api = retrofit.create(Api::class.java)
            paymentApi = paymentRetrofit.create(Api::class.java)
        }

        /**
         * This lazy singleton has no locking, so two threads calling it at once can each create an
         * instance. The instance holds no state of its own, since api lives in the companion.
         */
        fun getInstance(): RetrofitInstance {
            if (instance == null) {
                instance = RetrofitInstance()
            }
            return instance!!
        }
    }
}
