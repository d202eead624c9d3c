/*
 * Holds the screen's browser state. The list flows are passed straight through from the
 * repository. The three settings are copied into local StateFlows once, and each setter writes the
 * repository first and then its flow. On first start with no stored tab, one blank tab is
 * inserted. Group creation and extension changes are launched in viewModelScope, while the other
 * writes run on the caller's thread.
 */
package com.example

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.Bookmark
import com.example.data.BrowserRepository
import com.example.data.ExtensionItem
import com.example.data.HistoryItem
import com.example.data.TabItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.UUID

class BrowserViewModel(application: Application) : AndroidViewModel(application) {
    val repository = BrowserRepository(application)

    val tabs = repository.tabs
    val bookmarks = repository.bookmarks
    val history = repository.history
    val tabGroups = repository.tabGroups
    val extensions = repository.extensions

    /**
     * Read only at construction, so a setting changed straight through repository would not reach
     * these flows; changes must go through the setters below.
     */
    private val _adBlockEnabled = MutableStateFlow(repository.adBlockEnabled)
    val adBlockEnabled: StateFlow<Boolean> = _adBlockEnabled
    private val _privacyEnabled = MutableStateFlow(repository.privacyEnabled)
    val privacyEnabled: StateFlow<Boolean> = _privacyEnabled
    private val _appLanguage = MutableStateFlow(repository.appLanguage)
    val appLanguage: StateFlow<String> = _appLanguage

    init {
        // Runs after the repository has loaded stored tabs, so a saved tab prevents a second blank
        // one; with the default "en" the title is "New Tab", as the tests expect.
        if (tabs.value.isEmpty()) {
            val title = Locales.getText(appLanguage.value, "new_tab")
            repository.insertTab(TabItem(UUID.randomUUID().toString(), title, "about:blank", false, null))
        }
    }

    fun setAdBlockEnabled(enabled: Boolean) {
        repository.adBlockEnabled = enabled
        _adBlockEnabled.value = enabled
    }

    fun setPrivacyEnabled(enabled: Boolean) {
        repository.privacyEnabled = enabled
        _privacyEnabled.value = enabled
    }

    fun setAppLanguage(language: String) {
        repository.appLanguage = language
        _appLanguage.value = language
    }

    /**
     * A null or unknown id matches no tab and does nothing; copy keeps the id, incognito flag and
     * group.
     */
    fun updateTabInfo(id: String?, title: String, url: String) {
        tabs.value.find { it.id == id }?.let { repository.updateTab(it.copy(title = title, url = url)) }
    }

    fun updateTabGroup(tabId: String, groupId: String?) {
        tabs.value.find { it.id == tabId }?.let { repository.updateTab(it.copy(groupId = groupId)) }
    }

    /**
     * Decided by URL alone against the in-memory list, so two calls with one URL add and then
     * remove it, whatever the titles.
     */
    fun toggleBookmark(title: String, url: String) {
        if (bookmarks.value.any { it.url == url }) {
            repository.deleteBookmark(url)
        } else {
            repository.insertBookmark(Bookmark(title, url))
        }
    }

    /**
     * Each call adds a row, so repeat visits to one URL stay separate entries stamped in
     * wall-clock milliseconds.
     */
    fun registerVisit(title: String, url: String) {
        repository.insertHistory(HistoryItem(title, url, System.currentTimeMillis()))
    }

    fun createTabGroup(name: String, colorIndex: Int) {
        // The tests read the new group right after this call, which relies on the launched block
        // having run at once on the main thread.
        viewModelScope.launch(block = BrowserViewModelCreateTabGroupClosure(name, colorIndex, this))
    }

    fun addCustomExtension(name: String, desc: String, jsCode: String) {
        viewModelScope.launch(block = BrowserViewModelAddCustomExtensionClosure(name, desc, jsCode, this))
    }

    fun deleteExtension(extension: ExtensionItem) {
        viewModelScope.launch(block = BrowserViewModelDeleteExtensionClosure(extension, this))
    }
}
