/*
 * Immutable records that the repository maps to and from table rows; tabs are changed through
 * copy() and then written back whole.
 */
package com.example.data

data class Bookmark(val title: String, val url: String)

data class HistoryItem(val title: String, val url: String, val visitedAt: Long)

data class ExtensionItem(
    val id: String,
    val name: String,
    val description: String,
    val jsCode: String,
    val isEnabled: Boolean,
    val isSystem: Boolean
)

data class TabGroup(val id: String, val name: String, val colorIndex: Int)

data class TabItem(
    val id: String,
    val title: String,
    val url: String,
    val isIncognito: Boolean,
    val groupId: String?
)
