/*
 * Maps a list index to the content type of the item at that index.
 */
package com.example

class ItemContentTypeAtIndex(private val contentType: (Any?) -> Any?, private val items: List<*>) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // An out-of-range index throws.
        return contentType(items[index])
    }
}
