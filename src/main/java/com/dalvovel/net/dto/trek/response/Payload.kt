/*
 * Decoded response payload: a missing url becomes an empty string, while missing events and
 * preload URLs become null.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Payload(
    val url: String? = "",
    val events: Events? = null,
    val preloadUrls: List<String>? = null,
)
