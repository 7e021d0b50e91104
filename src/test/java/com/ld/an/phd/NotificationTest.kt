/*
 * Checks the notification permission flow at MainActivity's start and how PushMessagingService
 * turns data messages into notifications. newProcess before each test empties the statics, and
 * with them the stored never-ask-again choice. The permission tests answer the activity's
 * POST_NOTIFICATIONS request directly and inspect the dialog that follows. The message test feeds
 * three data messages to the service and checks the notifications it posts, the stored counters
 * and what a tap opens.
 */
package com.ld.an.phd

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.widget.CheckBox
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.cache.SharedPreferencesHelper
import com.ld.an.phd.pushMessage.PushMessagingService
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = newProcess()

    /**
     * Answers as the system would for a POST_NOTIFICATIONS request with request code 0.
     */
    private fun MainActivity.answerNotificationRequest(result: Int) =
        onRequestPermissionsResult(0, arrayOf(POST_NOTIFICATIONS), intArrayOf(result))

    @Test
    fun startAsksForNotificationsAndADenialWithRationaleShowsDirectionsThatAskAgain() {
        val activity = startMainActivity().get()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // When the system says a rationale should be shown, a denial brings up the directions
        // dialog instead of the explanation.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true)
        activity.answerNotificationRequest(PackageManager.PERMISSION_DENIED)
        val directions = latestDialog()
        assertEquals(app.getString(R.string.notification_dialog_permission_deny_confirmation_title),
            directions.findViewById<TextView>(R.id.textview_dialog_permission_deny_confirmation_title).text)
        directions.press(AlertDialog.BUTTON_POSITIVE)
        // Pressing the positive button makes a new request, not a repeat of the first one.
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun finalDenialExplainsAndNeverShowAgainStopsTheNextAskUntilAGrant() {
        // Without a rationale (Robolectric's default), a denial shows the explanation dialog with
        // its never-show-again checkbox.
        startMainActivity().get().answerNotificationRequest(PackageManager.PERMISSION_DENIED)
        latestDialog().findViewById<CheckBox>(R.id.checkbox_dialog_never_exist).performClick()
        // The ticked choice is read back from preferences after the restart, so the next start
        // does not ask.
        newProcess()
        val next = startMainActivity().get()
        assertNull(shadowOf(next).lastRequestedPermission)
        next.answerNotificationRequest(PackageManager.PERMISSION_GRANTED)
        // A later grant clears the stored choice.
        assertFalse(CacheManager.unableToDisplayPermissionExplanation)
    }

    @Test
    fun dataMessagesPostNotificationsThatOpenTheirActionWithNextIdAndRequestCode() {
        val images = MockWebServer()
        // A real PNG from the app's resources, so the image can be decoded into the large icon;
        // the path is relative to the test's working directory.
        images.enqueue(MockResponse().setBody(Buffer().write(File("src/main/res/drawable/ic_launcher_foreground.png").readBytes())))
        val service = Robolectric.setupService(PushMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Deal", "body" to "Half price",
            "img_url" to images.url("/deal.png").toString(), "open_action" to "phdhk://deal/7")))
        // The first message's image has been fetched by now, so the server can stop before the
        // next message.
        images.shutdown()
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Deal 2", "body" to "Free drink")))
        // A message with no data posts nothing, which leaves two notifications.
        service.onMessageReceived(RemoteMessage(emptyMap()))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals(2, notifications.allNotifications.size)
        val first = notifications.getNotification(0)
        assertEquals("Deal", first.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Half price", first.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(first.getLargeIcon())
        assertNull(notifications.getNotification(1).getLargeIcon())
        val tap = shadowOf(first.contentIntent)
        assertEquals(MainActivity::class.java.name, tap.savedIntent.component!!.className)
        assertEquals("phdhk://deal/7", tap.savedIntent.getStringExtra("open_action"))
        assertEquals("Deal 2", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE))
        // Request codes and notification ids count up from 0, so the second message gets 1 and
        // both stored counters end at 2.
        assertEquals(1, shadowOf(notifications.getNotification(1).contentIntent).requestCode)
        val store = SharedPreferencesHelper.getPreference()
        assertEquals(2, store.getInt(SharedPreferencesHelper.PREF_PUSH_MESSAGE_NOTIFICATION_ID, 0))
        assertEquals(2, store.getInt(SharedPreferencesHelper.PREF_PUSH_MESSAGE_REQUEST_CODE, 0))
        val controller = startMainActivity()
        val page = controller.get().web.lastLoadedUrl
        // A notification with no open_action leaves the loaded page unchanged.
        controller.newIntent(shadowOf(notifications.getNotification(1).contentIntent).savedIntent)
        assertEquals(page, controller.get().web.lastLoadedUrl)
    }
}
