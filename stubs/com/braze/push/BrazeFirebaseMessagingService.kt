// Stand-in for Braze's push handling (a marketing service): no message here comes from Braze.
package com.braze.push

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

class BrazeFirebaseMessagingService {
    companion object {
        @JvmStatic
        fun handleBrazeRemoteMessage(context: Context, remoteMessage: RemoteMessage): Boolean = false
    }
}
