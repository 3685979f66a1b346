/*
 * Collects listeners and a request, then apply builds a visibility calculator and a countdown
 * timer from them. Each draw pass recalculates, and the calculator passes changed percentages and
 * ratios on to the timer. The timer captures the listeners and request when it is built, so setter
 * calls take effect only at the next apply.
 */
package com.dalvovel.trek.impression

import android.view.View
import android.view.ViewTreeObserver

class ImpressionProvider(private val view: View) : ViewTreeObserver.OnDrawListener {
  private var impressionListener: ImpressionListener? = null
  private var viewabilityListener: ViewabilityListener? = null
  private var impressionRequest: ImpressionRequest = ImpressionRequest()

  private var impressionCountDownTimer: ImpressionCountDownTimer? = null
  private var viewVisibilityPercentageCalculator: ViewVisibilityPercentageCalculator? = null

  fun impressionListener(impressionListener: ImpressionListener?): ImpressionProvider = apply {
    this.impressionListener = impressionListener
  }

  fun viewabilityListener(viewabilityListener: ViewabilityListener?): ImpressionProvider = apply {
    this.viewabilityListener = viewabilityListener
  }

  fun impressionRequest(impressionRequest: ImpressionRequest): ImpressionProvider = apply {
    this.impressionRequest = impressionRequest
  }

  fun apply() {
    // Tears down any earlier timer and draw listener so that repeated apply calls do not stack
    // observers.
    destroy()
    viewVisibilityPercentageCalculator = ViewVisibilityPercentageCalculator(view)
    impressionCountDownTimer = ImpressionCountDownTimer(view, impressionRequest, impressionListener, viewabilityListener)
    resume()
  }

  fun pause() {
    // The draw listener stays registered, so a later changed percentage can start a new countdown.
    impressionCountDownTimer?.pause()
  }

  fun resume() {
    // Clearing the last percentage makes the next reading be sent even if it has not changed.
    viewVisibilityPercentageCalculator?.reset()
    // Removing first keeps a single registration when resume is called repeatedly.
    view.viewTreeObserver.removeOnDrawListener(this)
    view.viewTreeObserver.addOnDrawListener(this)
    calculateViewPercentage()
  }

  fun destroy() {
    impressionCountDownTimer?.destroy()
    view.viewTreeObserver.removeOnDrawListener(this)
  }

  private fun calculateViewPercentage() {
    viewVisibilityPercentageCalculator?.getVisibilityPercents { i ->
      impressionCountDownTimer?.checkPercent(i)
    }

    viewVisibilityPercentageCalculator?.getViewRatio { d->
      d?.let { impressionCountDownTimer?.sendViewRatio(it) }
    }

  }

  override fun onDraw() {
    calculateViewPercentage()
  }

}
