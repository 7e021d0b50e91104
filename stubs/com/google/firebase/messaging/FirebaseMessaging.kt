// Stand-in for Firebase Messaging, the client of a push server that needs Google Play services:
// its token is one made for this process.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(processToken)

    companion object {
        private val processToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
