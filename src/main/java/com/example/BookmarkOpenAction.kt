/*
 * Opens a bookmark when invoked: the active tab shows localized loading text and the bookmark URL,
 * the active WebView loads that URL, and then the bookmarks sheet closes.
 */
package com.example

import android.webkit.WebView

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.data.Bookmark
import com.example.data.TabItem

internal class BookmarkOpenAction(
    private val activeTab: TabItem?,
    private val activeWebView: WebView?,
    private val bookmark: Bookmark,
    private val viewModel: BrowserViewModel,
    private val appLanguage: State<String>,
    private val showBookmarksSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A null tab or WebView skips only its own step, and the sheet still closes.
        activeTab?.let { item ->
            viewModel.updateTabInfo(item.id, Locales.getText(appLanguage.value, "loading"), bookmark.url)
        }
        activeWebView?.loadUrl(bookmark.url)
        showBookmarksSheet.value = false
    }
}
