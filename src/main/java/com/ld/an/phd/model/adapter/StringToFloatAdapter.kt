/*
 * Moshi adapter that reads @FloatString JSON strings as Float through toFloat and writes them back
 * as strings.
 */
package com.ld.an.phd.model.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * 一个String转Float的适配器，使用的时候可以引入"@FloatString"注解
 *
 */
class StringToFloatAdapter {
    @ToJson fun toJson(@FloatString value: Float) = value.toString()
    @FromJson @FloatString fun fromJson(value: String) = value.toFloat()
}
