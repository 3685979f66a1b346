package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

/**
 * @description 統計設定
 */
@Serializable
data class ImpSetting(
        val impDetectPercent: Double,
        val impRefreshMillis: Long
)
