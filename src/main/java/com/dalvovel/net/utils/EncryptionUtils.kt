/*
 * Gives the lowercase hex SHA-256 of a string's UTF-8 bytes, 64 characters long; empty input gives
 * empty output.
 */
package com.dalvovel.net.utils

import java.security.MessageDigest

object EncryptionUtils {
    fun sha256(string: String) =
        if (string.isEmpty()) ""
        else MessageDigest.getInstance("SHA-256").digest(string.toByteArray()).fold("") { str, it -> str + "%02x".format(it) }
}
