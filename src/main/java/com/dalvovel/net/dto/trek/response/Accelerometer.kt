/*
 * Holds a single enabled flag that kotlinx.serialization can encode and decode.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Accelerometer(
    val enabled: Boolean
)
