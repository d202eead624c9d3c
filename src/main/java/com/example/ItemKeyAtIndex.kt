/*
 * Maps a list index to the key of the item there.
 */
package com.example

class ItemKeyAtIndex(private val key: (Any?) -> Any, private val items: List<*>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        // An out-of-range index throws.
        return key(items[index])
    }
}
