/*
 * Three preset refresh intervals in milliseconds: 15, 30 and 60 seconds.
 */
package com.dalvovel.net.trek.sealed

/**
 * 配置拿廣告時間
 */
sealed class RefreshTime(var ms: Long) {
    /**
     * ms is a var on a shared singleton, so any change to it is seen everywhere.
     */
    object REFRESH_TIME_15000_MS : RefreshTime(15000)
    object REFRESH_TIME_30000_MS : RefreshTime(30000)
    object REFRESH_TIME_60000_MS : RefreshTime(60000)
}
