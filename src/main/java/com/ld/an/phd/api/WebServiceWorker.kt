/*
 * Registers this device's push token with the backend, retrying until the call succeeds.
 * callDeviceRegistration fetches the current Firebase token when none is passed, then hands it to
 * register. register stores the token in CacheManager and launches a background job that builds
 * the request from the cached locale and member code. The running job is kept in an atomic
 * reference, so each new registration cancels the one before it. The companion reaches the API
 * through the instance set by install, which must run before a job calls the service.
 */
package com.ld.an.phd.api

import com.google.firebase.messaging.FirebaseMessaging
import com.ld.an.phd.BuildConfig
import com.ld.an.phd.WebAPI
import com.ld.an.phd.cache.CacheManager
import com.ld.an.phd.extension.Device
import com.ld.an.phd.model.RegisterDeviceParams
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WebServiceWorker(private val webApi: WebAPI) {
    companion object {
        private lateinit var shared: WebServiceWorker
        private val webService get() = shared.webApi

        internal fun install(webApi: WebAPI) {
            // A second install call is ignored, so the first WebAPI given stays in use.
            if (!::shared.isInitialized) {
                shared = WebServiceWorker(webApi)
            }
        }

        private val callDeviceRegistrationJob = AtomicReference<Job?>(null)

        /**
         * If the token fetch fails, the method calls itself again with no token, so it keeps
         * asking Firebase until a token arrives.
         */
        fun callDeviceRegistration(newFcmToken: String? = null) {
            if (newFcmToken == null) {
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        register(task.result)
                    } else callDeviceRegistration()
                }
            } else register(newFcmToken)
        }

        fun register(fcmToken: String) {
            CacheManager.fcmToken = fcmToken

            // Cancelling first means at most one registration loop is active after this call, and
            // only the newest token is sent.
            callDeviceRegistrationJob.get()?.cancel()
            callDeviceRegistrationJob.set(GlobalScope.launch(Dispatchers.IO) {
                // Locale "en" maps to the English region; "tc" and any other code map to the TC
                // service region.
                val opcoPushRegion = when (CacheManager.locale) {
                    "en" -> BuildConfig.Locale_EN
                    "tc" -> BuildConfig.ServiceLocale_TC
                    else -> BuildConfig.ServiceLocale_TC
                }
                while (true) {
                    try {
                        // The parameters are rebuilt on each attempt, so a retry picks up a member
                        // code set after the first failure.
                        val params = RegisterDeviceParams(
                            BuildConfig.DevicePlatformParam,
                            Device.UUID,
                            fcmToken,
                            opcoPushRegion,
                            CacheManager.memberCode
                        )
                        webService.registerDevice(params)
                        break
                    } catch (e: Exception) {
                        // Cancellation must escape the loop so that cancel() from a later register
                        // call ends this job instead of being treated as a failed request.
                        if (e is CancellationException) {
                            throw e
                        }
                        // Adding a 15 sec delay for every failed API calls.
                        delay(15_000L)
                    }
                }
            })
        }
    }
}
