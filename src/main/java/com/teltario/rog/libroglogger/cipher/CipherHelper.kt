/*
 * Provides AES encryption of byte arrays with a Base64-encoded key and IV, and an MD5 hex digest
 * of a file's contents. The two helpers share only constants and can be called in any order.
 */
package com.teltario.rog.libroglogger.cipher

import android.util.Base64
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CipherHelper {
    private const val CHAR_SET = "UTF-8"
    private const val BUFFER_SIZE = 2048
    private const val ENCRYPTION_ALGORITHM = "AES"
    private const val CIPHER_TRANSFORMATION = "AES/CBC/PKCS7Padding"

    /**
     * Key and IV are Base64-decoded with the DEFAULT flag. AES needs a 16-, 24- or 32-byte key and
     * a 16-byte IV. Any failure is logged and returns null, so callers must check the result.
     */
    fun encrypt(message: ByteArray, key: String, iv: String): ByteArray? {
        try {
            val secretKey = SecretKeySpec(Base64.decode(key, Base64.DEFAULT), ENCRYPTION_ALGORITHM)
            val ivParameterSpec = IvParameterSpec(Base64.decode(iv, Base64.DEFAULT))

            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)

            return cipher.doFinal(message)
        } catch (e: Exception) {
            Log.e("CipherHelper", "Encrypt Exception = $e")
            return null
        }
    }

    @Throws(FileNotFoundException::class, NoSuchAlgorithmException::class)
    fun File.md5(): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(BUFFER_SIZE)

        this.inputStream().use { inputStream ->
            generateSequence {
                inputStream.read(buffer).takeIf { it != -1 }
            }.fold(digest) { md5, bytesRead ->
                md5.update(buffer, 0, bytesRead); md5
            }
        }

        return digest.digest().joinToString(separator = "") { "%02x".format(it) }
    }

}
