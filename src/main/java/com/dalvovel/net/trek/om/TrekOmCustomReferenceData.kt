/*
 * Serializable holder for one content title, for kotlinx.serialization encoding.
 */
package com.dalvovel.net.trek.om

import kotlinx.serialization.Serializable

@Serializable
internal data class TrekOmCustomReferenceData(
    val contentTitle: String
)
