package com.ld.an.phd

/**
 * Callback for a granted permission request; denial has no callback here.
 */
interface RequestPermissionListener {
    fun onGranted()//use when request for permission success
}
