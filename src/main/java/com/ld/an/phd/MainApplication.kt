/*
 * Sets up process-wide services when the app starts and passes a device-registration event on to
 * the push registration worker. onCreate installs the device helper and subscribes this instance
 * to the default EventBus. It initialises preferences before the cache that reads them, then hooks
 * Braze into activity lifecycles and logs an app-activation event.
 */
package com.ld.an.phd

import android.app.Application
import com.braze.BrazeActivityLifecycleCallbackListener
import com.facebook.appevents.AppEventsLogger
import com.ld.an.phd.api.WebServiceWorker
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.cache.SharedPreferencesHelper
import com.ld.an.phd.extension.Device
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainApplication : Application() {
    sealed class RegisterPushNotificationEvent {
        object DeviceRegistrationWithMember : RegisterPushNotificationEvent()
    }

    /**
     * POSTING runs this handler on whichever thread posts the event; WebServiceWorker moves the
     * network call onto IO itself.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: RegisterPushNotificationEvent.DeviceRegistrationWithMember) {
        WebServiceWorker.callDeviceRegistration()
    }

    override fun onCreate() {
        super.onCreate()
        Device.install(this)
        EventBus.getDefault().register(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        SharedPreferencesHelper.init(applicationContext)
        CacheManager.init()

        BrazeActivityLifecycleCallbackListener().also {
            registerActivityLifecycleCallbacks(it)
        }

        AppEventsLogger.newLogger(this).logEvent("fb_mobile_activate_app")
    }
}
