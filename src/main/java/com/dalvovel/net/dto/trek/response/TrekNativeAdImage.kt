/*
 * Holds an ad image as an optional Uri or Drawable, each serialized by a serializer registered at
 * runtime.
 */
package com.dalvovel.net.dto.trek.response

import android.graphics.drawable.Drawable
import android.net.Uri
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class TrekNativeAdImage(
    @Contextual val uri: Uri? = null,
    @Contextual val drawable: Drawable? = null
)
