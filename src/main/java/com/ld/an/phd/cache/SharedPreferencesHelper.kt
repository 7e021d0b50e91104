/*
 * Gives the app one private shared-preferences file and the keys stored in it. init must be called
 * with a context before getPreference or getPrefEditor, otherwise the lateinit context throws;
 * MainApplication passes the application context.
 */
package com.ld.an.phd.cache

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesHelper {
    companion object {
        lateinit var context: Context


        // Shared preferences file name
        val PREF_NAME = "PHDHKPreference";

        // All Shared Preferences Keys
        val PREF_FIRE_BASE_TOKEN = "firebaseToken";
        val PREF_MEMBER_CODE = "memberCode";
        val PREF_MEMBER_TOKEN = "memberToken";
        val PREF_LANGUAGE_CODE = "langCode";
        val PREF_PUSH_MESSAGE_REQUEST_CODE = "pushMessageRequestCode";
        val PREF_PUSH_MESSAGE_NOTIFICATION_ID = "pushMessageNotificationId";
        val PREF_DENY_TO_SHOW_EXPLANATION = "denyToShowPermissionExplanation";

        // Shared preferences mode
        val PRIVATE_MODE = Context.MODE_PRIVATE;

        fun init(context: Context) {
            this.context = context
        }

        fun getPreference(): SharedPreferences {
            return context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        }

        /**
         * Each call returns a new editor, so its changes take effect only when that same editor is
         * applied or committed.
         */
        fun getPrefEditor(): SharedPreferences.Editor {
            return getPreference().edit();
        }
    }
}
