/*
 * Retrofit interface for the ad server: it fetches a native ad by POST, then makes plain GETs to
 * absolute URLs for images, a script and event pings.
 */
package com.dalvovel.net.service.trek

import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAdDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface TrekService {
    @POST("/api/v2/fetch")
    suspend fun postAd(
        @Body adBo: AdBo
    ): TrekNativeAdDto

    @Streaming
    @GET
    suspend fun getImage(
        @Url imageUrl: String
    ): Response<ResponseBody>

    @GET
    suspend fun getOmJs(@Url omJsUrl: String): Response<ResponseBody>

    @GET
    suspend fun getImpressionEvent(
        @Url thirdPartyUrl: String
    ): Response<ResponseBody>

    @GET
    suspend fun getClickEvent(
        @Url thirdPartyUrl: String
    ): Response<ResponseBody>

    @GET
    suspend fun getThirdPartyImpressionEvent(
        @Url thirdPartyUrl: String
    ): Response<ResponseBody>

    @GET
    suspend fun getThirdPartyClickEvent(
        @Url thirdPartyUrl: String
    ): Response<ResponseBody>
}
