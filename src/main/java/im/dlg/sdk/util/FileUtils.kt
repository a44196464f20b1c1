package im.dlg.sdk.util

import im.dlg.runtime.platform.AppContextProvider
import java.io.File

/**
 * Paths of new temporary files: in the app's cache, or on external storage for files another app
 * (the camera) writes.
 */
object FileUtils {

    @JvmStatic
    fun tempPath(name: String, ext: String): String {
        return newFile(AppContextProvider.getContext().cacheDir, name, ext).path
    }

    /**
     * Null when no external storage is mounted.
     */
    @JvmStatic
    fun externalTempPath(name: String, ext: String): String? {
        val dir = AppContextProvider.getContext().getExternalFilesDir(null) ?: return null
        return newFile(dir, name, ext).path
    }

    private fun newFile(dir: File, name: String, ext: String): File {
        dir.mkdirs()
        return File.createTempFile(name + "_", ".$ext", dir)
    }
}
