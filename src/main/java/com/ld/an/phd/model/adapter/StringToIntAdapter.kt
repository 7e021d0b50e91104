/*
 * Moshi adapter that reads @IntString JSON strings as Int through toInt and writes them back as
 * strings.
 */
package com.ld.an.phd.model.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * 一个String转Int的适配器，使用的时候可以引入"@IntString"注解
 *
 */
class StringToIntAdapter {
    @ToJson fun toJson(@IntString value: Int) = value.toString()
    @FromJson @IntString fun fromJson(value: String) = value.toInt()
}
