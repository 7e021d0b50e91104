package com.ld.an.phd.model.adapter

import com.squareup.moshi.JsonQualifier

/**
 * 声明一个String转Float的注解
 * 用于Moshi解析json中，把String字段类型转为Float
 *
 */
@JsonQualifier @Retention(AnnotationRetention.RUNTIME) annotation class FloatString
