/*
 * Drives MainActivity under Robolectric and checks the URL its WebView is asked to load and how
 * its WebView clients, page bridge, dialogs and permission prompts behave. Each test begins with
 * newProcess, so preferences and statics start empty: locale tc and no member token. Most tests
 * start the activity through startMainActivity, which waits for its initialization, and then call
 * the clients' callbacks directly with hand-made requests.
 */
package com.ld.an.phd

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ld.an.phd.cache.CacheManager
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The order page for the default locale tc; later expectations add &TKONE= with the member
     * token and a #/route fragment.
     */
    private val order = "$SITE/tc/order?app=1"

    @Before
    fun setUp() = newProcess()

    @Test
    fun startLoadsTheOrderPageWithTheStoredLocaleAndToken() {
        CacheManager.locale = "en"
        CacheManager.memberToken = "T9"
        val controller = startMainActivity()
        val activity = controller.get()
        // The stored locale replaces tc as the path segment, and the stored token goes into TKONE.
        assertEquals("$SITE/en/order?app=1&TKONE=T9", activity.web.lastLoadedUrl)
        controller.destroy()
        // Destroying the activity leaves its coroutine scope inactive.
        assertFalse(activity.isActive)
    }

    @Test
    fun appLinkOpensItsPathAfterTheFragmentOnColdStartAndNewIntent() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("phdhk://menu/pizza"))
        val controller = startMainActivity(link)
        // Cold start with no token: no TKONE parameter at all.
        assertEquals("$order#/menu/pizza", controller.get().web.lastLoadedUrl)
        CacheManager.memberToken = "T1"
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("phdhk://menu/pasta")))
        // A new intent takes the token stored since then and puts it before the fragment.
        assertEquals("$order&TKONE=T1#/menu/pasta", controller.get().web.lastLoadedUrl)
    }

    @Test
    fun paymentReturnOpensOnlyAnHttpsRedirectOnTheSite() {
        // A payment-return link whose redirect parameter carries the page to open, URL-encoded.
        fun payment(redirect: String) = Intent(Intent.ACTION_VIEW,
            Uri.parse("https://pay.shop.example/return?redirect=" + Uri.encode(redirect)))
        val controller = startMainActivity(payment("$SITE/tc/order/cold"))
        // On cold start an https redirect on the site is loaded as given.
        assertEquals("$SITE/tc/order/cold", controller.get().web.lastLoadedUrl)
        fun pay(redirect: String) = controller.newIntent(payment(redirect)).get().web.lastLoadedUrl
        assertEquals("$SITE/tc/order/done", pay("$SITE/tc/order/done"))
        // An http redirect, or one on another host (next line), loads nothing new, so the page
        // from the previous intent stays.
        assertEquals("$SITE/tc/order/done", pay("http://app2.shop.example/tc/order/paid"))
        assertEquals("$SITE/tc/order/done", pay("https://evil.example/tc/order/paid"))
    }

    @Test
    fun siteLinksAndNotificationActionsOpenInTheOrderPage() {
        val controller = startMainActivity()
        fun open(intent: Intent) = controller.newIntent(intent).get().web.lastLoadedUrl
        // A site link that has a fragment keeps it on the order page, while one without a fragment
        // (next line) turns its path into the route.
        assertEquals("$order#/menu", open(Intent(Intent.ACTION_VIEW, Uri.parse("$SITE/x#/menu"))))
        assertEquals("$order#/menu/pizza", open(Intent(Intent.ACTION_VIEW, Uri.parse("$SITE/menu/pizza"))))
        // An open_action extra is handled like a phdhk link, which is how a tapped notification
        // arrives.
        assertEquals("$order#/deal/7", open(Intent().putExtra("open_action", "phdhk://deal/7")))
    }

    @Test
    fun pageBridgeStoresMemberAndLocaleAndAsksForRegistration() {
        val activity = startMainActivity().get()
        // Loading a site script makes the activity inject JavaScript that points the page's
        // memberInfo handler at androidReceiveMemberInfo.
        activity.binding.webView.webViewClient.onLoadResource(activity.binding.webView, "$SITE/app.js")
        assertTrue(activity.web.lastEvaluatedJavascript.contains("memberInfo: { postMessage: androidReceiveMemberInfo }"))
        activity.page("memberInfo", "M1", "T1")
        activity.page("languageChanged", "en")
        // memberInfo also starts a registration that fetches the push token off the main thread;
        // waiting for it to be stored keeps that work from crossing into the restart below.
        waitFor { CacheManager.fcmToken }
        // newProcess clears the statics but not the preferences, so the restart shows what was
        // saved.
        newProcess()
        assertEquals("$SITE/en/order?app=1&TKONE=T1", startMainActivity().get().web.lastLoadedUrl)
        assertEquals("M1", CacheManager.memberCode)
    }

    @Test
    fun topBarShowsAfterThePageAndItsCloseLoadsTheKeptUrl() {
        val activity = startMainActivity().get()
        val webView = activity.binding.webView
        activity.page("showTopBar", "$SITE/tc/order")
        // The bar only shows once a page finishes while a return URL is kept.
        webView.webViewClient.onPageFinished(webView, "$SITE/tc/order#/checkout")
        // Runs work the activity posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, activity.binding.topBar.visibility)
        // tap() advances the clock past clickWithDebounce's wait, so the click is not dropped.
        activity.binding.layoutShopItemDetailClose.tap()
        assertEquals("$SITE/tc/order", activity.web.lastLoadedUrl)
        // An empty URL hides the bar straight away.
        activity.page("showTopBar", "")
        assertEquals(View.GONE, activity.binding.topBar.visibility)
    }

    @Test
    fun forceUpdateAsksAndOpensTheUpdateUrl() {
        val activity = startMainActivity().get()
        activity.page("forceUpdate", "https://store.example/app")
        val dialog = latestDialog()
        // The dialog cannot be dismissed, so the button is the only way on.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.press(AlertDialog.BUTTON_POSITIVE)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://store.example/app", started.dataString)
    }

    @Test
    fun mainFrameLookupErrorShowsTheErrorViewUntilAReloadedPageFinishes() {
        val activity = startMainActivity().get()
        val webView = activity.binding.webView
        val errorView = activity.binding.errorView
        fun fail(mainFrame: Boolean) = webView.webViewClient.onReceivedError(webView, request("$SITE/tc", mainFrame),
            object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
        // An error on a subframe request leaves the error view hidden.
        fail(mainFrame = false)
        assertEquals(View.GONE, errorView.root.visibility)
        fail(mainFrame = true)
        // The error view appears after the page that failed finishes.
        webView.webViewClient.onPageFinished(webView, "$SITE/tc")
        assertEquals(View.VISIBLE, errorView.root.visibility)
        errorView.buttonRefreshCurrentPage.tap()
        // The refresh button reloads the current page once.
        assertEquals(1, activity.web.reloadInvocations)
        webView.webViewClient.onPageFinished(webView, "$SITE/tc")
        // A page finishing without an error hides the view again.
        assertEquals(View.GONE, errorView.root.visibility)
        // Loading another URL first means the assertion below can only pass if the tap itself
        // loaded the order page.
        webView.loadUrl("about:blank")
        errorView.textviewReloadOloPage.tap()
        // This reload path always adds TKONE, here with the empty token.
        assertEquals("$order&TKONE=", activity.web.lastLoadedUrl)
    }

    @Test
    fun otherAppLinksOpenOutsideOnceUntilResume() {
        val controller = startMainActivity()
        val webView = controller.get().binding.webView
        val client = webView.webViewClient
        val shadow = shadowOf(controller.get())
        // Site URLs stay in the WebView (false); other schemes are handled by the activity (true).
        assertFalse(client.shouldOverrideUrlLoading(webView, request("$SITE/tc/menu")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:12345678")))
        assertEquals("tel:12345678", shadow.nextStartedActivity.dataString)
        // A second outside link before a resume is consumed without starting anything.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("whatsapp://send")))
        assertNull(shadow.nextStartedActivity)
        // A pause and resume allow the next outside link to open again.
        controller.pause().resume()
        client.shouldOverrideUrlLoading(webView, request("whatsapp://send"))
        assertEquals("whatsapp://send", shadow.nextStartedActivity.dataString)
    }

    @Test
    fun popUpWindowLinksOpenOutside() {
        val activity = startMainActivity().get()
        val webView = activity.binding.webView
        // onCreateWindow hands the pop-up WebView back through this transport.
        val transport = webView.WebViewTransport()
        webView.webChromeClient!!.onCreateWindow(webView, false, true,
            Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        val popUp = transport.webView
        assertTrue(shadowOf(popUp).webViewClient.shouldOverrideUrlLoading(popUp, request("https://partner.example/")))
        assertEquals("https://partner.example/", shadowOf(activity).nextStartedActivity.dataString)
        // From here, starting an intent nothing can handle throws ActivityNotFoundException; the
        // pop-up's client must still return true for such a link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(shadowOf(popUp).webViewClient.shouldOverrideUrlLoading(popUp, request("whatsapp://send")))
    }

    @Test
    fun pageAlertAndConfirmAnswerThroughNativeDialogs() {
        val activity = startMainActivity().get()
        val webView = activity.binding.webView
        val answers = mutableListOf<Boolean>()
        // Pressing OK on the alert confirms its JsResult, so the receiver records true.
        webView.webChromeClient!!.onJsAlert(webView, SITE, "Added", JsResult { answers += it.result })
        latestDialog().press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(listOf(true), answers)
        val confirm = JsResult { answers += it.result }
        webView.webChromeClient!!.onJsConfirm(webView, SITE, "Remove?", confirm)
        // The negative button cancels the confirm.
        latestDialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun geolocationPromptAsksForLocationAndGrantsOnlyOnceAllowed() {
        val activity = startMainActivity().get()
        val granted = mutableListOf<String>()
        val callback = GeolocationPermissions.Callback { origin, allow, _ -> if (allow) granted += origin }
        activity.binding.webView.webChromeClient!!.onGeolocationPermissionsShowPrompt(SITE, callback)
        val asked = shadowOf(activity).lastRequestedPermission
        // The prompt asks only for fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial calls back with nothing granted.
        assertEquals(emptyList<String>(), granted)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A grant calls the callback for the origin that asked.
        assertEquals(listOf(SITE), granted)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Once the permission is held, a prompt grants at once without asking again.
        activity.binding.webView.webChromeClient!!.onGeolocationPermissionsShowPrompt("https://b.example", callback)
        assertEquals(listOf(SITE, "https://b.example"), granted)
    }
}
