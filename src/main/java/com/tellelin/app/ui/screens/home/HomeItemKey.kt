/*
 * Maps a list index to the key of the item at that position.
 */
package com.tellelin.app.ui.screens.home

class HomeItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items.get(index))
}
