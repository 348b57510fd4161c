/*
 * Shows the page given by the url argument in a WebView, with a toolbar and progress bar around
 * it. Query markers in the url change the window: "notitle=1" goes fullscreen before the layout
 * exists, "fullscreen=1" hides the toolbar, and "darkfont" sets the status bar icon colour. Links
 * with two custom schemes go to the Router, downloads go to another app, and page scripts get a
 * bridge object named "GOD". onDestroy tears the WebView down, and Back moves through the page
 * history before it leaves the activity.
 */
package com.velvenia.heroescamp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.elvishew.xlog.XLog
import ezy.arch.router.Router
import ezy.handy.argument.ArgumentString
import ezy.ui.systemui.SystemUI
import kotlinx.android.synthetic.main.activity_web.*
import me.dradalin.framework.Env
import me.dradalin.framework.extenstion.view.navigationAsBackButton
import me.dradalin.framework.ui.ArchActivity
import me.dradalin.framework.webview.BasicJSInterface

class WebActivity : ArchActivity(R.layout.activity_web) {
    /**
     * The url is read from the launch arguments and used in onCreate before the layout is set.
     */
    private var url:String by ArgumentString()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this check runs before
        // super.onCreate.
        if(url.contains("notitle=1")){
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSetupUI() {
        // Default status bar look; the url checks below may override it.
        SystemUI.statusBar(this).apply { color(ContextCompat.getColor(this@WebActivity, R.color.color_364354));dark(false);}
        if(url.contains("fullscreen=1")){
            toolbar.visibility = View.GONE
            // With "fullscreen=1" the page draws under a transparent status bar with dark icons.
            SystemUI.statusBar(this).translucent().apply { color(Color.TRANSPARENT);dark(true);}
        }
        // Runs after the fullscreen block, so an explicit darkfont value overrides the icon colour
        // it chose; with no darkfont marker the earlier setting stays.
        if(url.contains("darkfont=1")){
            SystemUI.statusBar(this).dark(true)
        }else if(url.contains("darkfont=0")){
            SystemUI.statusBar(this).dark(false)
        }
        XLog.e("网页页面---------------")

        toolbar.navigationAsBackButton(this)
        // Keeps the default user agent and wraps it with the package name and version, plus
        // channel, version code and device id, so the server can identify the app.
        web.settings.userAgentString = "${packageName}/${Env.versionName} ${web.settings.userAgentString} " +
                "(${Env.channel}; ${Env.versionCode}; ${Env.deviceId})"
        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                // Returning true stops the WebView from loading these schemes itself; any other
                // scheme falls through to the default handling.
                when (request.url.scheme) {
                    "wzzy", "pinduoduo" -> {
                        Router.of(request.url).go(this@WebActivity)
                        return true
                    }
                }

                return super.shouldOverrideUrlLoading(view, request)
            }
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
            }
        }
        web.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A null title leaves the current toolbar title in place.
                title?.let { toolbar.title = it }
            }
        }
        initWebSettings(web)
        web.setDownloadListener(object : DownloadListener {
            // The WebView does not download the file; the url is opened as a browsable VIEW intent
            // so another app handles it.
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                startActivity(intent)
            }
        })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            // Third-party cookies can only be set per WebView from Lollipop on.
            cookieManager.setAcceptThirdPartyCookies(web, true)
        }
        // Page scripts reach BasicJSInterface as the global "GOD"; onDestroy removes it before
        // destroying the WebView.
        web.addJavascriptInterface(BasicJSInterface(this, web), "GOD")
        web.requestFocus()
        web.loadUrl(url)
    }
    fun initWebSettings(web : WebView){
        val webSettings = web.settings
        //设置webview是否保存表单数据。
        webSettings.setSaveFormData(true)
        //启用支持Application Caches
        webSettings.setAppCacheEnabled(true)
        //设置Application Caches的路径
        webSettings.setAppCachePath(web.context.cacheDir.absolutePath)
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true)
        web.settings.databaseEnabled = true
        //开启web端的HTML5地理定位需要
        webSettings.setGeolocationEnabled(true)
        // 设置可以支持缩放
        webSettings.setSupportZoom(true)
        // 不使用内置缩放控件
        webSettings.setBuiltInZoomControls(false)
        //隐藏缩放工具
        webSettings.setDisplayZoomControls(false)
        //允许访问文件
        webSettings.setAllowContentAccess(true)
        webSettings.setAllowFileAccess(true)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.textZoom = 100
        //开启javascript
        web.settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Secure pages will not load plain-http subresources.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        //开启debug,开启后可以进行页面调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of web content is tied to the app's debuggable flag.
            WebView.setWebContentsDebuggingEnabled(Env.isDebuggable)
        }
        //是否使用WideViewport模式。让网页自适应移动尺寸
        webSettings.setUseWideViewPort(true)
        //设置布局模式，如果不设这个值，则不会根据屏幕的大小去缩放网页的内容。
        webSettings.setLoadWithOverviewMode(true)
        //自动加载图片
        webSettings.loadsImagesAutomatically = true
        webSettings.blockNetworkImage = false
        webSettings.blockNetworkLoads = false
        // 提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Web databases are kept in a private app directory, and geolocation data in filesDir.
        webSettings.databasePath = web.context.getDir("database", Context.MODE_PRIVATE).path
        webSettings.setGeolocationDatabasePath(web.context.filesDir.path)
    }
    override fun onDestroy() {
        // The bridge is removed and loading is stopped before destroy(); the WebView is detached
        // from its parent only after it has been destroyed.
        web.removeJavascriptInterface("GOD")
        web.stopLoading()
        web.clearHistory()
        web.removeAllViews()
        web.destroy()
        val viewParent = web.parent
        if (null != viewParent && viewParent is ViewGroup) {
            viewParent.removeView(web)
        }
        super.onDestroy()
    }
    override fun onBackPressed() {
        // Back walks the page history first and closes the activity only when no earlier page is
        // left.
        if(web.canGoBack()){
            web.goBack()
        }else{
            super.onBackPressed()
        }
    }
}
