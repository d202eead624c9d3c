/*
 * When invoked, asks the view model to toggle a bookmark by its title and URL.
 */
package com.example

import com.example.data.Bookmark

internal class ToggleBookmarkAction(
    private val viewModel: BrowserViewModel,
    private val bookmark: Bookmark
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleBookmark(bookmark.title, bookmark.url)
    }
}
