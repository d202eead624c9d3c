/*
 * Suspend action that ignores its scope and has the view model's repository delete the given
 * extension, or does nothing when that extension is a system one.
 */
package com.example

import com.example.data.ExtensionItem
import kotlinx.coroutines.CoroutineScope

internal class BrowserViewModelDeleteExtensionClosure(
    private val extension: ExtensionItem,
    private val viewModel: BrowserViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // System extensions are never removed
        if (!extension.isSystem) {
            viewModel.repository.deleteExtension(extension)
        }
    }
}
