/*
 * Builds one tracking report from values set through chained setters and passes it to
 * TrackerViewModel for posting. Each setter stores a field and returns this same Tracker.
 * sendTrackerReport reads all of them at once and requires entity and user to be set, while
 * location, timespan and action type may keep their defaults.
 */
package com.dalvovel.net.trek.tracker

import android.content.Context

import com.dalvovel.net.dto.Entity
import com.dalvovel.net.dto.Location
import com.dalvovel.net.dto.User
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.trek.TrekAds
import com.dalvovel.net.trek.sealed.ActionType
import com.dalvovel.net.utils.DeviceUtils
import com.dalvovel.net.utils.TrekSdkSettingsUtils
import com.dalvovel.net.utils.UserInfoUtils
import com.dalvovel.net.viewmodel.tracker.TrackerViewModel

class Tracker(private val context: Context) {
    private var entity: Entity? = null
    private var location: Location? = null
    /**
     * Stays 0, and actionType stays an empty string, when their setters are not called; both still
     * go into the report.
     */
    private var timespan = 0
    private var actionType = ""
    private var userInfo: User? = null
    private var trackerViewModel = TrackerViewModel(context)

    fun setEntity(entity: Entity): Tracker {
        this.entity = entity
        return this
    }

    fun setLocation(location: Location?): Tracker {
        this.location = location
        return this
    }

    fun timeSpan(timeSpan: Int): Tracker {
        timespan = timeSpan
        return this
    }

    fun setActionType(actionType: ActionType): Tracker {
        this.actionType = actionType.action
        return this
    }

    fun setActionType(actionType: String): Tracker {
        this.actionType = actionType
        return this
    }

    /**
     * Assigned through UserInfoUtils, whose setter hashes email and phone on the passed User
     * itself, so the caller's object changes too.
     */
    fun setUser(userInfo: User): Tracker {
        this.userInfo = UserInfoUtils.apply {
            this.userInfo = userInfo
        }.userInfo
        return this
    }

    fun sendTrackerReport() {
        // Checked first, so an empty clientId fails with IllegalArgumentException before a missing
        // entity or user is reported.
        require(TrekSdkSettingsUtils.clientId.isNotEmpty()) { "The Trek SDK was initialized incorrectly." }
        val device = DeviceUtils.device
        val entity = entity ?: throw NullPointerException(ENTITY_NULL_ERROR)
        val user = userInfo ?: throw NullPointerException(USER_NULL_ERROR)
        val reportTrackerBo = ReportTrackerBo(
            "android_${TrekAds.sdkVersion}",
            timespan,
            actionType,
            device,
            entity,
            location,
            user
        )

        trackerViewModel.postTrackerRecord(reportTrackerBo)
    }

    companion object {
        private const val USER_NULL_ERROR = "The user object is required."
        private const val ENTITY_NULL_ERROR = "The entity object is required."
    }
}
