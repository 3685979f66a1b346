/*
 * Requests a native ad from the ad server, fills it in for display and reports tracking events.
 * postAd posts an AdBo through a Retrofit client built for that call and hands any successful ad
 * to setDataToTrekNativeAd. That step copies content fields from the request, computes the media
 * aspect ratio, downloads images through downloadImage, which reads and fills the shared
 * TrekSdkSettingsUtils.imageCache, and preloads the ad's URL in the custom tabs session. The event
 * methods send one request each and only log the outcome, and getOmJs emits the script text. Every
 * method returns a cold flow, so no request runs until the flow is collected.
 */
package com.dalvovel.net.model.repository.trek

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.Errors
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.dto.trek.response.TrekNativeAdImage
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.trek.TrekService
import com.dalvovel.net.trek.ads.webview.TrekCustomTabsServiceConnection
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit

class TrekRepository(private val context: Context) {

    /**
     * Log tag shared by every log call in the class.
     */
    private val TAG = "TrekAdViewModel"

    /**
     * Emits exactly one Resource, either Success with the filled-in ad or Error, when a call
     * returns or fails with HttpException or IOException; other exceptions reach the collector.
     */
    suspend fun postAd(adBo: AdBo): Flow<Resource<TrekNativeAd>> = flow {
        try {
            // Only the network call moves to Dispatchers.IO, because a flow may emit only from the
            // collector's context, so each emit stays outside withContext.
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).postAd(adBo)
            }

            // A response without success falls back to the first error entry's message, or the
            // generic text when errors is null or empty.
            data.success?.let { trekNativeAd ->
                val trekNativeAdResult = setDataToTrekNativeAd(adBo, trekNativeAd)
                emit(Resource.Success(trekNativeAdResult))

            } ?: run {
                emit(
                    Resource.Error(
                        errorMessage =  data.errors?.firstOrNull()?.message ?: "An unexpected error occurred"
                    )
                )
            }
        } catch (e: HttpException) {
            // On an HTTP error status, the error body is parsed as Errors and the first entry's
            // message is used. A body that is not such JSON, or has no entry, gives the generic one.
            val errorMsg = e.response()?.errorBody()?.let {
                // string() reads and consumes the error body, so it is read once and kept.
                val errorString = it.string()
                // runCatching turns malformed JSON into null, so the fallback message is used and
                // nothing is thrown out of the catch block.
                val errors = runCatching { TrekSdkSettingsUtils.json.decodeFromString<Errors>(errorString) }.getOrNull()
                errors?.errors?.firstOrNull()?.message
            } ?: "An unexpected error occurred"

            emit(Resource.Error(
                errorMessage = errorMsg
            ))
        } catch (e: IOException) {
            // IOException covers connection failures such as no network, which get a fixed
            // message.
            emit(Resource.Error(
                errorMessage = "Couldn't reach server. Check your internet connection."
            ))
        }
    }

    /**
     * Declared as a flow of ResponseBody but never emits; collecting it just sends the request and
     * completes after logging.
     */
    suspend fun getClickEvent(url:String):Flow<ResponseBody> = flow {
        try {
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).getClickEvent(url)
            }

            // A null body is logged as an error, and nothing is passed on in either case.
            data.body()?.let {
                Log.i(TAG,"Sent click event success.")
            } ?: run {
                Log.i(TAG,"Sent click event error.")
            }

        } catch (e: HttpException) {
            Log.i(TAG,e.localizedMessage ?: "Sent click event error.")
        } catch (e: IOException) {
            Log.i(TAG,e.localizedMessage ?: "Sent click event error.")
        }
    }

    /**
     * Same pattern as getClickEvent for impression tracking: one request, a log line, no emission.
     */
    suspend fun getImpressionEvent(url:String):Flow<ResponseBody> = flow {
        try {
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).getImpressionEvent(url)
            }

            data.body()?.let {
                Log.i(TAG,"Sent impression event success.")
            } ?: run {
                Log.i(TAG,"Sent impression event error.")
            }

        } catch (e: HttpException) {
            Log.i(TAG,e.localizedMessage ?: "Sent impression event error.")
        } catch (e: IOException) {
            Log.i(TAG,e.localizedMessage ?: "Sent impression event error.")
        }
    }

    /**
     * Same pattern for a third-party click URL.
     */
    suspend fun getThirdPartyClickEvent(url:String):Flow<ResponseBody> = flow {
        try {
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).getThirdPartyClickEvent(url)
            }

            data.body()?.let {
                Log.i(TAG,"Sent third party click event success.")
            } ?: run {
                Log.i(TAG,"Sent third party click event error.")
            }

        } catch (e: HttpException) {
            Log.i(TAG,e.localizedMessage ?: "Sent third party click event error.")
        } catch (e: IOException) {
            Log.i(TAG,e.localizedMessage ?: "Sent third party click event error.")
        }
    }

    /**
     * Same pattern for a third-party impression URL.
     */
    suspend fun getThirdPartyImpressionEvent(url:String):Flow<ResponseBody> = flow {
        try {
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).getThirdPartyImpressionEvent(url)
            }

            data.body()?.let {
                Log.i(TAG,"Sent third party impression event success.")
            } ?: run {
                Log.i(TAG,"Sent third party impression event error.")
            }

        } catch (e: HttpException) {
            Log.i(TAG,e.localizedMessage ?: "Sent third party impression event error.")
        } catch (e: IOException) {
            Log.i(TAG,e.localizedMessage ?: "Sent third party impression event error.")
        }
    }

    /**
     * Fetches the script at omServiceScriptUrl and emits its text, or an empty string when the
     * call fails with HttpException or IOException.
     */
    suspend fun getOmJs(): Flow<String> = flow {
        try {
            val data = withContext(Dispatchers.IO) {
                Retrofit.Builder()
                    .baseUrl(TrekSdkSettingsUtils.adServerUrl)
                    .client(RetrofitBuilder.createOkHttpClient())
                    .addConverterFactory(TrekSdkSettingsUtils.json.asConverterFactory("application/json".toMediaType()))
                    .build().create(TrekService::class.java).getOmJs(TrekSdkSettingsUtils.omServiceScriptUrl)
            }

            // When the body is null nothing is emitted, so the collector sees the flow complete
            // without a value.
            data.body()?.let {

                emit(it.string())

            }

        } catch (e: HttpException) {
            emit("")
        } catch (e: IOException) {
            emit("")
        }
    }

    /**
     * Returns a drawable for the image at url, or null. A cached bitmap is used first, otherwise
     * the image is downloaded and cached.
     */
    private suspend fun downloadImage(url:String?): Drawable? {
        return withContext(Dispatchers.IO) {
            try {
                // A null URL or one not starting with "http" skips all work and reaches the null
                // at the end.
                if(url!=null && url.startsWith("http")) {
                    // A cache hit returns at once without opening a connection.
                    val cachedBitmap = TrekSdkSettingsUtils.imageCache.get(url)
                    cachedBitmap?.let{
                        return@withContext BitmapDrawable(context.resources, cachedBitmap)
                    }
                    val imageUrl = URL(url)
                    // The safe cast gives null for a connection that is not HttpsURLConnection,
                    // which makes the whole result null.
                    val urlConnection = imageUrl.openConnection() as? HttpsURLConnection
                    return@withContext urlConnection?.run {

                        try {
                            inputStream.buffered().use {
                                // decodeStream returns null for data it cannot decode. Then
                                // nothing is cached and the result is null.
                                BitmapFactory.decodeStream(it)?.let {

                                    // Caches the decoded bitmap under the URL, so later ads with
                                    // the same image skip the download.
                                    TrekSdkSettingsUtils.setImageCache(url,it)

                                    return@withContext BitmapDrawable(context.resources, it)
                                }
                            }

                        } catch (e: Exception) {
                            null
                        } finally {
                            // Disconnects on success, failure and the undecodable case alike.
                            disconnect()
                        }
                    }
                }
                null
            } catch (e: Exception) {
                // Covers a malformed URL and failures while opening the connection.
                null
            }
        }
    }

    /**
     * Returns null for BANNER ads, 9/16 for video ads, and otherwise the display pixel height
     * divided by width.
     */
    private fun getAspectRatio(trekNativeAd: TrekNativeAd): Float? {

        val aspectRatio: Float? = if (trekNativeAd.adType == "BANNER") {
            null
        } else if (trekNativeAd.isVideoAd) {
            9f / 16f
        } else {
            // Height-to-width ratio in pixels, using 1200x628 when the ad size is unknown.
            val density = context.resources.displayMetrics.density

            var adWidth = 1200
            // A width or height of 0 is treated as unknown and keeps the default.
            if(trekNativeAd.suprAdSrc.width != 0) {
                adWidth = trekNativeAd.suprAdSrc.width
            }
            var adHeight = 628
            if(trekNativeAd.suprAdSrc.height != 0) {
                adHeight = trekNativeAd.suprAdSrc.height
            }

            // Rounds to the nearest pixel. At density 2.0 with the defaults, width is 2400 and
            // height 1256, giving about 0.523.
            val width = (adWidth * density + 0.5f).toInt()
            val height = (adHeight * density + 0.5f).toInt()

            height.toFloat() / width
        }
        return aspectRatio
    }

    /**
     * Changes the given ad in place and returns that same instance.
     */
    private suspend fun setDataToTrekNativeAd(
        adBo: AdBo,
        trekNativeAd: TrekNativeAd
    ): TrekNativeAd = withContext(Dispatchers.IO) {
        trekNativeAd.contentUrl = adBo.payload.contentUrl
        trekNativeAd.contentTitle = adBo.payload.contentTitle
        // Needs the context's display density, so it runs before any image work.
        trekNativeAd.mediaContentAspectRatio = getAspectRatio(trekNativeAd)

        if(trekNativeAd.suprAdSrc.bg_placeholder.isNotEmpty()) {
            // Only warms the image cache; the drawable itself is not kept.
            downloadImage(trekNativeAd.suprAdSrc.bg_placeholder)
        }

        // Images load one after another in list order, and entries with an empty src are skipped.
        for (img in trekNativeAd.imgs.filter { it.src.isNotEmpty() }) {
            val drawable = downloadImage(img.src)
            // The drawable may be null when the download or decode fails, but the Uri is still
            // set.
            val trekNativeAdImage = TrekNativeAdImage(Uri.parse(img.src),drawable)
            img.image = trekNativeAdImage
            // Labels outside these three are kept only on img.image. If a label repeats, the last
            // image with it wins.
            when (img.label) {
                "img_icon_hd" -> {
                    trekNativeAd.imgIconHd = trekNativeAdImage
                }
                "img_icon" -> {
                    trekNativeAd.imgIcon = trekNativeAdImage
                }
                "img_main" -> {
                    trekNativeAd.imgMain = trekNativeAdImage
                }
            }

        }
        // When a custom tabs session exists, this hints that it may preload the ad's original URL.
        // Without a session, nothing happens.
        TrekCustomTabsServiceConnection.customTabsSession?.mayLaunchUrl(
            Uri.parse(trekNativeAd.url_original),
            null,
            null
        )

        return@withContext trekNativeAd
    }

}
