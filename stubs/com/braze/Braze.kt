// Stand-in for Braze's SDK (a marketing service), which does not run in this host: it sends
// nothing anywhere.
package com.braze

import android.content.Context

class Braze private constructor() {
    fun changeUser(userId: String?) {}

    fun requestImmediateDataFlush() {}

    companion object {
        private val instance = Braze()

        @JvmStatic
        fun getInstance(context: Context): Braze = instance
    }
}
