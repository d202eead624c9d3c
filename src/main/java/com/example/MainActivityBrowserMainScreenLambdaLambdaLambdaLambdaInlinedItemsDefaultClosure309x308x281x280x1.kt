package com.example

object MainActivityBrowserMainScreenLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure309x308x281x280x1 : Function1<Any?, Any?> {
    /**
     * Default key and content type: always null for any item.
     */
    override fun invoke(it: Any?): Nothing? = null
}
