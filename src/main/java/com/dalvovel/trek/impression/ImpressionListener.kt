/*
 * Called when a view has counted as an impression; does nothing by default.
 */
package com.dalvovel.trek.impression

import android.view.View

interface ImpressionListener {
  fun onImpression(view: View) {}
}
