/*
 * Packs the given files into one zip archive in the application's files directory and returns it.
 * Each file becomes one entry, and an IOException from any file propagates out.
 */
package im.dlg.sdk.util

import im.dlg.sdk.DialogSDK
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ArchiveUtils {

    @Throws(IOException::class)
    fun zipFiles(filesToZip: List<String>, zipNameFile: String):File {
        val application = DialogSDK.get().application
        val result = File(application.filesDir, zipNameFile)

        // use closes the zip stream even on failure, which finishes the archive.
        ZipOutputStream(BufferedOutputStream(FileOutputStream(result))).use { out ->
            for (path in filesToZip) {
                FileInputStream(path).use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        val entry = ZipEntry(path.substring(path.indexOf("/")))
                        out.putNextEntry(entry)
                        origin.copyTo(out)
                    }
                }
            }
        }
        return result
    }

}
