/*
 * An abstract ConstraintLayout base for ad views that adds only a nullable impressionProvider
 * slot, which stays null until a subclass assigns it.
 */
package com.dalvovel.net.trek.ads.base

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvovel.trek.impression.ImpressionProvider

abstract class TrekBaseView : ConstraintLayout {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?)
        : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
        : super(context, attrs, defStyle) {}

    var impressionProvider: ImpressionProvider? = null


}
