/*
 * Converts RegisterDeviceParams to and from JSON through Moshi. fromJson reads fields in any order
 * by matching names against options and records which optional fields appeared in a bitmask. When
 * all optional fields appear, it calls the normal constructor. Otherwise it reflectively calls the
 * Kotlin defaults constructor with that mask, so absent fields get their declared defaults. toJson
 * writes the six fields in a fixed order.
 */
package com.ld.an.phd.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * 解析器
 */
class RegisterDeviceParamsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegisterDeviceParams>() {
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RegisterDeviceParams").append(')')
    }
    /**
     * The position of each name here is the index selectName returns, and the when branches in
     * fromJson depend on it; reorder both together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("platform", "uuid", "fcmToken",
            "locale", "memberCode", "memberPhoneNo")
    /**
     * Reads the three required fields; fromJson turns a null result into an unexpectedNull error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "platform")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
            String::class.java, emptySet(), "locale")

    /**
     * Filled on the first call that needs defaults and reused after that; Volatile makes a write
     * from one thread visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<RegisterDeviceParams>? = null

    override fun fromJson(reader: JsonReader): RegisterDeviceParams {
        var platform: String? = null
        var deviceID: String? = null
        var fcmToken: String? = null
        var locale: String? = null
        var memberCode: String? = null
        var memberPhoneNo: String? = null
        // All bits start set; bits 3, 4 and 5 match the constructor parameters locale, memberCode
        // and memberPhoneNo and are cleared when that field is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a name repeats, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails at once here, while a field that never appears fails
                // after the loop.
                0 -> platform = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("platform", "platform", reader)
                1 -> deviceID = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceID", "uuid", reader)
                2 -> fcmToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fcmToken", "fcmToken", reader)
                3 -> {
                    locale = nullableStringAdapter.fromJson(reader)
                    // Example: with only locale present, the mask becomes 0xfffffff7, and bits 4
                    // and 5 stay set, so memberCode and memberPhoneNo take their defaults.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    memberCode = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    memberPhoneNo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()

        // All optional properties were present: call the primary constructor directly
        if (mask0 == 0xffffffc7.toInt()) {
            return RegisterDeviceParams(
                    platform = platform ?: throw Util.missingProperty("platform", "platform",
                            reader),
                    deviceID = deviceID ?: throw Util.missingProperty("deviceID", "uuid", reader),
                    fcmToken = fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken",
                            reader),
                    locale = locale,
                    memberCode = memberCode,
                    memberPhoneNo = memberPhoneNo
            )
        } else {
            // Use the synthetic defaults constructor so missing properties get their default values
            val constructor: Constructor<RegisterDeviceParams> = this.constructorRef
                    ?: RegisterDeviceParams::class.java.getDeclaredConstructor(String::class.java,
                            String::class.java, String::class.java, String::class.java,
                            String::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Set mask bits pick defaults, so an absent locale becomes
            // BuildConfig.ServiceLocale_TC, while an explicit JSON null locale clears its bit and
            // stays null; the last argument fills the marker parameter.
            return constructor.newInstance(platform ?: throw Util.missingProperty("platform",
                    "platform", reader), deviceID ?: throw Util.missingProperty("deviceID", "uuid",
                    reader), fcmToken ?: throw Util.missingProperty("fcmToken", "fcmToken", reader),
                    locale, memberCode, memberPhoneNo, mask0, null)
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RegisterDeviceParams?
    ) {
        // A null value is rejected here.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes every field each time, with deviceID under "uuid" to match what fromJson reads.
        writer.beginObject()
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.deviceID)
        writer.name("fcmToken")
        stringAdapter.toJson(writer, value_.fcmToken)
        writer.name("locale")
        nullableStringAdapter.toJson(writer, value_.locale)
        writer.name("memberCode")
        nullableStringAdapter.toJson(writer, value_.memberCode)
        writer.name("memberPhoneNo")
        nullableStringAdapter.toJson(writer, value_.memberPhoneNo)
        writer.endObject()
    }
}
