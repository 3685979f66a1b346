/*
 * Serializable image entry with height, width, label and source; the mutable image field defaults
 * to a new TrekNativeAdImage when omitted.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Img(
        val height: Int,
        val label: String,
        val src: String,
        val width: Int,
        var image: TrekNativeAdImage = TrekNativeAdImage()
)
