/*
 * Gives a per-installation device UUID that persists across launches. install must run once before
 * UUID is read, because it fills the lateinit shared instance that both getContext and the getter
 * dereference; reading earlier throws UninitializedPropertyAccessException.
 */
package com.ld.an.phd.extension

import android.app.Application
import android.content.Context
import androidx.preference.PreferenceManager
import com.ld.an.phd.R

/**
 * 存储设备相关信息（设备 UUID）
 */
class Device internal constructor(private val applicationContext: Context) {
    companion object {
        private lateinit var shared: Device
        internal fun install(application: Application) {
            // Later install calls keep the first context.
            if (!::shared.isInitialized)
                shared = Device(application.applicationContext)
        }

        private fun getContext(): Context {
            return shared.applicationContext
        }

        @get:JvmStatic
        val UUID: String
            get() {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext())
                val key = shared.applicationContext.getString(R.string.pref_device_uuid_key)
                var uuid = sharedPreferences.getString(key, null)
                // On first read, nothing is stored under the key, so a random UUID is created and
                // saved; later reads return that same value.
                if (uuid == null) {
                    uuid = java.util.UUID.randomUUID().toString()
                    val editor = sharedPreferences.edit()
                    editor.putString(key, uuid)
                    // commit writes synchronously, so the value is on disk before it is returned.
                    editor.commit()
                }
                return uuid
            }
    }
}
