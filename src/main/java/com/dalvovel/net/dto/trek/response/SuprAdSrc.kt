/*
 * Holds one ad source's size, popup and markup settings as serializable data, and builds a Uri for
 * its VAST ad from either a remote tag or inline XML, as srcShowField selects.
 */
package com.dalvovel.net.dto.trek.response

import android.net.Uri
import android.util.Base64
import com.dalvovel.net.trek.sealed.SrcShowField
import kotlinx.serialization.Serializable

@Serializable
internal data class SuprAdSrc(
    val bg_placeholder: String,
    val height: Int,
    val width: Int,
    val isHasPopupRatio: Boolean,
    val popupHeight: Int,
    val popupWidth: Int,
    val urlInteractivePopups: List<UrlInteractivePopups>? = null,
    val vastTag: String? = null,
    val vastXml: String? = null,
    val widget_url: String? = null,
    var widget_html: String? = null,
    val adm: String? = null,
    val srcShowField: String? = null
) {
    /**
     * Yields null when the chosen field is null; a srcShowField matching neither type, or a null
     * srcShowField, falls back to vastTag.
     */
    fun getAdTagUri(): Uri? {
        return when {
            this.srcShowField == SrcShowField.VAST_URL.type -> {
                if (this.vastTag == null) {
                    null
                } else {
                    Uri.parse(this.vastTag)
                }
            }
            this.srcShowField == SrcShowField.VAST_XML.type -> {
                if (this.vastXml == null) {
                    null
                } else {
                    // Inline XML goes into a base64 data URI; the text is encoded as UTF-8, and
                    // NO_WRAP keeps line breaks out of the encoded part.
                    Uri.parse(
                        "data:text/xml;base64," + Base64.encodeToString(
                            this.vastXml.toByteArray(),
                            Base64.NO_WRAP
                        )
                    )
                }
            }
            else -> {
                if (this.vastTag == null) {
                    null
                } else {
                    Uri.parse(this.vastTag)
                }
            }
        }

    }
}
