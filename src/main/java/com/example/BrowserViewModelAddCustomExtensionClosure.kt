/*
 * Suspend action that ignores its scope and inserts one extension through the view model's
 * repository.
 */
package com.example

import com.example.data.ExtensionItem
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

// Stores a new, enabled custom extension built from the given script
internal class BrowserViewModelAddCustomExtensionClosure(
    private val name: String,
    private val desc: String,
    private val jsCode: String,
    private val viewModel: BrowserViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each invocation draws a new random UUID as the id, so invoking twice stores two separate
        // items.
        val extension = ExtensionItem(
            UUID.randomUUID().toString(),
            name,
            desc,
            jsCode,
            true,
            false
        )
        viewModel.repository.insertExtension(extension)
    }
}
