package com.ld.an.phd

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import com.ld.an.phd.api.WebServiceWorker
import com.ld.an.phd.cache.CacheManager
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowWebView

const val SITE = "https://app2.shop.example"

/**
 * Robolectric keeps the app's static state from one test to the next while it clears the
 * preferences: this drops the statics' copies too, as a new process would have none.
 */
fun newProcess() {
    for (field in CacheManager::class.java.declaredFields.filter { it.type == AtomicReference::class.java }) {
        field.isAccessible = true
        (field.get(null) as AtomicReference<*>).set(null)
    }
    val job = WebServiceWorker::class.java.getDeclaredField("callDeviceRegistrationJob").apply { isAccessible = true }
    (job.get(null) as AtomicReference<*>).getAndSet(null).let { (it as Job?)?.cancel() }
    useApi(null)
}

/** Puts api behind WebServiceWorker, whose install takes only the first one a process gives it. */
fun useApi(api: WebAPI?) =
    WebServiceWorker::class.java.getDeclaredField("shared").apply { isAccessible = true }.set(null, api?.let { WebServiceWorker(it) })

/** Runs the main looper until check gives a value, while the app's other threads work. */
fun <T> waitFor(timeoutMs: Long = 10_000, check: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}

fun launcherIntent(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)

/** Starts MainActivity as the launcher does and waits until its initialization has loaded the start URL. */
fun startMainActivity(intent: Intent = launcherIntent()): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val initialization = MainActivity::class.java.getDeclaredField("initialization").apply { isAccessible = true }
    waitFor { (initialization.get(controller.get()) as Job).isCompleted.takeIf { it } }
    shadowOf(controller.get()).clearNextStartedActivities()
    return controller
}

val MainActivity.web: ShadowWebView get() = shadowOf(binding.webView)

/** Calls a method of the `Android` interface that the activity gave its WebView, as the page does. */
fun MainActivity.page(method: String, vararg args: String) {
    val bridge = web.getJavascriptInterface("Android")
    bridge.javaClass.getMethod(method, *args.map { String::class.java }.toTypedArray()).invoke(bridge, *args)
    shadowOf(Looper.getMainLooper()).idle()
}

fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = mainFrame
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** A tap after the debounce time of clickWithDebounce has passed. */
fun View.tap() {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun latestDialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

fun AlertDialog.press(button: Int) {
    getButton(button).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
