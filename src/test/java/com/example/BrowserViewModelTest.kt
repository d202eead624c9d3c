/*
 * Checks persistence by building view models over the same Robolectric application: what one
 * instance writes, a fresh instance must load back from the database and preferences. It also
 * checks the default settings, how isAdUrl matches hosts, and how Locales falls back.
 */
package com.example

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowserViewModelTest {
    private fun newViewModel() = BrowserViewModel(RuntimeEnvironment.getApplication())

    @Test
    fun whatOneViewModelWritesANewOneReadsBack() {
        val first = newViewModel()
        // single() also checks that init inserted exactly one tab into the empty database.
        val tab = first.tabs.value.single()
        assertEquals("about:blank", tab.url)
        assertEquals("New Tab", tab.title)
        first.toggleBookmark("Kept", "https://kept.test/")
        first.toggleBookmark("Dropped", "https://dropped.test/")
        // Toggling the same URL twice must leave no bookmark, so only the Kept URL survives.
        first.toggleBookmark("Dropped", "https://dropped.test/")
        first.registerVisit("Visited", "https://visited.test/")
        first.createTabGroup("Work", 2)
        // Read right after createTabGroup, so this relies on the launched block having already run
        // on the main thread.
        val group = first.tabGroups.value.single()
        first.updateTabInfo(tab.id, "Page", "https://page.test/")
        first.updateTabGroup(tab.id, group.id)
        first.addCustomExtension("Dark", "Darkens pages", "document.body.style.background='#000'")
        first.setAdBlockEnabled(false)
        first.setPrivacyEnabled(true)
        first.setAppLanguage("tr")

        val second = newViewModel()
        // A fresh view model finds this stored tab and adds no blank one; the comparison covers
        // the id, the incognito flag and all three updates.
        assertEquals(listOf(tab.copy(title = "Page", url = "https://page.test/", groupId = group.id)), second.tabs.value)
        assertEquals(listOf("https://kept.test/"), second.bookmarks.value.map { it.url })
        assertEquals("Visited", second.history.value.single().title)
        assertEquals("Work" to 2, group.name to group.colorIndex)
        assertEquals(listOf(group), second.tabGroups.value)
        val extension = second.extensions.value.single()
        assertTrue(extension.isEnabled && !extension.isSystem)
        assertEquals("Darkens pages", extension.description)
        assertFalse(second.adBlockEnabled.value)
        assertTrue(second.privacyEnabled.value)
        assertEquals("tr", second.appLanguage.value)

        second.updateTabGroup(tab.id, null)
        second.deleteExtension(extension)
        // A null groupId must be stored as NULL and read back as null.
        assertEquals(null, newViewModel().tabs.value.single().groupId)
        assertTrue(newViewModel().extensions.value.isEmpty())
    }

    @Test
    fun settingsDefaultToAdBlockOnPrivacyOffEnglish() {
        val viewModel = newViewModel()
        assertTrue(viewModel.adBlockEnabled.value)
        assertFalse(viewModel.privacyEnabled.value)
        assertEquals("en", viewModel.appLanguage.value)
    }

    @Test
    fun adUrlsMatchListedHostsAndTheirSubdomainsOnly() {
        assertTrue(isAdUrl("https://doubleclick.net/ad.js"))
        // Matches despite the mixed case and the deeper subdomain, because the host is lowercased
        // and compared against a dot-prefixed suffix.
        assertTrue(isAdUrl("https://stats.g.DoubleClick.net/pixel"))
        // A host that only ends with the name, or a path that contains it, must not match.
        assertFalse(isAdUrl("https://notdoubleclick.net/ad.js"))
        assertFalse(isAdUrl("https://example.com/doubleclick.net"))
        assertFalse(isAdUrl("not a url"))
    }

    @Test
    fun localesFallBackToEnglishThenToTheKey() {
        assertEquals("Yer İmleri", Locales.getText("tr", "bookmarks"))
        assertEquals("Bookmarks", Locales.getText("xx", "bookmarks"))
        // An unknown language falls back to English, and an unknown key to the key itself.
        assertEquals("no_such_key", Locales.getText("tr", "no_such_key"))
    }
}
