/*
 * Serializable response model holding one boolean flag, enabled, for the gyroscope setting.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Gyroscope(
        val enabled: Boolean
)
