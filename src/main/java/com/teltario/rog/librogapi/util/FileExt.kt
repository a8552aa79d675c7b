/*
 * Computes a file's MD5 digest as a lowercase hex string, reading the file in 2048-byte chunks
 * until read returns -1.
 */
package com.teltario.rog.librogapi.util

import java.io.File
import java.security.MessageDigest

fun File.md5(): String {
    val md = MessageDigest.getInstance("MD5")
    val buffer = ByteArray(2048)

    this.inputStream().use {
        generateSequence {
            it.read(buffer).takeIf { size -> size != -1 }
        }.forEach { size ->
            md.update(buffer, 0, size)
        }
    }

    // Two hex digits per byte (negative bytes print as ff and similar), so the result is 32
    // characters.
    return md.digest().joinToString("") {
        "%02x".format(it)
    }
}
