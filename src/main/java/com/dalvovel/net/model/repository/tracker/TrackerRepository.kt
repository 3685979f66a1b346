/*
 * Sends one tracker report to the server through a newly built Retrofit service and records the
 * outcome only in the log. The returned flow is cold, so the request runs only when it is
 * collected. Server 5xx replies reach this code as IOException from the client's interceptor and,
 * like HttpException, are caught and logged.
 */
package com.dalvovel.net.model.repository.tracker

import android.util.Log
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.network.Resource
import com.dalvovel.net.network.RetrofitBuilder
import com.dalvovel.net.service.tracker.TrackerService
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

internal class TrackerRepository {
    private val TAG = TrackerRepository::class.java.simpleName

    suspend fun postTrackerRecord(reportTrackerBo: ReportTrackerBo): Flow<Resource<RecordDto>> = flow {
        try {
            val trackerService = RetrofitBuilder.createTrackerService<TrackerService>()
            val backendResponse = trackerService.postTrackerRecord(reportTrackerBo)
            // A non-null success field counts as success; otherwise control falls through to the
            // error log.
            backendResponse.success?.let {
                Log.i(TAG, "Tracker record success.")
                return@flow
            }
            Log.i(TAG, "Tracker record error.")
        } catch (e: HttpException) {
            Log.i(TAG, "Tracker record error.")
            return@flow
        } catch (e: IOException) {
            Log.i(TAG, "Tracker record error.")
            return@flow
        }
    }
}
