/*
 * Receives the position ratio and the visible fraction, each from 0 to 1; both do nothing by
 * default.
 */
package com.dalvovel.trek.impression

interface ViewabilityListener {
  fun onRatio(ratio: Double) {}
  fun onVisibleRangePercent(percent: Double) {}
}
