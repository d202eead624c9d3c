/*
 * Suspend action that ignores its scope and stores a named, color-indexed tab group through the
 * view model's repository.
 */
package com.example

import com.example.data.TabGroup
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

internal class BrowserViewModelCreateTabGroupClosure(
    private val name: String,
    private val colorIndex: Int,
    private val viewModel: BrowserViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each call gets a new random UUID as its id.
        val group = TabGroup(UUID.randomUUID().toString(), name, colorIndex)
        viewModel.repository.insertTabGroup(group)
    }
}
