/*
 * Entry point that wraps a view in a new ImpressionProvider to configure.
 */
package com.dalvovel.trek.impression

import android.view.View
import androidx.lifecycle.Lifecycle

class ImpressionManager {
  fun with(
    view: View,
    lifeCycle: Lifecycle? = null,
  ): ImpressionProvider = ImpressionProvider(view)
}
