/*
 * A content-type function that returns null for every item.
 */
package com.example

object DefaultItemContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Nothing? = null
}
