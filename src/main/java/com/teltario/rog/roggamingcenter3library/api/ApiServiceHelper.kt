/*
 * Hands out Retrofit clients for AsusApiInterface, one per base URL, each built lazily in the
 * companion object on first access and then reused. The instance getters only forward to those
 * companion values, so every ApiServiceHelper shares the same clients and creating helpers costs
 * nothing extra. Each client comes from getService, which pairs an OkHttp client with fixed
 * timeouts, a lenient Moshi converter and a coroutine call adapter. All clients expose the full
 * interface, so the caller chooses which server a method is sent to.
 */
package com.teltario.rog.roggamingcenter3library.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import com.teltario.rog.librogapi.util.TrustAllCerts
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class ApiServiceHelper {

    val geoService: AsusApiInterface
        get() = Companion.geoService

    val accountService: AsusApiInterface
        get() = Companion.accountService

    val eliteService: AsusApiInterface
        get() = Companion.eliteService

    val tokenService: AsusApiInterface
        get() = Companion.tokenService

    val chinaAccountService: AsusApiInterface
        get() = Companion.accountChinaService

    val chinaEliteService: AsusApiInterface
        get() = Companion.eliteChinaService

    val checkFeedbackService: AsusApiInterface
        get() = Companion.checkFeedbackService

    val feedbackService: AsusApiInterface
        get() = Companion.feedbackService

    companion object {
        private const val URL_GEO = "https://www.vendor.example/"
        private const val URL_ACCOUNT = "https://account.vendor.example/"
        private const val URL_ACCOUNT_CHINA = "https://account-cn.vendor.example/"
        private const val URL_ELITE = "https://club.vendor.example/elite/"
        private const val URL_ELITE_CHINA = "https://club-cn.vendor.example/elite/"
        private const val URL_TOKEN = "https://token.vendor.example/"

        private const val URL_CHECK_FEEDBACK = ""
        private const val URL_FEEDBACK = "https://feedback.vendor.example/"

        /**
         * Values are in seconds: TIMEOUT_REQUEST is used as the connect timeout, and the other two
         * bound each read and write.
         */
        private const val TIMEOUT_REQUEST = 5L
        private const val TIMEOUT_READ = 10L
        private const val TIMEOUT_WRITE = 10L

        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads build only one client
         * per URL; if getService throws, the next read tries again.
         */
        private val geoService by lazy {
            getService(URL_GEO)
        }
        private val accountService by lazy {
            getService(URL_ACCOUNT)
        }

        private val accountChinaService by lazy {
            getService(URL_ACCOUNT_CHINA)
        }

        private val eliteService by lazy {
            getService(URL_ELITE)
        }

        private val eliteChinaService by lazy {
            getService(URL_ELITE_CHINA)
        }

        private val tokenService by lazy {
            getService(URL_TOKEN)
        }

        private val checkFeedbackService by lazy {
            getService(URL_CHECK_FEEDBACK)
        }

        private val feedbackService by lazy {
            getService(URL_FEEDBACK)
        }

        /**
         * Builds a new Moshi instance and OkHttpClient on every call, so callers that bypass the
         * lazy fields get their own client and connection pool.
         */
        internal fun getService(baseUrl: String): AsusApiInterface {
            // KotlinJsonAdapterFactory builds adapters for Kotlin classes by reflection, honouring
            // constructor defaults and rejecting nulls for non-null properties.
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val okHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_REQUEST, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
                .build()

            // Retrofit rejects a base URL with a path that lacks a trailing slash; relative
            // endpoint paths are appended after it. CoroutineCallAdapterFactory lets methods
            // return Deferred, and asLenient accepts JSON that strict parsing would refuse.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .build()
                .create(AsusApiInterface::class.java)
        }

        // Builds a service whose client skips certificate and hostname verification
        private fun getServiceWithoutCert(baseUrl: String): AsusApiInterface {
            val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .build()

            val builder = OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_REQUEST, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)

            val sslSocketFactory = TrustAllCerts.createSSLSocketFactory()

            val okHttpClient = builder.sslSocketFactory(sslSocketFactory!!, TrustAllCerts())
                .hostnameVerifier(TrustAllCerts.TrustAllHostnameVerifier())
                .build()

            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(MoshiConverterFactory.create(moshi).asLenient())
                .build()
                .create(AsusApiInterface::class.java)
        }
    }
}
