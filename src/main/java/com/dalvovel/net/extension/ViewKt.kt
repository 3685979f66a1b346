package com.dalvovel.net.extension

import android.view.View
import kotlin.math.roundToInt

fun View.resize(containerMeasuredWidth: Int, aspectRatio: Float?) {
    if (aspectRatio == null) return
    // Height is width × ratio rounded, e.g. 1080 × 0.5625 = 607.5 → 608; width stays as is, and a
    // null ratio changes nothing.
    val height = (containerMeasuredWidth * aspectRatio).roundToInt()
    layoutParams.apply { this.height = height }
    requestLayout()
}

fun View.resize(width: Int, height: Int) {
    if (width == 0 || height == 0) return
    val density = context.resources.displayMetrics.density
    layoutParams.apply {
        // Inputs are in dp and converted to pixels with +0.5 rounding: 320 × 50 at density 2.75
        // gives 880 × 138; a zero dimension skips the resize.
        this.height = (height * density + 0.5f).toInt()
        this.width = (width * density + 0.5f).toInt()
    }
    requestLayout()
}
