/*
 * Holds app settings in memory and keeps them in shared preferences. Each property pairs an
 * AtomicReference cache with a preferences key. The getter returns the cached value, and on a miss
 * it reads preferences and fills the cache. The setter writes preferences first, then the cache.
 * SharedPreferencesHelper.init must have run before any property is read or written.
 */
package com.ld.an.phd.cache

import java.util.concurrent.atomic.AtomicReference

class CacheManager {
    companion object {
        private lateinit var shared: CacheManager

        internal fun init() {
            // Repeated init calls keep the first instance.
            if (!::shared.isInitialized) {
                shared = CacheManager()
            }
        }

        private val _languageCode = AtomicReference<String?>(null)
        /**
         * Stored language code; it falls back to "tc" when nothing is stored and writes that
         * default back, so later reads find it.
         */
        var locale: String
            get() {
                val temp = _languageCode.get() ?: ""
                // An empty cached value counts as a miss. A code read from preferences is returned
                // without filling the cache, so such reads go back to preferences until the setter
                // runs.
                return if (temp.isNullOrEmpty()) {
                    val code = SharedPreferencesHelper.getPreference().getString(
                        SharedPreferencesHelper.PREF_LANGUAGE_CODE, null
                    )
                    if (code == null) {
                        locale = "tc"
                        "tc"
                    } else {
                        code
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val editor = SharedPreferencesHelper.getPrefEditor()
                editor.putString(SharedPreferencesHelper.PREF_LANGUAGE_CODE, value)
                // apply() writes to disk asynchronously, unlike the commit() used by the other
                // setters; the cache is set right after in both cases.
                editor.apply()
                _languageCode.set(value)
            }

        private val _memberToken = AtomicReference<String?>(null)
        /**
         * Null or empty both count as not cached, so an empty stored token is read from
         * preferences again on every access; an absent key returns null.
         */
        var memberToken: String?
            get() {
                val temp = _memberToken.get()
                return if (temp.isNullOrEmpty()) {
                    val preference = SharedPreferencesHelper.getPreference();
                    val data = preference.getString(SharedPreferencesHelper.PREF_MEMBER_TOKEN, null)
                    try {
                        _memberToken.set(data)
                        data
                    } catch (e: Exception) {
                        val prefEditor = preference.edit();
                        prefEditor.putString(SharedPreferencesHelper.PREF_MEMBER_TOKEN, null)
                        prefEditor.commit()
                        temp
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putString(SharedPreferencesHelper.PREF_MEMBER_TOKEN, value)
                // commit() writes to disk synchronously on the calling thread, before the cache is
                // updated.
                prefEditor.commit()
                _memberToken.set(value)
            }

        private val _memberCode = AtomicReference<String?>(null)
        /**
         * Works like memberToken under the member code key; WebServiceWorker reads it each time it
         * builds registration parameters.
         */
        var memberCode: String?
            get() {
                val temp = _memberCode.get()
                return if (temp.isNullOrEmpty()) {
                    val preference = SharedPreferencesHelper.getPreference();
                    val data = preference.getString(SharedPreferencesHelper.PREF_MEMBER_CODE, null)
                    try {
                        _memberCode.set(data)
                        data
                    } catch (e: Exception) {
                        val prefEditor = preference.edit();
                        prefEditor.putString(SharedPreferencesHelper.PREF_MEMBER_CODE, null)
                        prefEditor.commit()
                        temp
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putString(SharedPreferencesHelper.PREF_MEMBER_CODE, value)
                prefEditor.commit()
                _memberCode.set(value)
            }

        private val _fcmToken = AtomicReference<String?>(null)
        /**
         * Works like memberToken under the Firebase token key; register stores each token here
         * before its request starts.
         */
        var fcmToken: String?
            get() {
                val temp = _fcmToken.get()
                return if (temp.isNullOrEmpty()) {
                    val preference = SharedPreferencesHelper.getPreference();
                    val data =
                        preference.getString(SharedPreferencesHelper.PREF_FIRE_BASE_TOKEN, null)
                    try {
                        _fcmToken.set(data)
                        data
                    } catch (e: Exception) {
                        val prefEditor = preference.edit();
                        prefEditor.putString(SharedPreferencesHelper.PREF_FIRE_BASE_TOKEN, null)
                        prefEditor.commit()
                        temp
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putString(SharedPreferencesHelper.PREF_FIRE_BASE_TOKEN, value)
                prefEditor.commit()
                _fcmToken.set(value)
            }

        private val _notificationRequestCode = AtomicReference<Int?>(null)
        /**
         * Non-null Int: null in the cache means not yet loaded. An absent key reads as 0, and that
         * 0 is cached, so it is not read from preferences again.
         */
        var notificationRequestCode: Int
            get() {
                val temp = _notificationRequestCode.get()
                return if (temp == null) {
                    val preference = SharedPreferencesHelper.getPreference();
                    val data = preference.getInt(
                        SharedPreferencesHelper.PREF_PUSH_MESSAGE_REQUEST_CODE,
                        0
                    )
                    try {
                        _notificationRequestCode.set(data)
                        data
                    } catch (e: Exception) {
                        0
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putInt(SharedPreferencesHelper.PREF_PUSH_MESSAGE_REQUEST_CODE, value)
                prefEditor.commit()
                _notificationRequestCode.set(value)
            }

        private val _notificationId = AtomicReference<Int?>(null)
        /**
         * Same loading rule as notificationRequestCode: an absent key gives 0, which is then
         * cached.
         */
        var notificationId: Int
            get() {
                val temp = _notificationId.get()
                return if (temp == null) {
                    val preference = SharedPreferencesHelper.getPreference();
                    val data = preference.getInt(
                        SharedPreferencesHelper.PREF_PUSH_MESSAGE_NOTIFICATION_ID,
                        0
                    )
                    try {
                        _notificationId.set(data)
                        data
                    } catch (e: Exception) {
                        0
                    }
                } else {
                    temp
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putInt(SharedPreferencesHelper.PREF_PUSH_MESSAGE_NOTIFICATION_ID, value)
                prefEditor.commit()
                _notificationId.set(value)
            }

        private val _unableToDisplayPermissionExplanation = AtomicReference<Boolean?>(null)
        /**
         * Defaults to false when the key is absent; the first read caches whatever was loaded,
         * false included, so later reads skip preferences.
         */
        var unableToDisplayPermissionExplanation: Boolean
            get() {
                val temp = _unableToDisplayPermissionExplanation.get()
                return temp ?: run {
                    val data = SharedPreferencesHelper.getPreference()
                        .getBoolean(SharedPreferencesHelper.PREF_DENY_TO_SHOW_EXPLANATION, false);
                    try {
                        _unableToDisplayPermissionExplanation.set(data)
                        data
                    } catch (e: Exception) {
                        false
                    }
                }
            }
            set(value) {
                val prefEditor = SharedPreferencesHelper.getPrefEditor();
                prefEditor.putBoolean(
                    SharedPreferencesHelper.PREF_DENY_TO_SHOW_EXPLANATION, value
                );
                prefEditor.commit()
                _unableToDisplayPermissionExplanation.set(value)
            }
    }
}
