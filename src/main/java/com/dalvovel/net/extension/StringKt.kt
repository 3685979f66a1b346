package com.dalvovel.net.extension

import com.dalvovel.net.utils.EncryptionUtils
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class)
fun String.hashEmailWithSHA256(): String {
    // Spaces are removed and the text is lowercased, so differently formatted emails hash alike.
    return EncryptionUtils.sha256(this.replace(" ".toRegex(), "").lowercase())
}

@Throws(NoSuchAlgorithmException::class)
fun String.hashPhoneWithSHA256(): String {
    // Only spaces are removed here, and case is kept.
    return EncryptionUtils.sha256(this.replace(" ".toRegex(), ""))
}
