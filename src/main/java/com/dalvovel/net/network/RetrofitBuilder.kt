/*
 * Builds Retrofit service proxies for the ad server and the tracker server, which share one OkHttp
 * setup and JSON converter. Every create call builds a new Retrofit instance and OkHttp client.
 * Each request passes through RedirectInterceptor, which adds client headers and turns responses
 * with codes from 500 to 900 into IOException before Retrofit sees them.
 */
package com.dalvovel.net.network

import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object RetrofitBuilder {
    inline fun <reified T> createTrekService(): T {
        return Retrofit.Builder()
            .baseUrl("https://r2d2.example")
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(T::class.java)
    }

    inline fun <reified T> createTrackerService(): T {
        return Retrofit.Builder()
            .baseUrl(TrekSdkSettingsUtils.trackerServerUrl)
            .client(createOkHttpClient())
            .addConverterFactory(
                TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType())
            )
            .build()
            .create(T::class.java)
    }

    /**
     * Stays public because the public inline create functions call it, and Kotlin does not let
     * them use non-public members.
     */
    fun createOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        // Redirects are not followed, so a 3xx response reaches the caller unchanged; connect and
        // read timeouts are 20 seconds each.
        builder.retryOnConnectionFailure(true)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(loggingInterceptor)
        // Added after the logging interceptor, so it runs inside it, and the headers it adds are
        // not in the request the logger sees.
        builder.addInterceptor(RedirectInterceptor())
        return builder.build()
    }

    class RedirectInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = createResponse(chain, request)
            // Server-side failures are raised as IOException carrying the response body.
            when (response.code) {
                in 500..900 -> throw IOException(response.body?.string())
            }
            // For example, a 503 throws above with the body text as its message, while a 404 gets
            // here and Retrofit raises HttpException for it in body-returning suspend methods.
            return response
        }
    }

    /**
     * Removing User-Agent before adding it leaves a single value taken from the SDK settings; the
     * method and body are copied unchanged.
     */
    private fun createResponse(chain: Interceptor.Chain, request: Request): Response {
        return chain.proceed(
            request.newBuilder()
                .addHeader("x-dalvovel-clientid", TrekSdkSettingsUtils.clientId)
                .addHeader("x-dalvovel-version", "android_${TrekAds.sdkVersion}")
                .addHeader("Content-Type", "application/json")
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TrekSdkSettingsUtils.defaultUserAgent)
                .method(request.method, request.body)
                .build()
        )
    }
}
