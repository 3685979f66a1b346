/*
 * Holds one native ad decoded with kotlinx.serialization: its display text and images, its
 * tracking URLs, and runtime helpers (listener, view model, OM factory) that are attached after
 * decoding. Expiry and video status are computed from validUntil and suprAdSrc each time they are
 * read. setNativeAdClickAction binds a view so that a tap sends the click trackers, notifies the
 * listener and opens the landing URL. trekAdViewModel must be assigned before a tap, or the tap
 * does nothing.
 */
package com.dalvovel.net.dto.trek.response

import android.util.Log
import android.view.View
import com.dalvovel.net.dto.OmVerificationScriptResource
import com.dalvovel.net.trek.ads.TrekAdListener
import com.dalvovel.net.trek.om.TrekOmFactory
import com.dalvovel.net.trek.sealed.SrcShowField
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.viewmodel.trek.TrekAdViewModel
import com.dalvovel.trek.impression.ImpressionListener
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Fields declared after setId are mutable runtime state with defaults, so decoded data does not
 * need to supply them.
 */
@Serializable
@ConsistentCopyVisibility
data class TrekNativeAd internal constructor(
    val adType: String,
    val advertiserName: String,
    val callToAction: String? = null,
    val category: String,
    val imgs: List<Img>,
    val sponsor: String,
    val text: String,
    val title: String,
    var imgMain: TrekNativeAdImage = TrekNativeAdImage(),
    var imgIcon: TrekNativeAdImage = TrekNativeAdImage(),
    var imgIconHd: TrekNativeAdImage = TrekNativeAdImage(),
    val unitInstanceId: String,
    var mediaContentAspectRatio:Float? = null,
    internal val url_clc: String,
    internal val url_imp: String,
    internal val url_original: String,
    internal val url_pop: String,
    internal val url_session: String,
    internal val uuid: String,
    internal val validUntil: Long? = null,
    internal val third_party_clc: List<String>,
    internal val third_party_imp: List<String>,
    internal val suprAdSrc: SuprAdSrc,
    internal val impSetting: ImpSetting,
    internal val isOutAppBrowser: Boolean,
    internal val omTag: String = "",
    internal val omRes: List<OmVerificationScriptResource>? = emptyList(),
    internal val setId: String,

    internal var contentUrl: String = "",
    internal var contentTitle: String = "",
    internal var trekAdListener: TrekAdListener? = null,
    internal var impressionListener: ImpressionListener? = null,
    @Contextual
    internal var trekAdViewModel: TrekAdViewModel? = null,
    @Contextual
    internal var trekOmFactory: TrekOmFactory? = null
): java.io.Serializable {


    // Compares epoch milliseconds, and a null validUntil never expires. With validUntil 1000 and a
    // clock reading 1000, the ad counts as expired because the check uses <=.
    val isExpired
        get() = validUntil?.run { this <= System.currentTimeMillis() } ?: false

    // Any one of the four conditions is enough: a VAST show field, or a non-empty VAST tag or XML
    // even under another show field.
    val isVideoAd get() = suprAdSrc.srcShowField == SrcShowField.VAST_URL.type
            || suprAdSrc.srcShowField == SrcShowField.VAST_XML.type
            || !suprAdSrc.vastTag.isNullOrEmpty()
            || !suprAdSrc.vastXml.isNullOrEmpty()

    fun setNativeAdClickAction(view: View?) {
        view?.setOnClickListener { clickedView ->
            try {
                // All steps sit inside this block, so with no view model nothing is tracked, no
                // callback fires and no browser opens.
                trekAdViewModel?.let {
                    val listener = trekAdListener
                    it.getClickEvent(url_clc)
                    // Each third-party URL is sent in list order, and an empty list sends none.
                    third_party_clc.forEach { url->
                        it.getThirdPartyClickEvent(url)
                    }
                    listener?.onAdClicked()
                    TrekSdkSettingsUtils.openBrowser(clickedView.context, url_original)
                }
            } catch (e: Exception) {
                // An exception skips every step after the one that threw, so the browser may not
                // open.
                Log.e("nativeAdClickAction", e.toString())
            }
        }
    }

}
