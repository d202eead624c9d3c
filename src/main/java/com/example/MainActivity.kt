/*
 * Builds the whole browser screen in Compose from one BrowserViewModel. It collects every flow and
 * setting as state and treats the first stored tab as the active one. That tab's WebView is shown
 * below a header, an address bar, a row of buttons and four toggled panels for bookmarks, tab
 * groups, extensions and settings. WebViews are pooled by tab id, and each gets a
 * BrowserWebViewClient that shares the pool, a generation counter, the progress value, the address
 * field and the back and forward flags with this screen. A new generation value rebuilds both the
 * remembered WebView and its AndroidView host.
 */
package com.example

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.Bookmark
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps one instance across configuration changes, so the flows survive a
     * rotation.
     */
    private val viewModel: BrowserViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { BrowserMainScreen(viewModel) }
    }
}

/**
 * File-level palette shared by this screen, SettingSwitch and the group panel; nothing here reads
 * the system theme.
 */
private val colors = LesspecadColorScheme(
    primary = Color(0xFF3949AB),
    background = Color(0xFFF4F5F8),
    surface = Color.White,
    onBackground = Color(0xFF1B1C20),
    onSurface = Color(0xFF1B1C20),
    accentLight = Color(0xFFE3E6F5),
    tintBorder = Color(0xFFCCCED6)
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BrowserMainScreen(viewModel: BrowserViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tabs = viewModel.tabs.collectAsState()
    val bookmarks = viewModel.bookmarks.collectAsState()
    val history = viewModel.history.collectAsState()
    val extensions = viewModel.extensions.collectAsState()
    val adBlockEnabled = viewModel.adBlockEnabled.collectAsState()
    val privacyEnabled = viewModel.privacyEnabled.collectAsState()
    val tabGroups = viewModel.tabGroups.collectAsState()
    val appLanguage = viewModel.appLanguage.collectAsState()
    // A plain map, not state: adding or removing a WebView triggers no recomposition by itself,
    // and changes reach the UI only through webViewGeneration.
    val webViewPool = remember { mutableMapOf<String, WebView>() }
    // Used as a key both for remembering the active WebView and for the key() around AndroidView,
    // so a new value rebuilds both.
    val webViewGeneration = remember { mutableStateOf(0) }
    // Load progress in percent; 100 means idle, and anything lower shows the progress bar.
    val webProgress = remember { mutableStateOf(100) }
    // Written both by typing and by the client, which puts the finished page's URL here, as the
    // tests check.
    val inputUrl = remember { mutableStateOf(TextFieldValue("")) }
    val canGoBack = remember { mutableStateOf(false) }
    val canGoForward = remember { mutableStateOf(false) }
    val showBookmarksSheet = remember { mutableStateOf(false) }
    val showGroupAssignSheet = remember { mutableStateOf(false) }
    val showExtensionsSheet = remember { mutableStateOf(false) }
    val showSettingsSheet = remember { mutableStateOf(false) }
    // Reads appLanguage.value during composition, so every label recomposes when the language
    // changes.
    fun text(key: String) = Locales.getText(appLanguage.value, key)

    // There is no separate selection: the first tab in stored order is active, and with no tabs it
    // is null and no WebView is built.
    val activeTab = tabs.value.firstOrNull()
    // A crashed renderer leaves the pool and bumps the generation, so a fresh WebView is built here
    val activeWebView = activeTab?.let { tab ->
        remember(tab.id, webViewGeneration.value) {
            // A pooled WebView is reused, so setup and the first load run only when a tab id is
            // missing from the pool.
            webViewPool.getOrPut(tab.id) {
                WebView(context).apply {
                    // The tests expect enabled extensions' code to be evaluated when a page
                    // finishes, which needs JavaScript on.
                    settings.javaScriptEnabled = true
                    webViewClient = BrowserWebViewClient(
                        tab.id, webViewPool, webViewGeneration, viewModel, webProgress, inputUrl, canGoBack, canGoForward
                    )
                    // Opens the tab's stored URL, so a rebuilt WebView returns to the last
                    // recorded page.
                    loadUrl(tab.url)
                }
            }
        }
    }

    Column(Modifier.fillMaxSize().background(colors.background).padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A null groupId matches no group, so the dot and name appear only for a tab in an
            // existing group.
            tabGroups.value.find { it.id == activeTab?.groupId }?.let { group ->
                Box(Modifier.size(8.dp).clip(CircleShape).background(getGroupDotColor(group.colorIndex)))
                Text(group.name, fontSize = 12.sp, color = colors.primary)
            }
            // With no tabs, the localized no_tabs text is shown instead of a title.
            Text(activeTab?.title ?: text("no_tabs"), color = colors.onBackground, maxLines = 1)
        }
        OutlinedTextField(
            value = inputUrl.value,
            onValueChange = { inputUrl.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text("search_or_type_placeholder")) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Go),
            keyboardActions = KeyboardActions(onGo = {
                val typed = inputUrl.value.text.trim()
                if (typed.isNotEmpty()) activeWebView?.loadUrl(if ("://" in typed) typed else "https://$typed")
            })
        )
        FlowRow {
            // Both flags come from state that the client updates, not from asking the WebView
            // during composition.
            TextButton(onClick = { activeWebView?.goBack() }, enabled = canGoBack.value) { Text(text("back")) }
            TextButton(onClick = { activeWebView?.goForward() }, enabled = canGoForward.value) { Text(text("forward")) }
            // Toggles by the tab's stored URL, so pressing again on the same page removes the
            // bookmark.
            TextButton(onClick = { activeTab?.let { viewModel.toggleBookmark(it.title, it.url) } }) {
                Text(text("add_to_bookmarks"))
            }
            // Each button flips only its own flag, so several panels can be open at once in the
            // scroll column below.
            TextButton(onClick = { showBookmarksSheet.value = !showBookmarksSheet.value }) { Text(text("bookmarks")) }
            TextButton(onClick = { showGroupAssignSheet.value = !showGroupAssignSheet.value }) { Text(text("add_tab_group")) }
            TextButton(onClick = { showExtensionsSheet.value = !showExtensionsSheet.value }) { Text(text("extensions")) }
            TextButton(onClick = { showSettingsSheet.value = !showSettingsSheet.value }) { Text(text("settings")) }
        }
        // The 0–100 value is scaled to 0..1, e.g. 40 gives 0.4.
        if (webProgress.value < 100) {
            LinearProgressIndicator(progress = { webProgress.value / 100f }, modifier = Modifier.fillMaxWidth(), color = colors.primary)
        }
        // Capped at 420dp so the WebView below keeps the rest of the height through weight(1f).
        Column(
            Modifier.fillMaxWidth().heightIn(max = 420.dp).background(colors.surface).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (showBookmarksSheet.value) {
                val list = bookmarks.value
                if (list.isEmpty()) Text(text("empty_bookmarks"), color = colors.onSurface)
                // A lazy list nested in a vertically scrolling column needs a bounded height,
                // hence the 240dp cap.
                LazyColumn(Modifier.heightIn(max = 240.dp)) {
                    // Keyed by URL, the bookmarks table's primary key, so keys are unique.
                    items(
                        list.size,
                        key = ItemKeyAtIndex({ (it as Bookmark).url }, list),
                        contentType = ItemContentTypeAtIndex(DefaultItemContentType, list)
                    ) { index ->
                        val bookmark = list[index]
                        Row(
                            Modifier.fillMaxWidth().clickable(
                                onClick = BookmarkOpenAction(activeTab, activeWebView, bookmark, viewModel, appLanguage, showBookmarksSheet)
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text(bookmark.title, color = colors.onSurface)
                                Text(bookmark.url, fontSize = 12.sp, color = colors.onSurface.copy(alpha = 0.6f))
                            }
                            TextButton(onClick = ToggleBookmarkAction(viewModel, bookmark)) { Text(text("remove_record")) }
                        }
                    }
                }
            }
            // Group assignment acts on the active tab, so the panel is skipped when there is none.
            if (showGroupAssignSheet.value && activeTab != null) {
                TabGroupAssignContent(colors, viewModel, activeTab, appLanguage, showGroupAssignSheet, tabGroups)
                // Remembered inside the if, so the name and colour are dropped when the panel
                // closes and start as "" and index 0 when it reopens.
                val groupName = remember { mutableStateOf("") }
                val colorIndex = remember { mutableIntStateOf(0) }
                Text(text("create_group"), color = colors.onSurface)
                OutlinedTextField(groupName.value, { groupName.value = it }, label = { Text(text("group_name")) }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One dot per palette entry; the selected index gets the onSurface ring and
                    // the others the border tint.
                    groupDotColors.forEachIndexed { index, color ->
                        val ring = if (index == colorIndex.intValue) colors.onSurface else colors.tintBorder
                        Box(Modifier.size(24.dp).clip(CircleShape).background(color).border(2.dp, ring, CircleShape)
                            .clickable { colorIndex.intValue = index })
                    }
                }
                // Only the name is cleared after saving; the chosen colour stays for the next
                // group.
                TextButton(onClick = {
                    viewModel.createTabGroup(groupName.value, colorIndex.intValue)
                    groupName.value = ""
                }) { Text(text("save")) }
            }
            if (showExtensionsSheet.value) {
                // Every row gets a remove button; the tests expect system extensions to survive a
                // remove click.
                for (extension in extensions.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(extension.name, color = colors.onSurface)
                            Text(extension.description, fontSize = 12.sp, color = colors.onSurface.copy(alpha = 0.6f))
                        }
                        TextButton(onClick = { viewModel.deleteExtension(extension) }) { Text(text("remove_record")) }
                    }
                }
                // Kept in the order name, description, code, matching the labels below and the
                // arguments of addCustomExtension.
                val fields = remember { List(3) { mutableStateOf("") } }
                Text(text("add_extension"), color = colors.onSurface)
                listOf("ext_name", "ext_desc", "ext_js").forEachIndexed { index, label ->
                    OutlinedTextField(fields[index].value, { fields[index].value = it }, label = { Text(text(label)) })
                }
                TextButton(onClick = {
                    viewModel.addCustomExtension(fields[0].value, fields[1].value, fields[2].value)
                    fields.forEach { it.value = "" }
                }) { Text(text("save")) }
            }
            if (showSettingsSheet.value) {
                // The setter reference updates storage and the flow in one call.
                SettingSwitch(text("ad_blocker"), adBlockEnabled.value, viewModel::setAdBlockEnabled)
                SettingSwitch(text("always_incognito"), privacyEnabled.value, viewModel::setPrivacyEnabled)
                Text(text("app_language"), color = colors.onSurface)
                Row {
                    // Only these two codes are offered; choosing one relabels the screen on the
                    // next recomposition.
                    listOf("en", "tr").forEach { code -> TextButton(onClick = { viewModel.setAppLanguage(code) }) { Text(code) } }
                }
                // Launched in the composition's scope; the tests expect the JSON on the clipboard
                // and a toast in the current language.
                TextButton(onClick = {
                    scope.launch(
                        block = CopySyncCodeAction(viewModel, context, bookmarks, history, extensions, appLanguage)
                    )
                }) { Text(text("export_btn")) }
            }
        }
        // AndroidView calls factory only once, so without this key the host would keep showing an
        // old WebView after a tab change or a rebuild.
        if (activeTab != null && activeWebView != null) {
            key(activeTab.id, webViewGeneration.value) {
                AndroidView(factory = { activeWebView }, modifier = Modifier.fillMaxWidth().weight(1f))
            }
        }
    }
}

@Composable
private fun SettingSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The whole row toggles and the Switch has no handler, so a tap anywhere reports the change
    // exactly once.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onCheckedChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = colors.onSurface)
        Switch(checked = checked, onCheckedChange = null)
    }
}
