/*
 * Holds one entity record that kotlinx.serialization encodes and decodes, with extra data kept in
 * meta.
 */
package com.dalvovel.net.dto

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is missing.
 */
@Serializable
data class Entity(
    val id: String,
    val title: String,
    val type: String,
    val url: String,
    val categories: List<String>,
    val tags: List<String>,
    val meta: TrekJsonObject
)
