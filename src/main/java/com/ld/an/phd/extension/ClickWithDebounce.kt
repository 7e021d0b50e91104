/*
 * Installs a click listener that runs the action only when at least debounceTime milliseconds have
 * passed since the last accepted click.
 */
package com.ld.an.phd.extension

import android.os.SystemClock
import android.view.View

fun View.clickWithDebounce(debounceTime: Long = 1200L, action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {

        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()
            // Only accepted clicks reach this line, so rejected taps do not push the window
            // forward.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
