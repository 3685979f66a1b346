package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

/**
 * Where the user is, in degrees.
 */
@Serializable
data class Location(
    val lat: Double,
    val lng: Double
)
