/*
 * Flat zip of the direct files of one folder.
 */
package com.teltario.rog.libroglogger.zip

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Packs the files of one folder, each under its own name, into a zip file.
 */
class Zipper {
    /**
     * False when the folder holds no file or the zip cannot be written.
     */
    fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        // Subfolders are left out, and listFiles gives null when the path is no folder or cannot
        // be read.
        val files = File(sourcePath).listFiles()?.filter { it.isFile }
        if (files.isNullOrEmpty()) return false
        return try {
            ZipOutputStream(FileOutputStream(toLocation)).use { zip ->
                for (file in files) {
                    // Entries carry bare names, which never clash since they all come from one
                    // folder.
                    zip.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
