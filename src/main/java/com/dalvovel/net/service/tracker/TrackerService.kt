/*
 * Retrofit interface that posts a tracker report and decodes the JSON reply into RecordDto.
 */
package com.dalvovel.net.service.tracker

import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import retrofit2.http.Body
import retrofit2.http.POST

internal interface TrackerService {
    @POST("v2/report/read")
    suspend fun postTrackerRecord(
        @Body
        reportTrackerBo: ReportTrackerBo,
    ): RecordDto

}
