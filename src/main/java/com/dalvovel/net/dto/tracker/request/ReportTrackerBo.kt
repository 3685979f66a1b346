/*
 * Serializable request payload for a tracker report, carrying SDK version, timespan, type, device,
 * entity, user and an optional location.
 */
package com.dalvovel.net.dto.tracker.request

import com.dalvovel.net.dto.Device
import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User
import kotlinx.serialization.Serializable

/**
 * Only location has a default, so decoding input that lacks it yields null while every other field
 * must be present.
 */
@Serializable
data class ReportTrackerBo(
    val sdkVersion: String,
    val timespan: Int,
    val type: String,
    val device: Device,
    val entity: Entity,
    val location: Location? = null,
    val user: User
)
