/*
 * Drives the real MainActivity under Robolectric. The tests find the WebView in the view tree and
 * call its client's callbacks by hand to act out page loads, crashes and resource requests. Each
 * test checks both Compose nodes and the view model's flows, so it covers the path from a callback
 * through the view model and repository back to the screen. The factory reset has to run before
 * the compose rule launches the activity, which the rule order ensures.
 */
package com.example

import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.example.data.ExtensionItem
import java.io.File
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // The sandbox keeps static state between tests, and the view model factory holds the first
    // test's Application (and so its data folder): drop it before each test starts the activity.
    @get:Rule(order = 0)
    val freshViewModelFactory = object : ExternalResource() {
        // Reflection is needed because the cached factory instance is private.
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
            isAccessible = true
            set(null, null)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Resolved from the activity each time, so it is the same instance the screen uses.
     */
    private val viewModel get() = ViewModelProvider(rule.activity)[BrowserViewModel::class.java]
    /**
     * The screen treats the first tab as active; the getter rereads the flow for the latest copy.
     */
    private val tab get() = viewModel.tabs.value.first()

    /**
     * Depth-first search of the view tree for the first WebView, so a rebuilt one is found anew.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    private fun webView() = findWebView(rule.activity.window.decorView)!!
    private fun client() = shadowOf(webView()).webViewClient

    /**
     * Runs pending main-looper tasks, then waits for Compose to settle.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    /**
     * Built through a dynamic proxy: getUrl returns the parsed URL, and every other method returns
     * null, so calling a Boolean method on it would fail.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
        if (method.name == "getUrl") Uri.parse(url) else null
    } as WebResourceRequest

    /**
     * Matches any node with progress range info, which here is the LinearProgressIndicator.
     */
    private val progressBar = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startsOnANewTabAndWritesItsFirstScreen() {
        rule.onNodeWithText("New Tab").assertExists()
        assertEquals("about:blank", shadowOf(webView()).lastLoadedUrl)
        val screen = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun browsingLoadsTheAddressAndRecordsTheVisit() {
        rule.onNode(hasSetTextAction()).performTextInput("example.com")
        rule.onNode(hasSetTextAction()).performImeAction()
        val view = webView()
        assertEquals("https://example.com", shadowOf(view).lastLoadedUrl)

        // Called directly on the client; the test expects progress below 100 and a Loading...
        // title.
        client().onPageStarted(view, "https://example.com/", null)
        idle()
        rule.onNode(progressBar).assertExists()
        rule.onNodeWithText("Loading...").assertExists()

        // Set before onPageFinished so the client reads it when it refreshes the back and forward
        // flags.
        shadowOf(view).setCanGoBack(true)
        client().onPageFinished(view, "https://example.com/")
        idle()
        rule.onNode(progressBar).assertDoesNotExist()
        rule.onNode(hasSetTextAction()).assert(hasText("https://example.com/"))
        assertEquals(view.title to "https://example.com/", tab.title to tab.url)
        rule.onNodeWithText("Back").assertIsEnabled()
        rule.onNodeWithText("Forward").assertIsNotEnabled()
        assertEquals(listOf("https://example.com/"), viewModel.history.value.map { it.url })

        // With privacy on, a finished page must add no history, so the count stays 1.
        viewModel.setPrivacyEnabled(true)
        client().onPageFinished(view, "https://private.test/")
        assertEquals(1, viewModel.history.value.size)
    }

    @Test
    fun finishedPagesRunOnlyEnabledExtensions() {
        viewModel.repository.insertExtension(ExtensionItem("on", "On", "", "window.on = 1", true, false))
        viewModel.repository.insertExtension(ExtensionItem("off", "Off", "", "window.off = 1", false, false))
        client().onPageFinished(webView(), "https://example.com/")
        // Extensions load in insertion order, so had the disabled one run, the last script would
        // be window.off = 1.
        assertEquals("window.on = 1", shadowOf(webView()).lastEvaluatedJavascript)
    }

    @Test
    fun adRequestsGetAnEmptyAnswerWhileTheBlockerIsOn() {
        val blocked = client().shouldInterceptRequest(webView(), request("https://ads.doubleclick.net/ad.js"))
        // read() returning -1 means an empty body; a null result lets the WebView load the request
        // itself.
        assertEquals(-1, blocked!!.data.read())
        assertNull(client().shouldInterceptRequest(webView(), request("https://example.com/app.js")))
        viewModel.setAdBlockEnabled(false)
        // The setting is read on each request, so switching it off lets the same ad URL through.
        assertNull(client().shouldInterceptRequest(webView(), request("https://ads.doubleclick.net/ad.js")))
    }

    @Test
    fun bookmarksAreStoredOpenedAndRemoved() {
        viewModel.updateTabInfo(tab.id, "Example", "https://example.com/")
        rule.onNodeWithText("Add to Bookmarks").performClick()
        assertEquals(listOf("https://example.com/"), viewModel.bookmarks.value.map { it.url })

        // Changing the tab after bookmarking shows that the click loads the bookmark's URL and not
        // the tab's.
        viewModel.updateTabInfo(tab.id, "Other", "https://other.test/")
        rule.onNodeWithText("Bookmarks").performClick()
        rule.onNodeWithText("Example").performClick()
        assertEquals("https://example.com/", shadowOf(webView()).lastLoadedUrl)
        rule.onNodeWithText("Loading...").assertExists()
        // Opening a bookmark closes the panel, so its entry disappears.
        rule.onNodeWithText("Example").assertDoesNotExist()

        rule.onNodeWithText("Bookmarks").performClick()
        rule.onNodeWithText("Remove Record").performClick()
        assertTrue(viewModel.bookmarks.value.isEmpty())
        rule.onNodeWithText("No bookmarks saved yet.").assertExists()
    }

    @Test
    fun aTabJoinsANewGroupAndLeavesIt() {
        rule.onNodeWithText("Add to Group").performClick()
        rule.onNodeWithText("Select the category you want to save this tab to:").assertExists()
        rule.onNodeWithText("Group Name").performTextInput("Work")
        // Scrolled first because Save can sit below the panel's visible height.
        rule.onNodeWithText("Save").performScrollTo().performClick()
        val group = viewModel.tabGroups.value.single()
        assertEquals("Work", group.name)

        // In the assign panel, clicking the group name moves the tab into it, and the header then
        // shows it.
        rule.onNodeWithText("Work").performClick()
        assertEquals(group.id, tab.groupId)
        rule.onNodeWithText("Work").assertExists()

        rule.onNodeWithText("Add to Group").performClick()
        // None clears the group, so the header no longer shows Work.
        rule.onNodeWithText("None").performClick()
        assertNull(tab.groupId)
        rule.onNodeWithText("Work").assertDoesNotExist()
    }

    @Test
    fun aCrashedRendererIsReplacedByAFreshWebView() {
        // Sets the stored URL that the rebuilt WebView must open.
        viewModel.updateTabInfo(tab.id, "Page", "https://page.test/")
        val dead = webView()
        // Returning true marks the crash as handled; the old view must be destroyed and a new one
        // built with its own client.
        assertTrue(client().onRenderProcessGone(dead, null))
        idle()
        val fresh = webView()
        assertNotSame(dead, fresh)
        assertTrue(shadowOf(dead).wasDestroyCalled())
        assertEquals("https://page.test/", shadowOf(fresh).lastLoadedUrl)
        assertNotNull(shadowOf(fresh).webViewClient)
    }

    @Test
    fun extensionsAreAddedAndRemovedButSystemOnesStay() {
        rule.onNodeWithText("Extensions").performClick()
        rule.onNodeWithText("Extension Name").performScrollTo().performTextInput("Dark")
        rule.onNodeWithText("Description").performScrollTo().performTextInput("Darkens pages")
        rule.onNodeWithText("JavaScript Code (Self-executing function)").performScrollTo().performTextInput("document.body.style.background='#000'")
        rule.onNodeWithText("Save").performScrollTo().performClick()
        rule.onNodeWithText("Darkens pages").assertExists()
        val added = viewModel.extensions.value.single()
        assertTrue(added.isEnabled)
        assertEquals("Dark" to "document.body.style.background='#000'", added.name to added.jsCode)

        rule.onNodeWithText("Remove Record").performScrollTo().performClick()
        rule.onNodeWithText("Dark").assertDoesNotExist()

        // A system extension's remove button must not delete it.
        viewModel.repository.insertExtension(ExtensionItem("system", "Built-in", "", "", true, true))
        rule.onNodeWithText("Remove Record").performScrollTo().performClick()
        rule.onNodeWithText("Built-in").assertExists()
        assertEquals(listOf("system"), viewModel.extensions.value.map { it.id })
    }

    @Test
    fun settingsSwitchesAndLanguageApplyAtOnce() {
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Ad Blocker").performScrollTo().performClick()
        rule.onNodeWithText("Always Incognito Mode").performScrollTo().performClick()
        assertFalse(viewModel.adBlockEnabled.value)
        assertTrue(viewModel.privacyEnabled.value)

        // The tr code relabels the screen at once, with no restart.
        rule.onNodeWithText("tr").performScrollTo().performClick()
        rule.onNodeWithText("Ayarlar").assertExists()
        rule.onNodeWithText("Settings").assertDoesNotExist()
    }

    @Test
    fun exportCopiesTheSyncCodeAndToastsInTheCurrentLanguage() {
        viewModel.toggleBookmark("Kept", "https://kept.test/")
        viewModel.registerVisit("Visited", "https://visited.test/")
        viewModel.repository.insertExtension(ExtensionItem("ext", "Dark", "Darkens pages", "void 0", true, false))
        viewModel.setAppLanguage("tr")

        rule.onNodeWithText("Ayarlar").performClick()
        rule.onNodeWithText("Veriyi Dışa Aktar").performScrollTo().performClick()
        // The export runs in a coroutine, so this wait lets it finish before the clipboard is
        // read.
        rule.waitForIdle()

        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        val code = JSONObject(clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("https://kept.test/", code.getJSONArray("bookmarks").getJSONObject(0).getString("url"))
        assertEquals("Visited", code.getJSONArray("history").getJSONObject(0).getString("title"))
        assertEquals("void 0", code.getJSONArray("extensions").getJSONObject(0).getString("jsCode"))
        assertEquals("tr", code.getJSONObject("settings").getString("appLanguage"))
        // The toast must use the language chosen in this test, not the one at start.
        assertEquals(Locales.getText("tr", "copy_success"), ShadowToast.getTextOfLatestToast())
    }
}
