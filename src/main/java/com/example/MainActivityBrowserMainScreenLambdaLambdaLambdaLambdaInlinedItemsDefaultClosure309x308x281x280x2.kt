package com.example

class MainActivityBrowserMainScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure309x308x281x280x2(private val key: (Any?) -> Any, private val items: List<*>) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        // Maps a list index to the item's key; the index must be within the items list.
        return key(items[index])
    }
}
