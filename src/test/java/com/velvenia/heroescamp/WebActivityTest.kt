/*
 * Tests WebActivity through Robolectric's shadow WebView. openWeb goes through the Router as the
 * app does, so each screen gets the url extra that the route builds. The tests check the user
 * agent, the JavaScript bridge and the mixed-content setting. They drive progress and title by
 * calling the WebViewClient and WebChromeClient directly, and read URL flags that set the toolbar,
 * fullscreen and status bar. They also send custom-scheme links and downloads to other activities,
 * and walk back through pushed history before destroy removes the bridge.
 */
package com.velvenia.heroescamp

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.velvenia.heroescamp.login.LoginByPhoneActivity
import devserver.GameServer
import ezy.arch.router.Router
import me.dradalin.framework.Env
import me.dradalin.framework.webview.BasicJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL
import java.net.URLEncoder

/** Opens [url] in WebActivity as the app does (Router "web?url=<encoded>") and sets the screen up. */
internal fun openWeb(url: String): ActivityController<WebActivity> {
    // Encoding keeps the page's own query, such as ?id=7, inside the url value instead of turning
    // it into extra route parameters.
    Router.of("web?url=" + URLEncoder.encode(url, "utf-8")).go(RuntimeEnvironment.getApplication())
    // Builds the activity from the intent the Router started, so it gets the same extras the app
    // would pass.
    return Robolectric.buildActivity(WebActivity::class.java, nextActivity()).setup()
}

internal val WebActivity.webView: WebView get() = findViewById(R.id.web)

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @get:Rule val app = AppRule()
    @get:Rule val dir = TemporaryFolder()

    // Mask for dark status-bar icons; the decor view's systemUiVisibility and-ed with it gives
    // lightBar when they are on and 0 when they are off.
    private val lightBar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    private fun WebActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar)

    // Minimal main-frame GET request made with a gesture and no headers, enough to feed
    // shouldOverrideUrlLoading.
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun servedPageOpensWithAgentProgressAndTitle() {
        dir.newFile("notice.html").writeText("<html><head><title>Camp notice</title></head><body>hi</body></html>")
        // GameServer serves files/ paths from this temporary folder, so files/notice.html is the
        // file written above.
        GameServer.filesDir = dir.root
        val url = GameServer.baseUrl() + "files/notice.html?id=7"
        val web = openWeb(url).get()
        val shadow = shadowOf(web.webView)
        assertEquals(url, shadow.lastLoadedUrl)
        // The expected agent wraps a fresh WebView's default agent: package/versionName before it,
        // then official, versionCode and deviceId in parentheses after it.
        assertEquals("com.velvenia.heroescamp/${Env.versionName} ${WebView(web).settings.userAgentString} " +
                "(official; ${Env.versionCode}; ${Env.deviceId})", web.webView.settings.userAgentString)
        assertTrue(shadow.getJavascriptInterface("GOD") is BasicJSInterface)
        // the page's bridge is never reached by plain-HTTP content mixed into a secure page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.settings.mixedContentMode)

        val progress = web.findViewById<ProgressBar>(R.id.progress)
        // The shadow WebView does not load pages, so the test plays a load by calling the client
        // callbacks in the order a real load makes them.
        shadow.webViewClient.onPageStarted(web.webView, url, null)
        shadow.webChromeClient.onProgressChanged(web.webView, 60)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(60, progress.progress)
        // The title is read from the served file, so the page on the server and the toolbar title
        // are checked together.
        val html = URL(url).readText()
        shadow.webChromeClient.onReceivedTitle(web.webView, html.substringAfter("<title>").substringBefore("</title>"))
        shadow.webViewClient.onPageFinished(web.webView, url)
        assertEquals(View.GONE, progress.visibility)
        assertEquals("Camp notice", web.toolbar().title)
    }

    @Test
    fun urlFlagsHideTheTitleAndSetTheStatusBar() {
        val page = GameServer.baseUrl() + "files/a.html"
        val plain = openWeb(page).get()
        assertEquals(View.VISIBLE, plain.toolbar().visibility)
        assertEquals(0, plain.window.decorView.systemUiVisibility and lightBar)

        val notitle = openWeb("$page?notitle=1").get()
        // notitle=1 puts FLAG_FULLSCREEN on the window.
        assertTrue(notitle.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        val full = openWeb("$page?fullscreen=1").get()
        // fullscreen=1 hides the toolbar, turns on dark status icons and sets the status bar
        // colour to 0, which is fully transparent.
        assertEquals(View.GONE, full.toolbar().visibility)
        assertEquals(lightBar, full.window.decorView.systemUiVisibility and lightBar)
        assertEquals(0, full.window.statusBarColor)
        // darkfont=0 overrides fullscreen's dark icons, and darkfont=1 turns them on without
        // fullscreen.
        assertEquals(0, openWeb("$page?fullscreen=1&darkfont=0").get().window.decorView.systemUiVisibility and lightBar)
        assertEquals(lightBar, openWeb("$page?darkfont=1").get().window.decorView.systemUiVisibility and lightBar)
    }

    @Test
    fun appLinksGoToTheRouterAndDownloadsToTheBrowser() {
        val web = openWeb(GameServer.baseUrl() + "files/a.html").get()
        val client = shadowOf(web.webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(web.webView, request("wzzy://login/phone")))
        assertEquals(LoginByPhoneActivity::class.java.name, nextActivity().component?.className)

        val pdd = Uri.parse("pinduoduo://com.xunmeng.pinduoduo/goods.html?id=9")
        // Registering an activity for this VIEW intent lets the custom-scheme link resolve, and
        // the screen then hands it on as a VIEW intent carrying that URI.
        shadowOf(web.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, pdd), ResolveInfo())
        assertTrue(client.shouldOverrideUrlLoading(web.webView, request(pdd.toString())))
        assertEquals(pdd, nextActivity().data)

        // A plain http page link stays in the WebView: false is returned and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, request(GameServer.baseUrl() + "files/b.html")))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val apk = GameServer.baseUrl() + "files/game.apk"
        // Starting a download of an apk URL opens a VIEW intent for that URL instead of
        // downloading in the page.
        shadowOf(web.webView).downloadListener.onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1L)
        val view = nextActivity()
        assertEquals(Intent.ACTION_VIEW to Uri.parse(apk), view.action to view.data)
    }

    @Test
    fun backWalksThePageHistoryThenLeavesAndDestroyDropsTheBridge() {
        val page = GameServer.baseUrl() + "files/a.html"
        val screen = openWeb(page)
        val web = screen.get()
        // Two pushed entries give the WebView one earlier page to go back to.
        shadowOf(web.webView).pushEntryToHistory(page)
        shadowOf(web.webView).pushEntryToHistory("$page#b")
        val toolbar = web.toolbar()
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertEquals(1, shadowOf(web.webView).goBackInvocations)
        assertFalse(web.isFinishing)
        // After that one step back no earlier page remains, so back now finishes the screen.
        web.onBackPressed()
        assertTrue(web.isFinishing)

        // Kept before destroy so its shadow can still be checked once the activity is gone.
        val webView = web.webView
        screen.pause().stop().destroy()
        assertNull(shadowOf(webView).getJavascriptInterface("GOD"))
    }
}
