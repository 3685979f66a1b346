package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

/**
 * The device as DeviceUtils.setDevice reads it. adID is filled in later, once the advertising id
 * has been fetched.
 */
@Serializable
data class Device(
    var adID: String = "",
    val appVersion: String = "",
    val deviceBrand: String = "",
    val deviceID: String = "",
    val deviceModel: String = "",
    val networkCond: String = "",
    val operator: String = "",
    val osVersion: String = "",
    val SDK_INT: Int = 0
)
