package com.ld.an.phd

/**
 * Callback for the answer to a permission request.
 */
interface RequestPermissionListener {
    fun onGranted()//use when request for permission success
    fun onDenied()//use when request for permission is denied
}
