/*
 * User profile for kotlinx.serialization; only email and phone can change after construction, and
 * missing string fields become empty.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val birthday: String = "",
    var email: String = "",
    val fbId: String = "",
    val gender: String = "",
    var phone: String = "",
    val meta: TrekJsonObject = TrekJsonObject()
)
