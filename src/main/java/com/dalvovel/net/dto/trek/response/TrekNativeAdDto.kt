/*
 * Decoded native ad response with optional success data and an optional error list, each null when
 * absent.
 */
package com.dalvovel.net.dto.trek.response

import com.dalvovel.net.dto.tracker.response.Error
import kotlinx.serialization.Serializable

@Serializable
data class TrekNativeAdDto(
    val success: TrekNativeAd? = null,
    val errors: List<Error>? = null,
)
