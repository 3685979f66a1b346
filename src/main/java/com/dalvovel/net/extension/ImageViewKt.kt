/*
 * Shows a native ad in an ImageView: makes the view visible and opaque, sizes it after layout,
 * stretches content with FIT_XY, sets a cached placeholder background and hands the view to the ad
 * for click wiring. A null ad leaves the view untouched.
 */
package com.dalvovel.net.extension

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.utils.TrekSdkSettingsUtils

fun ImageView.setImage(trekNativeAd: TrekNativeAd?) {
    if (trekNativeAd == null) {
        return
    }

    visibility = View.VISIBLE
    alpha = 1.0f
    // Deferred with post so that layout has set measuredWidth; banners use the source width and
    // height, other ads keep the measured width and derive height from mediaContentAspectRatio.
    post {
        if(trekNativeAd.adType == "BANNER"){
            resize(
                trekNativeAd.suprAdSrc.width,
                trekNativeAd.suprAdSrc.height
            )
        }else{
            resize(
                measuredWidth,
                trekNativeAd.mediaContentAspectRatio
            )
        }
    }
    scaleType = ImageView.ScaleType.FIT_XY
    /**
     * Sets the background as a bitmap
     */
    val bitmap = TrekSdkSettingsUtils.imageCache.get(trekNativeAd.suprAdSrc.bg_placeholder)
    // Only a bitmap already in imageCache is used; on a miss the background keeps its previous
    // value and nothing is loaded.
    if (bitmap != null) {
        // Object exists in cache.
        background = BitmapDrawable(resources, bitmap)
    }
    trekNativeAd.setNativeAdClickAction(this)
}
