package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

/**
 * The body of an HTTP error reply from the ad server.
 */
@Serializable
data class Errors(
    val errors: List<Error>
)
