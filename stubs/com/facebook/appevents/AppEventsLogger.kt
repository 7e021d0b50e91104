// Stand-in for Facebook's app events (an ad service), which does not run in this host: events are
// written to the log and sent nowhere.
package com.facebook.appevents

import android.content.Context
import android.util.Log

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String) {
        Log.i("AppEventsLogger", eventName)
    }

    companion object {
        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
