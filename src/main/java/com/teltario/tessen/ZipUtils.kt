/*
 * Extracts a zip archive into a target directory, refusing any entry whose canonical path falls
 * outside it, and also deletes directory trees and lists a folder's files. Unzipping streams each
 * entry through one shared 8 KB buffer and creates parent directories as needed. Both the archive
 * stream and each output stream are closed in finally blocks, so they close even when an exception
 * escapes.
 */
package com.teltario.tessen

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object ZipUtils {
    @Throws(IOException::class, SecurityException::class)
    fun unzip(zipFile: File, targetDirectory: File?) {
        val zip = ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        try {
            var ze: ZipEntry?
            val buffer = ByteArray(8192)
            var count: Int
            while (zip.getNextEntry().also { ze = it } != null) {
                val file = File(targetDirectory, ze!!.getName())
                val dir = if (ze!!.isDirectory()) file else file.getParentFile()

                val canonicalPath = file.getCanonicalPath()
                val targetPath = targetDirectory?.canonicalPath.toString()
                // Entries must resolve to the target directory itself or a path beneath it
                val targetPrefix = if (targetPath.endsWith(File.separator)) targetPath else targetPath + File.separator
                // For example, with target /data/out, the entry ../x resolves to /data/x and is
                // rejected. The added separator also stops /data/outer from passing as being under
                // /data/out.
                if (canonicalPath != targetPath && !canonicalPath.startsWith(targetPrefix))
                    throw SecurityException("Zip Path Traversal Issue")

                // Make sure it exists
                if (!dir.isDirectory() && !dir.mkdirs()) throw FileNotFoundException("Failed to ensure directory: " + dir.absolutePath)
                // A directory entry needs only its directory created, so no file is written for
                // it.
                if (ze!!.isDirectory()) continue

                val fout = FileOutputStream(file)
                try {
                    // The read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((zip.read(buffer).also { count = it }) != -1) fout.write(buffer, 0, count)
                } finally {
                    fout.close()
                }
            }
        } finally {
            zip.close()
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, returning false and leaving the
     * rest in place.
     */
    fun deleteFolder(folder: File): Boolean {
        if (folder.isDirectory) {
            val files = folder.list()
            for (f in files!!) {
                val child = File(folder, f!!)
                if (!deleteFolder(child)) {
                    return false
                }
            }
        }
        // By this point the path is either a plain file or a directory whose children were all
        // deleted.
        return folder.delete()
    }

    /**
     * Returns null when the path is not a directory.
     */
    fun getFilesInFolder(folder: File): Array<File>? {
        return if (folder.isDirectory) {
            folder.listFiles()
        } else null
    }
}
