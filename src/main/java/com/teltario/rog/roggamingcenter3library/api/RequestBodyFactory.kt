/*
 * Builds OkHttp request bodies of two kinds: flat string-to-string JSON objects, and a feedback
 * payload that is serialized with Moshi, DES-encrypted and sent as an uppercase hex string. The
 * encryption runs through encodeDes, which pads with addZero and byteMerger and formats with
 * bytesToHexString.
 */
package com.teltario.rog.roggamingcenter3library.api

import com.teltario.rog.roggamingcenter3library.api.pojo.asus.FeedbackBody
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.and
import org.json.JSONObject
import timber.log.Timber

class RequestBodyFactory {
    /**
     * Maps a nibble value 0–15 to its uppercase hex digit.
     */
    private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

    /**
     * mapOf keeps the last value for a repeated key, and calling with no pairs gives "{}".
     */
    fun createJson(vararg params: Pair<String, String>): RequestBody =
            JSONObject(mapOf(*params)).toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    fun getEncodeRequestBody(input: FeedbackBody): RequestBody {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(FeedbackBody::class.java)
        Timber.d("jsonAdapter.toJson(input) = ${jsonAdapter.toJson(input)}")
        return jsonAdapter.toJson(input).encodeDes().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    private fun String.encodeDes(): String {
        val skf = SecretKeyFactory.getInstance("DES")

        val desKeySpec = DESKeySpec("".toByteArray())

        val key = skf.generateSecret(desKeySpec)

        // ECB with NoPadding encrypts each 8-byte block on its own and throws unless the UTF-8
        // input length is a multiple of 8, so addZero runs first.
        val cipher = Cipher.getInstance("DES/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)

        val encByte = cipher.doFinal(addZero(toByteArray()))
        return bytesToHexString(encByte).toString()
    }

    // Pads with zero bytes up to the 8-byte DES block size
    private fun addZero(data: ByteArray): ByteArray {
        // Example: a 13-byte input gives 13 % 8 = 5, so 3 zero bytes are appended, making 16 bytes
        // that encrypt to 32 hex characters.
        return if (data.size % 8 != 0) {
            byteMerger(data, ByteArray(8 - data.size % 8))
        } else {
            data
        }
    }

    private fun byteMerger(byte1: ByteArray, byte2: ByteArray): ByteArray {
        val byte3 = ByteArray(byte1.size + byte2.size)
        System.arraycopy(byte1, 0, byte3, 0, byte1.size)
        System.arraycopy(byte2, 0, byte3, byte1.size, byte2.size)
        return byte3
    }

    private fun bytesToHexString(bytes: ByteArray): String? {
        val hexChars = CharArray(bytes.size * 2)
        for (j in bytes.indices) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, which keeps the index
            // non-negative; 255 ushr 4 and 255 and 0x0F both give 15, printing "FF".
            val v: Int = bytes[j] and 0xFF
            hexChars[j * 2] = HEX_ARRAY[v ushr 4]
            hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
        }
        return String(hexChars)
    }
}
