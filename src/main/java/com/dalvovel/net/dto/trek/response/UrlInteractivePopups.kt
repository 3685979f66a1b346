/*
 * Pairs an optional key with a url string; either field may be absent and then defaults to null.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class UrlInteractivePopups(
    val key: String? = null,
    val url: String? = null
)
