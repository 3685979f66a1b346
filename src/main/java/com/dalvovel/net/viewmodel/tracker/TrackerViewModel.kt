/*
 * Posts tracker records through TrackerRepository and passes each Resource from the returned flow
 * to one registered listener. Work runs in scope, which by default uses the immediate main
 * dispatcher with a SupervisorJob, so one failed post does not cancel the others. The listener is
 * read at each emission, so emissions that arrive before it is set are dropped.
 */
package com.dalvovel.net.viewmodel.tracker

import android.content.Context
import com.dalvovel.net.dto.tracker.request.ReportTrackerBo
import com.dalvovel.net.dto.tracker.response.RecordDto
import com.dalvovel.net.model.repository.tracker.TrackerRepository
import com.dalvovel.net.network.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class TrackerViewModel internal constructor(
    context: Context,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob()),
    private val trackerRepository: TrackerRepository = TrackerRepository()
) {
    private val TAG = TrackerViewModel::class.java.simpleName

    fun postTrackerRecord(
        reportTrackerBo: ReportTrackerBo
    ): Job = scope.launch {
        trackerRepository.postTrackerRecord(reportTrackerBo).onEach {
            onTrackerRecordListener?.onTrackerRecord(it)
        }.launchIn(this)
    }

    /**
     * Holds a single listener; each call to the setter replaces the previous one.
     */
    private var onTrackerRecordListener :  OnTrackerRecordListener? = null

    fun setOnTrackerRecordListener(onTrackerRecordListener: OnTrackerRecordListener) {
        this.onTrackerRecordListener = onTrackerRecordListener
    }

    interface OnTrackerRecordListener {
        fun onTrackerRecord(resource: Resource<RecordDto>) {}
    }
}
