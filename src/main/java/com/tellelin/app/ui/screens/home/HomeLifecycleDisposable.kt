/*
 * Removes a lifecycle observer from its owner when the Compose effect is disposed, so the observer
 * gets no lifecycle events after that.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeLifecycleDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        this.lifecycleOwner.lifecycle.removeObserver(this.observer)
    }
}
