/*
 * Hosts a web storefront in one WebView and links it to native code through a JavaScript bridge,
 * so the page can hand back member info, language, top-bar state and forced-update requests.
 * onCreate configures the WebView and then calls initialize, which runs preparations (Moshi, a
 * Conscrypt-backed OkHttp client, Retrofit, WebServiceWorker install) in a coroutine. Only when
 * that succeeds is the page loaded; a failure retries after a minute. Deep links arriving through
 * onCreate or onNewIntent go to handleIntent, which rewrites the shared url field and loads it.
 * Notification and web-geolocation permission requests share one listener field and are resolved
 * in onRequestPermissionsResult.
 */
package com.ld.an.phd

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.braze.Braze
import com.ld.an.phd.api.WebServiceWorker
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.databinding.ActivityMainBinding
import com.ld.an.phd.extension.clickWithDebounce
import com.ld.an.phd.model.adapter.StringToFloatAdapter
import com.ld.an.phd.model.adapter.StringToIntAdapter
import com.ld.an.phd.okhttp.BaseInterceptor
import com.ld.an.phd.okhttp.HttpLoggingInterceptor
import com.ld.an.phd.okhttp.InternalSSLSocketFactory
import com.ld.an.phd.util.Util
import com.squareup.moshi.Moshi
import io.reactivex.schedulers.Schedulers
import java.security.Provider
import java.security.Security
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import org.conscrypt.Conscrypt
import org.greenrobot.eventbus.EventBus
import retrofit2.Retrofit

/**
 * Delegating CoroutineScope to MainScope makes every bare launch here run on the main dispatcher,
 * and the single cancel() in onDestroy stops all of them together.
 */
class MainActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    lateinit var binding: ActivityMainBinding
    /**
     * initialize cancels both jobs before it starts a new attempt, so at most one preparation run
     * or one pending retry exists at a time.
     */
    private var initialization: Job? = null
    private var retry: Job? = null
    private lateinit var retrofit: Retrofit
    lateinit var moshi: Moshi
    /**
     * Address loaded after initialization succeeds; handleIntent overwrites it for deep links, and
     * the error view's reload link reloads it.
     */
    private var url: String? = null
    /**
     * Set by the page through JavaScriptInterface.showTopBar; an empty value means the top bar is
     * hidden.
     */
    var returnURL: String = ""
    /**
     * Set only by main-frame bad-URL or host-lookup errors; while true, onPageFinished leaves the
     * error view visible until a reload button clears it.
     */
    var failedLoadingPage = false
    private var reloadFromURLFragmentChanged = false
    /**
     * The request codes 0 and 1 must stay distinct, because requestPermission and
     * onRequestPermissionsResult choose the permission by matching on them.
     */
    var REQUEST_CODE_POST_NOTIFICATION = 0
    val REQUEST_WEB_VIEW_LOCATION = 1
    private var isShowTopBar = false
    /**
     * Blocks further external-app launches from shouldOverrideUrlLoading until onResume or a
     * failed launch clears it.
     */
    private var isRedirect = false
    private var isRedirectFromOlO = false
    /**
     * Holds a single pending listener; each requestPermission call replaces it, and only location
     * results invoke it.
     */
    private var permissionListener: RequestPermissionListener? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later intent reads return this new intent instead of the launching one.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        url = "https://app2.shop.example/${CacheManager.locale}"
        val memberToken = CacheManager.memberToken.orEmpty()
        // Example: locale "en", token "abc" and a non-dev flavor give the site base followed by
        // /en/order?app=1&TKONE=abc; a null token leaves TKONE with an empty value.
        url += if (BuildConfig.FLAVOR == "dev") "/app?app=1&TKONE=${memberToken}" else "/order?app=1&TKONE=${memberToken}"

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Runs before the WebView is configured and before initialize, so a deep link may already
        // rewrite url, and initializationSucceeded then loads that address rather than the default
        // one.
        handleIntent(intent)

        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.databaseEnabled = true
        // The name "Android" must match the object the script in onLoadResource calls.
        binding.webView.addJavascriptInterface(JavaScriptInterface(), "Android")
        binding.webView.settings.setGeolocationEnabled(true)
        // With multiple windows enabled, window.open and target=_blank links arrive in
        // onCreateWindow instead of replacing the current page.
        binding.webView.settings.setSupportMultipleWindows(true)

        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                var override = false
                // A null scheme also fails both comparisons, so it is handled like any non-web
                // scheme.
                if (!request.url?.scheme.equals("http") && !request.url?.scheme.equals("https")) {
                    try {
                        // this used a flag to avoid duplicate intent trigger
                        if (!isRedirect) {
                            isRedirect = true
                            startActivity(
                                Intent(Intent.ACTION_VIEW, request.url).apply {
                                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                            )
                        }
                    } catch (e: ActivityNotFoundException) {
                        // No applications can perform this action
                        isRedirect = false
                    }
                    // Returns true even when no app could take the link, so the WebView never
                    // tries to load a non-web scheme itself.
                    override = true
                }
                return override
            }

            // The script is evaluated again on every resource load, so its functions exist again
            // after each navigation. Page code that posts to window.webkit.messageHandlers is
            // routed to the matching JavaScriptInterface method.
            override fun onLoadResource(view: WebView, url: String?) {
                super.onLoadResource(view, url)
                // bridges the page's webkit message handlers to the Android interface
                view.evaluateJavascript(
                    "function androidReceiveMemberInfo(value) {\n   Android.memberInfo(value.memberID ? value.memberID : null, value.token ? value.token : null);\n}\nfunction androidLanguageChanged(value) {\n   Android.languageChanged(value);\n}\nfunction androidShowTopBar(value) {\n   return Android.showTopBar(value);\n}\nfunction getAppVersion() {\n   return { platform:\"${BuildConfig.DevicePlatformParam}\", versionCode:${BuildConfig.VERSION_CODE} };\n}\nfunction androidForceUpdate(value) {\n   return Android.forceUpdate(value);\n}\n\nwindow.webkit = { messageHandlers: { memberInfo: { postMessage: androidReceiveMemberInfo }, changeLanguage: { postMessage: androidLanguageChanged }, showTopBar: { postMessage: androidShowTopBar }, forceUpdate: { postMessage: androidForceUpdate } } };"
                ) { }
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // onPageStarted fires for a full navigation but not for a fragment-only change,
                // which is how onPageFinished tells the two apart.
                reloadFromURLFragmentChanged = false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                // Reapplies the top-bar state the page last reported, on every finished page.
                showTopBar(isShowTopBar)

                if (!failedLoadingPage) binding.errorView.root.visibility = View.GONE

                // Reached only when handleIntent set the flag and no onPageStarted followed, so
                // the fragment-only load is followed by a delayed full reload.
                if (reloadFromURLFragmentChanged) {
                    webPageReload()
                    reloadFromURLFragmentChanged = false
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Subresource failures and other main-frame error codes, such as timeouts, leave
                // the error view hidden.
                if (request.isForMainFrame) {
                    when (error.errorCode) {
                        // show the error view when the page address can't be resolved
                        ERROR_BAD_URL, ERROR_HOST_LOOKUP -> {
                            failedLoadingPage = true
                            binding.errorView.root.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // The new WebView is never added to the layout. It only captures the popup's first
                // navigation and hands it to an external app.
                val newWebView = WebView(view!!.context)
                // links from pop-up windows open outside the app
                newWebView.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, request?.url))
                        } catch (e: ActivityNotFoundException) {
                            // No applications can perform this action
                        }
                        return true
                    }
                }
                // Handing the new view back through the transport and sending the message
                // completes the window creation that the page asked for.
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            // show official style confirm alert for web page
            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Each dialog button resolves the JsResult. Returning true tells the WebView the
                // app is showing the dialog, so the page stays blocked until a button is pressed.
                val positiveListener = DialogInterface.OnClickListener { _, _ -> result?.confirm() }
                val negativeListener = DialogInterface.OnClickListener { _, _ -> result?.cancel() }
                Util.showDialog(this@MainActivity, message, false, resources.getString(R.string.dialog_text_common_confirm_btn), positiveListener, negativeListener)
                return true
            }

            // show official style alert for web page
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                val positiveListener = DialogInterface.OnClickListener { _, _ -> result?.confirm() }
                Util.showDialog(this@MainActivity, message, false, onClickListener = positiveListener)
                return true
            }

            // request for Location Permission once Location event detected from JS
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // When the permission is already granted, the origin is allowed at once. The last
                // argument false means the WebView does not remember the decision across calls.
                if (ContextCompat.checkSelfPermission(this@MainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(REQUEST_WEB_VIEW_LOCATION, object : RequestPermissionListener {
                        override fun onGranted() {
                            callback.invoke(origin, true, false)
                        }

                        override fun onDenied() {
                            callback.invoke(origin, false, false)
                        }
                    })
                } else {
                    callback.invoke(origin, true, false)
                }
            }
        }

        // This link reloads the url field, which may be a deep-link address, while the button
        // below reloads whatever page is currently shown.
        binding.errorView.textviewReloadOloPage.clickWithDebounce {
            failedLoadingPage = false
            reloadURL(url)
        }
        binding.errorView.buttonRefreshCurrentPage.clickWithDebounce {
            failedLoadingPage = false
            binding.webView.reload()
        }

        initialize()
    }

    override fun onResume() {
        super.onResume()
        // reset
        isRedirect = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope coroutines, including a pending retry or delayed reload; the
        // GlobalScope launches used for the top bar and update are not part of this scope.
        cancel()
        // Loads a blank page before clearing history and cache, then destroys the view.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        binding.webView.clearHistory()
        binding.webView.clearCache(true)
        binding.webView.destroy()
    }

    private suspend fun preparations(context: Context) {
        // Builds Moshi on the RxJava computation scheduler, used here as a coroutine dispatcher,
        // keeping that work off the main thread.
        moshi = withContext(Schedulers.computation().asCoroutineDispatcher()) {
            Moshi.Builder()
                .add(StringToIntAdapter())
                .add(StringToFloatAdapter())
                .build()
        }
        val provider: Provider = Conscrypt.newProvider()
        // Puts Conscrypt at position 1, the highest priority, so it is chosen first for security
        // services; this runs again on every initialize attempt.
        Security.insertProviderAt(provider, 1)
        // Lists the connection specs OkHttp may use; CLEARTEXT allows plain http connections as
        // well as TLS.
        val specs = listOf(ConnectionSpec.RESTRICTED_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT)
        val builder = OkHttpClient.Builder()
                .connectionSpecs(specs)
                .addInterceptor(BaseInterceptor(context))
                .addNetworkInterceptor(HttpLoggingInterceptor())
        // Builds a TLS context from the Conscrypt provider and Conscrypt's default trust manager;
        // the local context here shadows the method parameter. If any step throws, the stack trace
        // is printed and the builder keeps OkHttp's default socket factory.
        try {
            val tm: X509TrustManager = Conscrypt.getDefaultX509TrustManager()
            val context: SSLContext = SSLContext.getInstance("TLS", provider)
            context.init(null, arrayOf<TrustManager>(tm), null)
            val factory: SSLSocketFactory = context.socketFactory
            builder.sslSocketFactory(InternalSSLSocketFactory(factory), tm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val okhttp = builder
            .build()
        retrofit = withContext(Schedulers.computation().asCoroutineDispatcher()) {
            retrofitBuilder(this@MainActivity, okhttp)

        }
        // Runs last, so the API is installed only after Moshi, the client and Retrofit were all
        // built without throwing.
        WebServiceWorker.install(retrofit.create(WebAPI::class.java))
    }

    private fun initialize() {
        retry?.cancel()
        initialization?.cancel()
        // The async block turns any exception from preparations into Error.Unexpected and returns
        // null on success, so awaiting it never throws for a preparation failure.
        initialization = launch {
            val task = async {
                try {
                    preparations(this@MainActivity)
                    null
                } catch (e: Exception) {
                    Error.Unexpected(e)
                }
            }
            // A non-null error takes the failure path, and null takes the success path.
            task.await()?.run {
                initializationFailed()
            } ?: run {
                initializationSucceeded()
            }
        }
    }

    private fun initializationFailed() {
        scheduleRetry()
    }

    private fun initializationSucceeded() {
        // The notification permission check is skipped while the cached flag says the explanation
        // can't be shown.
        if (!CacheManager.unableToDisplayPermissionExplanation) {
            checkNotificationPermission()
        }
        binding.webView.loadUrl(requireNotNull(url))
        // Member push registration is posted only once an FCM token has been cached.
        if (CacheManager.fcmToken == null) return
        EventBus.getDefault().post(MainApplication.RegisterPushNotificationEvent.DeviceRegistrationWithMember)
    }

    private fun scheduleRetry() {
        // Waits 60,000 ms. It clears its own reference before calling initialize, so initialize's
        // retry?.cancel() doesn't cancel the coroutine that is calling it.
        retry = launch {
            delay(60 * 1000)
            retry = null
            initialize()
        }
    }

    fun reloadURL(url: String?) {
        // A null or empty address is ignored, leaving the current page in place.
        if (url.isNullOrEmpty()) return

        binding.webView.loadUrl(url)
    }

    private fun webPageReload() {
        launch {
            // Waits 500 ms after the fragment-only load finishes before doing a full reload.
            delay(500)
            binding.webView.reload()
        }
    }

    private fun handleIntent(intent: Intent) {
        try {
            // a deep link may come in the "open_action" extra instead of the intent data
            val deeplinkFromCustomRoute = intent.extras?.getString("open_action").orEmpty()
            // A non-empty "open_action" extra takes priority over the intent's data URI.
            val data = if (deeplinkFromCustomRoute.isEmpty()) intent.data else Uri.parse(deeplinkFromCustomRoute)
            // Without a URI, url keeps its current value and nothing is loaded.
            data ?: return
            val scheme = data.scheme
            val host = data.host
            val path = data.path
            val fragment = data.fragment
            val query = data.query

            url = "https://app2.shop.example/${CacheManager.locale}/"
            url += if (BuildConfig.FLAVOR == "dev") "app?app=1" else "order?app=1"
            val memberToken = CacheManager.memberToken
            // The base always ends with '#'. Example: a null token gives "...order?app=1#", and
            // token "abc" gives "...order?app=1&TKONE=abc#".
            url += if (memberToken.isNullOrEmpty()) "#" else "&TKONE=${memberToken}#"
            if (TextUtils.equals(scheme, getString(R.string.app_link_scheme))) {
                url = data.toString().replaceFirst("${scheme}://", "${url}/", false)
                binding.webView.loadUrl(requireNotNull(url))
            } else if (TextUtils.equals(host, resources.getString(R.string.phd_payment_host))) {
                // the payment link carries the page to open in its "redirect" parameter
                val paymentUrl = data.getQueryParameter("redirect") ?: return
                val paymentUri = Uri.parse(paymentUrl)
                // The redirect is accepted only when it uses https and its host equals the site's
                // host, ignoring case. Otherwise the method returns without loading anything.
                val siteHost = Uri.parse(requireNotNull(url)).host ?: return
                if (!"https".equals(paymentUri.scheme, true) || !siteHost.equals(paymentUri.host, true)) return
                // Storing the payment address in url makes the error view's reload link return to
                // it.
                url = paymentUrl
                binding.webView.loadUrl(paymentUrl)
            } else {
                isRedirectFromOlO = true

                // reload the page manually if only the URL fragment changes (onPageStarted then doesn't reset this flag)
                reloadFromURLFragmentChanged = true

                if (!fragment.isNullOrEmpty()) {
                    url = url.plus(fragment)
                } else {
                    url = data.toString().replaceFirst("${scheme}://${host}", url.toString(), false)
                }
                binding.webView.loadUrl(requireNotNull(url))
            }
        } catch (e: Exception) {
            // links that cannot be handled are ignored
        }
    }

    private fun checkNotificationPermission() {
        // Below Android 13 nothing is requested and the cached flag is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(REQUEST_CODE_POST_NOTIFICATION)
            } else {
                CacheManager.unableToDisplayPermissionExplanation = false
            }
        }
    }

    private fun showTopBar(status: Boolean) {
        // Called from onPageFinished; the work is posted to the main thread through GlobalScope.
        GlobalScope.launch(Dispatchers.Main) {
            runShowTopBar(status, this@MainActivity)
        }
    }

    private fun dismissTopBar(status: Boolean) {
        // Called from JavaScriptInterface, whose methods the WebView runs on a background thread,
        // so Dispatchers.Main moves the UI work onto the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            runDismissTopBar(status, this@MainActivity)
        }
    }

    private fun requestPermission(requestCode: Int, listener: RequestPermissionListener? = null) {
        // A notification request passes no listener, so it clears any location listener still
        // pending.
        permissionListener = listener
        val permissionsRequired = ArrayList<String>()
        // An unmatched request code produces an empty permission array.
        if (requestCode == REQUEST_CODE_POST_NOTIFICATION) {
            permissionsRequired += android.Manifest.permission.POST_NOTIFICATIONS
        } else if (requestCode == REQUEST_WEB_VIEW_LOCATION) {
            permissionsRequired += android.Manifest.permission.ACCESS_FINE_LOCATION
        }
        ActivityCompat.requestPermissions(this, permissionsRequired.toTypedArray(), requestCode)
    }

    private fun updateApp(updateUrl: String) {
        GlobalScope.launch(Dispatchers.Main) {
            runUpdateApp(updateUrl, this@MainActivity)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Maps the request code back to its permission; any other code falls through to the
        // superclass.
        val permission = when (requestCode) {
            REQUEST_CODE_POST_NOTIFICATION -> {
                android.Manifest.permission.POST_NOTIFICATIONS
            }
            REQUEST_WEB_VIEW_LOCATION -> {
                android.Manifest.permission.ACCESS_FINE_LOCATION
            }
            else -> {
                null
            }
        }
        if (!permission.isNullOrEmpty()) {
            when (permission) {
                android.Manifest.permission.POST_NOTIFICATIONS -> {
                    // A grant clears the flag. If a rationale may be shown, the directions
                    // dialog's positive button asks for the same permissions again; otherwise the
                    // deny explanation dialog is shown.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        CacheManager.unableToDisplayPermissionExplanation = false
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Util.showNotificationPermissionDirectionsDialog(this, false, DialogInterface.OnClickListener { _, _ ->
                            ActivityCompat.requestPermissions(this, permissions, requestCode)
                        }, DialogInterface.OnClickListener { _, _ -> })
                    } else {
                        // it will be impossible for you to present UI to the user anymore
                        Util.showPermissionDenyExplanationDialog(this, false, null)
                    }
                }
                android.Manifest.permission.ACCESS_FINE_LOCATION -> {
                    // An empty result array, as when the request is interrupted, counts as a
                    // denial and is reported to the listener set in
                    // onGeolocationPermissionsShowPrompt.
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionListener?.onGranted()
                    } else {
                        permissionListener?.onDenied()
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The page calls these methods as Android.<name>, and they run on a WebView background thread,
     * not the main thread.
     */
    private inner class JavaScriptInterface {
        @JavascriptInterface
        fun memberInfo(memberCode: String?, token: String?) {
            // Caching the token makes later address builds in onCreate and handleIntent include
            // it. The Braze user is switched to the member code (an empty string when null) and
            // flushed, and then push registration is posted again.
            CacheManager.memberCode = memberCode
            CacheManager.memberToken = token
            Braze.getInstance(applicationContext).changeUser(memberCode.orEmpty())
            Braze.getInstance(applicationContext).requestImmediateDataFlush()
            EventBus.getDefault().post(MainApplication.RegisterPushNotificationEvent.DeviceRegistrationWithMember)
        }

        @JavascriptInterface
        fun languageChanged(langCode: String) {
            // The new locale only affects url when it is next rebuilt; the current page is not
            // reloaded.
            CacheManager.locale = langCode
            EventBus.getDefault().post(MainApplication.RegisterPushNotificationEvent.DeviceRegistrationWithMember)
        }

        @JavascriptInterface
        fun showTopBar(url: String) {
            // An empty url hides the top bar, and onPageFinished reapplies the stored state after
            // each load.
            returnURL = url
            isShowTopBar = returnURL.isNotEmpty()
            dismissTopBar(isShowTopBar)
        }

        @JavascriptInterface
        fun forceUpdate(url: String) {
            // Hands the page-supplied url to runUpdateApp on the main thread.
            updateApp(url)
        }
    }

    /**
     * Codes are built from the parent prefix: ConnectionIssues gives "E1001-B", NoActiveNetwork
     * gives "E1001-A", and Unexpected gives "E1999". In this activity only Unexpected is created,
     * by initialize.
     */
    sealed class Error(val code: String, val exception: Exception? = null) {
        sealed class Network(code: String, exception: Exception? = null) : Error("E1001-$code", exception) {
            class ConnectionIssues(exception: Exception) : Network("B", exception)
            object NoActiveNetwork : Network("A")
        }

        class Unexpected(exception: Exception) : Error("E1999", exception)
    }
}
