/*
 * Builds a sync code by exporting the current bookmarks, history and extensions as backup JSON
 * through the repository. It puts that code on the clipboard as labelled plain text and shows a
 * localized confirmation toast. The CoroutineScope argument is never read.
 */
package com.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.data.Bookmark
import com.example.data.ExtensionItem
import com.example.data.HistoryItem
import kotlinx.coroutines.CoroutineScope

internal class CopySyncCodeAction(
    private val viewModel: BrowserViewModel,
    private val context: Context,
    private val bookmarks: State<List<Bookmark>>,
    private val history: State<List<HistoryItem>>,
    private val extensions: State<List<ExtensionItem>>,
    private val appLanguage: State<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The code holds the values these states have at call time.
        val code = viewModel.repository.exportBackupJson(bookmarks.value, history.value, extensions.value)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Lesspecad Sync Code", code)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, Locales.getText(appLanguage.value, "copy_success"), Toast.LENGTH_SHORT).show()
    }
}
