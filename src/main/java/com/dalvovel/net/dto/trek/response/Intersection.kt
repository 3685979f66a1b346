/*
 * Holds one required enabled flag, read and written through kotlinx.serialization.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class Intersection (

    val enabled : Boolean
)
