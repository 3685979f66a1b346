/*
 * Serializable response with optional success text and an error list, both null when absent from
 * input.
 */
package com.dalvovel.net.dto.tracker.response

import kotlinx.serialization.Serializable

@Serializable
data class RecordDto(
    val success: String? = null,
    val errors: List<Error>? = null
)
