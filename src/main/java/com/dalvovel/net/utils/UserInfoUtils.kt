/*
 * Keeps the current User process-wide. Assigning it hashes email and phone in place on the passed
 * object before storing that same object.
 */
package com.dalvovel.net.utils

import com.dalvovel.net.dto.User
import com.dalvovel.net.extension.hashEmailWithSHA256
import com.dalvovel.net.extension.hashPhoneWithSHA256

object UserInfoUtils {
    private const val TAG = "UserInfoUtils"
    var userInfo = User()
        set(userInfo) {
            userInfo.email = userInfo.email.hashEmailWithSHA256()
            userInfo.phone = userInfo.phone.hashPhoneWithSHA256()
            field = userInfo
        }
}
