/*
 * Builds OkHttp request bodies, all marked as utf-8 JSON. createJson turns string pairs into a
 * JSON object, and createEventListJson fills a fixed event-list query by string templating.
 * getEncodeRequestBody serializes a FeedbackBody with Moshi, zero-pads it to a multiple of 8
 * bytes, DES-encrypts it in ECB mode and sends the upper-case hex text.
 */
package com.teltario.rog.librogapi.soap

import com.teltario.rog.librogapi.pojo.asus.FeedbackBody
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class RequestBodyFactory {
  fun createJson(vararg params: Pair<String, String>): RequestBody {
    // mapOf keeps the last value for a repeated key, and every value is a string, so numbers
    // arrive quoted in the JSON.
    val json: String = mapOf(*params).let { JSONObject(it) }.toString()

    return json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
  }

  /**
   * Values go into the text unescaped, so website must not contain quotes or backslashes;
   * listOf(0).toString() yields "[0]", making type a one-element JSON array.
   */
  fun createEventListJson(status: Int,
                          website: String,
                          addGlobal: Int,
                          productLine: Int,
                          count: Int): RequestBody = ("{\"status\":$status,\n" +
      "\"website\":\"$website\",\"addGlobal\": $addGlobal,\"multitypeEvent\": 0,\"type\": ${listOf(
          0).toString()},\"productLine\":$productLine,\"count\":$count}")
      .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

  fun getEncodeRequestBody(input: FeedbackBody): RequestBody {
    // A new Moshi instance is built on every call; KotlinJsonAdapterFactory lets it read and write
    // the Kotlin data class by reflection.
    val adapter = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
        .adapter(FeedbackBody::class.java)

    return encodeDes(adapter.toJson(input))
        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
  }

  /**
   * DES-encrypts the zero-padded input and returns it as an upper-case hex string.
   */
  private fun encodeDes(input: String): String {
    val secretKey = SecretKeyFactory
        .getInstance("DES")
        .generateSecret(DESKeySpec("".toByteArray()))

    // NoPadding accepts only input whose length is a multiple of the 8-byte DES block, which is
    // why the bytes go through addZero first.
    val cipher = Cipher
        .getInstance("DES/ECB/NoPadding")
        .apply {
          init(Cipher.ENCRYPT_MODE, secretKey)
        }

    // For example, a 13-byte JSON string is padded to 16 bytes, encrypts to 16 bytes and becomes
    // 32 hex characters.
    return cipher.doFinal((input.toByteArray()).addZero())
        .bytesToHexString()
  }

  /**
   * With 13 bytes, 13 % 8 = 5, so 8 - 5 = 3 zero bytes are appended; lengths already a multiple of
   * 8 are returned unchanged.
   */
  private fun ByteArray.addZero(): ByteArray = if (size % 8 != 0) {
    byteMerger(this, ByteArray(8 - size % 8))
  } else {
    this
  }

  private fun byteMerger(byte1: ByteArray, byte2: ByteArray): ByteArray {
    return ByteArray(byte1.size + byte2.size).apply {
      System.arraycopy(byte1, 0, this, 0, byte1.size)
      System.arraycopy(byte2, 0, this, byte1.size, byte2.size)
    }
  }

  private fun ByteArray.bytesToHexString(): String {
    val c = CharArray(size * 2)
    forEachIndexed { i, b ->
      c[i * 2] = HEX_ARRAY[(b.toInt() and 0xFF ushr 4)]
      c[i * 2 + 1] = HEX_ARRAY[(b.toInt() and 0xF)]
    }
    return String(c)
  }

  /**
   * Initialized when the instance is constructed, so it is ready before any method that uses it
   * runs.
   */
  private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()
}
