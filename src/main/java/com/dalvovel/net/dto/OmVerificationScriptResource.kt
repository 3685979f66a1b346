/*
 * Holds a verification script's vendor key, URL and parameters; fields missing from JSON decode as
 * empty strings, and Java serialization is also supported.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class OmVerificationScriptResource(
    val vendorKey: String = "",
    val javascriptResourceUrl: String = "",
    val verificationParameters: String = ""
) : java.io.Serializable
