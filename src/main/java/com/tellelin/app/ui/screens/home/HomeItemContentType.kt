/*
 * Maps a list index to its item's content type through a wrapped lambda.
 */
package com.tellelin.app.ui.screens.home

class HomeItemContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items.get(index))
}
