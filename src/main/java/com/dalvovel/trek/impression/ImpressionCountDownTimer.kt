/*
 * Turns visibility percentages into one impression callback. A reading at or above the request's
 * threshold starts a countdown in impressionScope. A lower reading, or pause, cancels that scope
 * and swaps in a new one, dropping any countdown in progress. Once the impression fires, the scope
 * stays cancelled until pause replaces it.
 */
package com.dalvovel.trek.impression

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class ImpressionCountDownTimer(
  private val view: View,
  private var impressionRequest: ImpressionRequest,
  private var impressionListener: ImpressionListener?,
  private var viewabilityListener: ViewabilityListener?,
) {
  /**
   * Replaced rather than reused, because a cancelled Job stays cancelled and any later launch in
   * it stops at ensureActive.
   */
  private var impressionScope = CoroutineScope(Dispatchers.IO + Job())

  fun sendViewRatio(ratio: Double) {
    viewabilityListener?.onRatio(ratio)
  }

  fun checkPercent(percent: Int) {
    // For example, 75 is reported as 0.75.
    viewabilityListener?.onVisibleRangePercent(percent.toDouble() / 100)
    // Report the impression only after the view stayed visible enough for the requested time.
    // Started undispatched, so a drop below the threshold swaps the scope before a later check
    // launches its countdown.
    impressionScope.launch(start = CoroutineStart.UNDISPATCHED) {
      ensureActive()
      val visibleRangePercent = impressionRequest.visibleRangePercent
      val millisInFuture = impressionRequest.millisInFuture
      if (percent < visibleRangePercent) {
        impressionScope.cancel()
        impressionScope = CoroutineScope(Dispatchers.IO + Job())
      } else {
        delay(millisInFuture)
        launch(Dispatchers.Main) {
          ensureActive()
          impressionListener?.onImpression(view)
          // Also cancels every other pending countdown, so only the first one to finish reports.
          impressionScope.cancel()
        }.join()
      }
    }
  }

  fun pause() {
    impressionScope.cancel()
    impressionScope = CoroutineScope(Dispatchers.IO + Job())
  }

  fun destroy() {
    // Nothing replaces the scope here, so later checks launch nothing.
    impressionScope.cancel()
  }

}
