/*
 * Adds or removes a lifecycle observer on the main dispatcher, where Lifecycle expects these
 * calls; Main.immediate runs inline when already on the main thread and otherwise posts, so the
 * change may land after return.
 */
package com.dalvovel.net.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun Lifecycle.addObserverExt(observer: LifecycleObserver) {
    CoroutineScope(Dispatchers.Main.immediate).launch {
        this@addObserverExt.addObserver(observer)
    }
}

fun Lifecycle.removeObserverExt(observer: LifecycleObserver) {
    CoroutineScope(Dispatchers.Main.immediate).launch {
        this@removeObserverExt.removeObserver(observer)
    }
}
