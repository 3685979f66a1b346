/*
 * Pairs a Long date with a Message as one serializable record.
 */
package com.dalvovel.net.dto.trek.response

import kotlinx.serialization.Serializable

@Serializable
data class CatRunJavascriptInterfaceDto(
    val date: Long,
    val message: Message
)
