package com.tellelin.app.ui.screens.home

/**
 * Maps every item to null and never inspects its argument.
 */
object HomeItemKeyDefault : Function1<Any, Nothing?> {
    override fun invoke(p1: Any) = null
}
