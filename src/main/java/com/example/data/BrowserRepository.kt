/*
 * Keeps browser data on the device. Each write runs on the calling thread through one helper, then
 * reloads its table into the flow before returning, so a caller sees the new list at once.
 * Settings are properties read from preferences on every access, with no flow of their own. Export
 * serialises the lists the caller passes in, together with the current settings.
 */
package com.example.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.content.contentValuesOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * One SQLite database holds the tabs, groups, bookmarks, history and extensions; each list is a
 * StateFlow read again after every write to its table. The settings live in SharedPreferences.
 */
class BrowserRepository(context: Context) {
    /**
     * writableDatabase is fetched eagerly, so building a repository opens or creates the file at
     * once on the calling thread.
     */
    private val db = object : SQLiteOpenHelper(context, "browser.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Booleans are stored as INTEGER 0 or 1, and groupId is NULL for an ungrouped tab.
            db.execSQL("CREATE TABLE tabs (id TEXT PRIMARY KEY, title TEXT, url TEXT, isIncognito INTEGER, groupId TEXT)")
            db.execSQL("CREATE TABLE tab_groups (id TEXT PRIMARY KEY, name TEXT, colorIndex INTEGER)")
            // URL is the primary key, so a second insert of the same URL fails;
            // SQLiteDatabase.insert reports this by returning -1, not by throwing.
            db.execSQL("CREATE TABLE bookmarks (url TEXT PRIMARY KEY, title TEXT)")
            // The growing id gives the newest-first order used by loadHistory.
            db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, visitedAt INTEGER)")
            db.execSQL("CREATE TABLE extensions (id TEXT PRIMARY KEY, name TEXT, description TEXT, jsCode TEXT, isEnabled INTEGER, isSystem INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }.writableDatabase

    /**
     * Settings are saved with apply(), which updates the in-memory values at once and writes to
     * disk in the background.
     */
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    private val _tabs = MutableStateFlow(emptyList<TabItem>())
    val tabs: StateFlow<List<TabItem>> = _tabs
    private val _tabGroups = MutableStateFlow(emptyList<TabGroup>())
    val tabGroups: StateFlow<List<TabGroup>> = _tabGroups
    private val _bookmarks = MutableStateFlow(emptyList<Bookmark>())
    val bookmarks: StateFlow<List<Bookmark>> = _bookmarks
    private val _history = MutableStateFlow(emptyList<HistoryItem>())
    val history: StateFlow<List<HistoryItem>> = _history
    private val _extensions = MutableStateFlow(emptyList<ExtensionItem>())
    val extensions: StateFlow<List<ExtensionItem>> = _extensions

    /**
     * When nothing is saved, ad blocking is on, privacy off and the language "en".
     */
    var adBlockEnabled: Boolean
        get() = prefs.getBoolean("ad_block", true)
        set(value) = prefs.edit().putBoolean("ad_block", value).apply()
    var privacyEnabled: Boolean
        get() = prefs.getBoolean("privacy", false)
        set(value) = prefs.edit().putBoolean("privacy", value).apply()
    var appLanguage: String
        get() = prefs.getString("language", "en") ?: "en"
        set(value) = prefs.edit().putString("language", value).apply()

    /**
     * Fills every flow before the view model reads them, so its first values are the stored data
     * and not empty lists.
     */
    init {
        loadTabs()
        loadTabGroups()
        loadBookmarks()
        loadHistory()
        loadExtensions()
    }

    /**
     * An empty table gives an empty list; use closes the cursor even if a row mapping throws.
     */
    private fun <T> query(sql: String, row: (Cursor) -> T): List<T> =
        db.rawQuery(sql, null).use { c -> buildList { while (c.moveToNext()) add(row(c)) } }

    private fun loadTabs() {
        // rowid keeps insertion order, and UPDATE keeps a row's rowid, so an edited tab stays
        // first.
        _tabs.value = query("SELECT id, title, url, isIncognito, groupId FROM tabs ORDER BY rowid") {
            TabItem(it.getString(0), it.getString(1), it.getString(2), it.getInt(3) != 0, it.getString(4))
        }
    }

    private fun loadTabGroups() {
        _tabGroups.value = query("SELECT id, name, colorIndex FROM tab_groups ORDER BY rowid") {
            TabGroup(it.getString(0), it.getString(1), it.getInt(2))
        }
    }

    private fun loadBookmarks() {
        _bookmarks.value = query("SELECT title, url FROM bookmarks ORDER BY rowid") {
            Bookmark(it.getString(0), it.getString(1))
        }
    }

    private fun loadHistory() {
        // Newest first, e.g. visits A then B load as [B, A].
        _history.value = query("SELECT title, url, visitedAt FROM history ORDER BY id DESC") {
            HistoryItem(it.getString(0), it.getString(1), it.getLong(2))
        }
    }

    private fun loadExtensions() {
        _extensions.value = query("SELECT id, name, description, jsCode, isEnabled, isSystem FROM extensions ORDER BY rowid") {
            ExtensionItem(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getInt(4) != 0, it.getInt(5) != 0)
        }
    }

    // Only the written table is read again, so its list alone is refreshed
    private fun write(reload: () -> Unit, block: SQLiteDatabase.() -> Unit) {
        // No transaction wraps the write, and the flow changes only after the SQL has finished.
        db.block()
        reload()
    }

    /**
     * Boolean values are stored as 1 or 0, which the loaders read back with getInt != 0.
     */
    private fun tabValues(tab: TabItem) = contentValuesOf(
        "id" to tab.id, "title" to tab.title, "url" to tab.url, "isIncognito" to tab.isIncognito, "groupId" to tab.groupId
    )

    fun insertTab(tab: TabItem) = write(::loadTabs) { insert("tabs", null, tabValues(tab)) }

    /**
     * Rewrites every column of the row with that id, so callers pass a full copied item; an
     * unknown id changes nothing.
     */
    fun updateTab(tab: TabItem) = write(::loadTabs) { update("tabs", tabValues(tab), "id = ?", arrayOf(tab.id)) }

    fun insertTabGroup(group: TabGroup) = write(::loadTabGroups) {
        insert("tab_groups", null, contentValuesOf("id" to group.id, "name" to group.name, "colorIndex" to group.colorIndex))
    }

    fun insertBookmark(bookmark: Bookmark) = write(::loadBookmarks) {
        insert("bookmarks", null, contentValuesOf("title" to bookmark.title, "url" to bookmark.url))
    }

    /**
     * A URL that is not saved deletes nothing, and the list is reloaded unchanged.
     */
    fun deleteBookmark(url: String) = write(::loadBookmarks) { delete("bookmarks", "url = ?", arrayOf(url)) }

    fun insertHistory(item: HistoryItem) = write(::loadHistory) {
        insert("history", null, contentValuesOf("title" to item.title, "url" to item.url, "visitedAt" to item.visitedAt))
    }

    fun insertExtension(extension: ExtensionItem) = write(::loadExtensions) {
        insert("extensions", null, contentValuesOf(
            "id" to extension.id, "name" to extension.name, "description" to extension.description,
            "jsCode" to extension.jsCode, "isEnabled" to extension.isEnabled, "isSystem" to extension.isSystem
        ))
    }

    fun deleteExtension(extension: ExtensionItem) = write(::loadExtensions) { delete("extensions", "id = ?", arrayOf(extension.id)) }

    /**
     * Reads no tables; e.g. one bookmark gives a "bookmarks" array with one {title, url} object
     * beside history, extensions and settings.
     */
    fun exportBackupJson(bookmarks: List<Bookmark>, history: List<HistoryItem>, extensions: List<ExtensionItem>): String =
        JSONObject()
            .put("bookmarks", JSONArray(bookmarks.map { JSONObject().put("title", it.title).put("url", it.url) }))
            .put("history", JSONArray(history.map {
                JSONObject().put("title", it.title).put("url", it.url).put("visitedAt", it.visitedAt)
            }))
            .put("extensions", JSONArray(extensions.map {
                JSONObject().put("id", it.id).put("name", it.name).put("description", it.description)
                    .put("jsCode", it.jsCode).put("isEnabled", it.isEnabled).put("isSystem", it.isSystem)
            }))
            .put("settings", JSONObject().put("adBlockEnabled", adBlockEnabled)
                .put("privacyEnabled", privacyEnabled).put("appLanguage", appLanguage))
            .toString()
}
