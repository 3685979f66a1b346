/*
 * Measures how much of a view is on screen and how far it has moved from its first window
 * position, delivering results through callbacks posted to the view. The init post records the
 * screen size and starting location before later posts read them. Both measurements report only
 * changes: the percentage is compared with the last value sent, and the ratio after rounding to
 * two decimals.
 */
package com.dalvovel.trek.impression

import android.graphics.Rect
import android.view.View
import java.util.Locale

internal class ViewVisibilityPercentageCalculator(
  private val currentView: View,
) {
  private val location = IntArray(2)
  private var initLocalX = 0
  private var initLocalY = 0
  private var currentRatio = 0.0
  private var oldVisibilityPercents: Int? = null
  private var screenHeight = 0
  private var screenWidth = 0

  init {
    currentView.post {
      screenHeight = currentView.context.resources.displayMetrics.heightPixels
      screenWidth = currentView.context.resources.displayMetrics.widthPixels

      currentView.getLocationInWindow(location)
      initLocalX = location[0]
      initLocalY = location[1]
    }
  }

  fun reset() {
    oldVisibilityPercents = null
  }

  /**
   * Returns whether the post was queued; the callback receives the ratio later, or null when
   * nothing changed or the value is out of range.
   */
  fun getViewRatio(callback: (Double?) -> Unit): Boolean =
    currentView.post {
      try {
        currentView.getLocationInWindow(location)
        val currentLocalX = location[0]
        val currentLocalY = location[1]
        // Vertical-only movement: now at y 600 on a 2000-pixel screen gives 1 - 600/2000 = 0.7;
        // movement on both axes or neither gives 0.
        val ratio = when {
          initLocalX == currentLocalX && initLocalY != currentLocalY -> 1 - currentLocalY.toDouble() / screenHeight
          initLocalX != currentLocalX && initLocalY == currentLocalY -> 1 - currentLocalX.toDouble() / screenWidth
          else -> 0.0
        }
        if (ratio in 0.0..1.0) {
          // Rounding makes changes under a hundredth count as no change; for example, 0.701 and
          // 0.704 both become 0.70.
          val oldRatio = String.format(Locale.ROOT, "%.2f", currentRatio).toDouble()
          val newRatio = String.format(Locale.ROOT, "%.2f", ratio).toDouble()
          if (oldRatio == newRatio) {
            callback(null)
          } else {
            currentRatio = ratio
            callback(newRatio)
          }
        } else {
          callback(null)
        }
      } catch (e: NumberFormatException) {
        callback(null)
      }
    }

  fun getVisibilityPercents(callback: (Int) -> Unit): Boolean =
    currentView.post {
      // Seeded with the screen size; getLocalVisibleRect overwrites it with the view's visible
      // part in the view's own coordinates.
      val actualPosition = Rect(0, 0, screenWidth, screenHeight)
      val visible = isVisible(actualPosition)
      var percentageVisibility = 0
      if (visible) {
        val height = currentView.measuredHeight
        val width = currentView.measuredWidth
        // The view counts as fully visible when the visible rect matches its measured size.
        if (actualPosition.height() == height && actualPosition.width() == width) {
          percentageVisibility = 100
        } else {
          if (viewIsPartiallyHiddenTop(actualPosition)) {
            // A positive top means the upper part is clipped: height 400 with top 100 gives (400 -
            // 100) * 100 / 400 = 75.
            percentageVisibility = (height - actualPosition.top) * 100 / height
          } else if (viewIsPartiallyHiddenBottom(actualPosition, height)) {
            // Bottom 300 of height 400 gives 300 * 100 / 400 = 75.
            percentageVisibility = actualPosition.bottom * 100 / height
          } else if (viewIsPartiallyHiddenLeft(actualPosition)) {
            percentageVisibility = (width - actualPosition.left) * 100 / width
          } else if (viewIsPartiallyHiddenRight(actualPosition, width)) {
            percentageVisibility = actualPosition.right * 100 / width
          }
        }
      }

      // Sent only on change; after reset, the next value is always sent.
      if (oldVisibilityPercents == null || oldVisibilityPercents != percentageVisibility) {
        callback(percentageVisibility)
      }
      oldVisibilityPercents = percentageVisibility
    }

  private fun viewIsPartiallyHiddenBottom(actualPosition: Rect, height: Int): Boolean {
    return actualPosition.bottom in 1..<height
  }

  private fun viewIsPartiallyHiddenTop(actualPosition: Rect): Boolean {
    return actualPosition.top > 0
  }

  private fun viewIsPartiallyHiddenRight(actualPosition: Rect, width: Int): Boolean {
    return actualPosition.right in 1..<width
  }

  private fun viewIsPartiallyHiddenLeft(actualPosition: Rect): Boolean {
    return actualPosition.left > 0
  }

  private fun isVisible(actualPosition: Rect): Boolean {
    // Requires both a visible area and an overlap with the screen rectangle.
    val visible: Boolean = currentView.getLocalVisibleRect(actualPosition)
    val screen = Rect(0, 0, screenWidth, screenHeight)
    return visible && Rect.intersects(actualPosition, screen)
  }
}
