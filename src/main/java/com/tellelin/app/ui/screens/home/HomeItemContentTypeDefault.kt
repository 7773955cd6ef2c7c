/*
 * Provides a single shared Function1 instance that puts every item under the same null value.
 */
package com.tellelin.app.ui.screens.home

/**
 * Maps every item to null and never inspects its argument.
 */
object HomeItemContentTypeDefault : Function1<Any, Nothing?> {
    override fun invoke(item: Any) = null
}
