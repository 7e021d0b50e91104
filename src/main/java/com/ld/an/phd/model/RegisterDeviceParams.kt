/*
 * Body for registering a device, serialised by Moshi; deviceID travels under the JSON name "uuid".
 */
package com.ld.an.phd.model

import com.ld.an.phd.BuildConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Omitted locale falls back to BuildConfig.ServiceLocale_TC, and omitted member fields fall back
 * to null.
 */
@JsonClass(generateAdapter = true)
data class RegisterDeviceParams(
    @Json(name = "platform")
    val platform: String,
    @Json(name = "uuid")
    val deviceID: String,
    @Json(name = "fcmToken")
    val fcmToken: String,
    @Json(name = "locale")
    val locale: String? = BuildConfig.ServiceLocale_TC,
    @Json(name = "memberCode")
    val memberCode: String? = null,
    @Json(name = "memberPhoneNo")
    val memberPhoneNo: String? = null
)
