/*
 * Serializable request body that groups device and user data with SDK and mediation version names
 * and codes, a placement id and its Payload.
 */
package com.dalvovel.net.dto.trek.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.User
import kotlinx.serialization.Serializable

@Serializable
data class AdBo(
    val device: Device,
    val user: User,
    val sdkVersion: String,
    val sdkVersionCode: Int,
    val mediationVersion: String,
    val mediationVersionCode: Int,
    val placeUid: String,
    val payload: Payload,
)
