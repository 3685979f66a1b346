package com.dalvovel.net.extension

import kotlin.math.roundToInt

/**
 * The server gives the fraction of the view that must show (0.5); the impression request takes a
 * whole percent (50).
 */
fun getDetectPercent(impDetectPercent: Double): Int = (impDetectPercent * 100).roundToInt()
