/*
 * Holds the impression threshold (default 50 percent) and dwell time (default 1000 ms); null or
 * out-of-range values keep the current setting.
 */
package com.dalvovel.trek.impression

class ImpressionRequest {

  var visibleRangePercent: Int = 50
    private set

  var millisInFuture: Long = 1000L
    private set

  fun setVisibleRangePercent(percent: Int?): ImpressionRequest = apply {
    // For example, 0 or 150 leaves the value unchanged.
    if (percent != null && percent in 1..100) {
      visibleRangePercent = percent
    }
  }

  fun millisInFuture(millisInFuture: Long?): ImpressionRequest = apply {
    if (millisInFuture != null && millisInFuture > 0) {
      this.millisInFuture = millisInFuture
    }
  }
}
