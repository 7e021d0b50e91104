package com.ld.an.phd.model.adapter

import com.squareup.moshi.JsonQualifier

/**
 * 声明一个把String转Int 的注解
 *
 */
@JsonQualifier @Retention(AnnotationRetention.RUNTIME) annotation class IntString
