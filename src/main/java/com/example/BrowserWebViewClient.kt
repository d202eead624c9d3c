/*
 * Connects one pooled WebView to shared browser state. Load events update progress, the address
 * field, back/forward flags and tab info in the view model. Requests that isAdUrl flags are
 * blocked while ad blocking is on, history is recorded outside incognito and privacy modes, and
 * enabled extension scripts run after each load.
 */
package com.example

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import java.io.ByteArrayInputStream

/**
 * key identifies this tab both in webViewPool and in viewModel.tabs; a null key skips the pool and
 * generation updates when the renderer dies.
 */
class BrowserWebViewClient(
    private val key: String?,
    private val webViewPool: MutableMap<String, WebView>,
    private val webViewGeneration: MutableState<Int>,
    private val viewModel: BrowserViewModel,
    private val webProgress: MutableState<Int>,
    private val inputUrl: MutableState<TextFieldValue>,
    private val canGoBack: MutableState<Boolean>,
    private val canGoForward: MutableState<Boolean>
) : WebViewClient() {
    /**
     * Returning true tells WebView the crash was handled, so the app process is not killed;
     * teardown is posted to the main looper and runs after this method returns.
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        if (view == null) return true
        Handler(Looper.getMainLooper()).post {
            try {
                (view.parent as? ViewGroup)?.removeView(view)
                if (key != null) {
                    webViewPool.remove(key)
                    // The generation bump lets observers of this state see that the pooled view
                    // for key is gone.
                    webViewGeneration.value += 1
                }
                view.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        try {
            val reqUrl = request?.url?.toString() ?: return null
            if (viewModel.adBlockEnabled.value && isAdUrl(reqUrl)) {
                // A blocked request gets an empty text body instead of reaching the network.
                return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Requests that are not blocked, or that threw above, fall through to the default
        // handling.
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Progress only goes to 10 here and to 100 in onPageFinished, with no values between from
        // this class.
        webProgress.value = 10
        url?.let {
            if (it != "about:blank") {
                // The tab shows localized loading text until onPageFinished sets the real title;
                // about:blank never overwrites the tab or the address bar here.
                viewModel.updateTabInfo(key, Locales.getText(viewModel.appLanguage.value, "loading"), it)
                inputUrl.value = TextFieldValue(it)
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webProgress.value = 100
        canGoBack.value = view?.canGoBack() ?: false
        canGoForward.value = view?.canGoForward() ?: false

        val title = view?.title ?: ""
        url?.let {
            viewModel.updateTabInfo(key, title.ifBlank { it }, it)
            if (it != "about:blank") {
                inputUrl.value = TextFieldValue(it)
                // A key that matches no tab counts as not incognito.
                val isIncognito = viewModel.tabs.value.find { t -> t.id == key }?.isIncognito == true
                if (!isIncognito && !viewModel.privacyEnabled.value) {
                    viewModel.registerVisit(title.ifBlank { it }, it)
                }
            }
            // Inject Custom Extensions Scripts
            viewModel.extensions.value.forEach { ext ->
                if (ext.isEnabled) {
                    // Enabled scripts run in list order after every finished load with a non-null
                    // URL, about:blank included.
                    view?.evaluateJavascript(ext.jsCode, null)
                }
            }
        }
    }
}
