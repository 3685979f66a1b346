package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

/**
 * The events a page asks for in its LOADED message; an absent one is null.
 */
@Serializable
data class Events(
    val PARALLAX: Parallax? = null,
    val ACCELEROMETER: Accelerometer? = null,
    val GYROSCOPE: Gyroscope? = null
)
