/*
 * Turns Android content, document and file Uris into local file paths, copying the data into a
 * temp file or the public Downloads folder when there is no direct path. It also builds temp
 * paths, gives extension and mime helpers, and copies media into a gallery folder. getFilePath
 * picks a route by authority and scheme: external-storage ids map straight to paths, download and
 * media documents go through queryDataColumn, Drive content goes through copyUriToLocalFile, and
 * other content goes through copyUriToTempFile.
 */
package im.dlg.sdk.util

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.provider.DocumentFile
import android.webkit.MimeTypeMap
import im.dlg.runtime.Logger2
import im.dlg.runtime.platform.AppContextProvider as AndroidContext
import java.io.File
import java.io.IOException
import java.io.InputStream

object UriFileUtils {

    private fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    private fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    /**
     * Builds a path but does not create the file: app external files directory, then dialog/tmp,
     * then prefix, underscore, a random positive long, a dot and postfix, so "img" and "jpg" give
     * img_<n>.jpg. Throws IOException when there is no external files directory.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createTempFilePath(prefix: String, postfix: String): String {
        // Check for external storage
        val sdCard = AndroidContext.getContext().getExternalFilesDir(null)
            ?: throw IOException("Sd card is not inserted")

        // The external storage should be there
        val mediaStorageDir = File(sdCard.absolutePath + "/dialog/tmp/")

        // Try to create folder if not created
        mediaStorageDir.mkdirs()

        val mediaFile = File(mediaStorageDir, prefix + "_" + RandomIds.nextPositiveLong() + "." + postfix)

        return mediaFile.absolutePath
    }

    /**
     * Uses the same naming in the internal files directory, but postfix is appended with no dot,
     * so callers pass ".mp4" rather than "mp4". Returns null when the folder cannot be made.
     */
    @JvmStatic
    fun getTempFilePath(prefix: String, postfix: String): String? {
        val path = AndroidContext.getContext().filesDir?.absolutePath
            ?: "data/data/" + AndroidContext.getContext().packageName + "/files"
        val mediaStorageDir = File(path + "/dialog/tmp/")
        mediaStorageDir.mkdirs()
        if (!mediaStorageDir.exists()) {
            return null
        }

        val mediaFile = File(mediaStorageDir, prefix + "_" + RandomIds.nextPositiveLong() + postfix)
        return mediaFile.absolutePath
    }

    @JvmStatic
    fun getUriExtension(context: Context, uri: Uri, withDot: Boolean = false): String {
        val mimeType = context.contentResolver.getType(uri)
        // An unknown type yields "" whatever withDot is, so callers get no extension.
        mimeType ?: return ""

        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        return if (withDot) ".$ext" else ext
    }

    /**
     * Returns "?/?" when the name has no dot, when its only dot is the first character
     * (lastIndexOf is 0, as in ".hidden"), or when MimeTypeMap does not know the extension.
     */
    @JvmStatic
    fun getMimeTypeFromFileName(fileName: String): String {
        val lastIndexOfDot = fileName.lastIndexOf(".")
        val ext = getFileExtension(fileName)

        return if (lastIndexOfDot > 0) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "?/?"
        } else {
            "?/?"
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf is -1,
     * so substring(0) returns the whole name.
     */
    @JvmStatic
    fun getFileExtension(filename: String) = filename.substring(filename.lastIndexOf(".") + 1)

    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(src: File, dst: File): File {
        return src.copyTo(dst, overwrite = true, bufferSize = 1024)
    }

    /**
     * Writes the stream into the public Downloads folder under name and returns that file.
     */
    private fun saveToDownloads(stream: InputStream, name: String): File {
        val downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val filePath = File(downloadsPath.absoluteFile, name)
        val basePath = downloadsPath.canonicalPath
        // The canonical check rejects names that resolve outside Downloads, such as ones with
        // "../" segments, and closes the stream before throwing.
        if (!filePath.canonicalPath.startsWith(basePath + File.separator)) {
            stream.close()
            throw IOException("Invalid file name: $name")
        }
        // A file already there is returned as it is and nothing is copied.
        if (filePath.exists()) {
            return filePath
        }

        stream.use { input ->
            filePath.outputStream().use { output ->
                input.copyTo(output)
            }
        }

        return filePath
    }

    /**
     * Copies the file at path into Dialog/Dialog Images or Dialog/Dialog Videos on external
     * storage, named prefix, current millis and the source extension, so "IMG_" and "a.mp4" give
     * IMG_<millis>.mp4. It then asks the media scanner to index the copy and runs doAfterFunc
     * right away, not when scanning ends.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun saveMediaToGallery(activity: Activity, prefix: String?, path: String, fileType: FileType, doAfterFunc: () -> Unit) {
        // Both checks pass only for MEDIA_MOUNTED, since the read-only state fails the mounted
        // test; otherwise nothing is copied and doAfterFunc never runs.
        if (isExternalStorageReadable() && isExternalStorageMounted()) {
            val file = Environment.getExternalStorageDirectory()
            file ?: return

            var dialogDir = File(file, "Dialog")
            if (!dialogDir.exists()) {
                dialogDir.mkdirs()
            }

            if (dialogDir.isDirectory) {
                dialogDir = File(dialogDir, if (fileType == FileType.PHOTO) "Dialog Images" else "Dialog Videos")
                dialogDir.mkdir()

                val name = (prefix ?: "") + System.currentTimeMillis() + "." + getFileExtension(path)
                val f = File(dialogDir, name)
                copyFile(File(path), f)

                MediaScannerConnection.scanFile(activity, arrayOf(f.absolutePath), arrayOf(getMimeTypeFromFileName(path)), null)

                doAfterFunc()
            }
        }
    }

    @JvmStatic
    fun getFilePath(context: Context, uri: Uri): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return null
        }

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Ids look like "primary:DCIM/a.jpg": the split gives the volume and the relative
            // path, which yields <external storage>/DCIM/a.jpg. Ids on any other volume fall
            // through to null.
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                return resolveDownloadsPath(uri, context)
            } else if (isGoogleDriveUri(uri) || isGoogleKixContentUri(uri)) {
                return copyUriToLocalFile(context, uri)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                val type = split[0]

                // Any type other than image, video or audio has no table to query, so there is no
                // path.
                var contentUri: Uri? = null
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    else -> return null
                }

                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])

                return queryDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else {
            // For Uris that are not documents: Drive content is copied into Downloads, Google
            // Photos Uris return their last path segment, other content is copied to a temp file,
            // and file Uris return their path; any other scheme gives null.
            if (isGoogleDriveUri(uri) || isGoogleKixContentUri(uri)) {
                return copyUriToLocalFile(context, uri)
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment else copyUriToTempFile(context, uri)
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
        }

        return null
    }

    private val DOWNLOAD_PROVIDER_URIS = listOf(
            "content://downloads/public_downloads",
            "content://downloads/my_downloads",
            "content://downloads/all_downloads"
    )

    /**
     * Queries each provider root with the numeric id. A later non-null result overwrites an
     * earlier one, so the last root that answers wins, and a failing query is logged and skipped.
     */
    private fun resolveDownloadsPath(uri: Uri, context: Context): String? {
        var realPath: String? = null
        for (providerUri in DOWNLOAD_PROVIDER_URIS) {
            // A non-numeric id, as newer platforms give, names no row here, so there is no path.
            val id = DocumentsContract.getDocumentId(uri)
            val contentUri = ContentUris.withAppendedId(
                    Uri.parse(providerUri),
                    id.toLongOrNull() ?: return null
            )
            try {
                val path = queryDataColumn(context, contentUri, null, null)
                if (path != null) {
                    realPath = path
                }
            } catch (e: Exception) {
                Logger2.error(UriFileUtils::class.java.simpleName, e)
            }

        }
        return realPath
    }

    /**
     * Reads the DATA column of the first matching row. Returns null when the resolver gives no
     * cursor or no row, throws NullPointerException for a null Uri, and use closes the cursor.
     */
    private fun queryDataColumn(context: Context, contentUri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (contentUri == null) {
            throw NullPointerException()
        }

        val cursor = context.contentResolver.query(contentUri,
                arrayOf(MediaStore.MediaColumns.DATA),
                selection, selectionArgs, null) ?: return null

        cursor.use {
            return if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    }

    /**
     * Copies the content into a new file in the default temp directory, with a suffix such as
     * ".jpg" taken from the mime type, and marks the file for deletion when the JVM exits. If the
     * resolver gives no stream, the empty file's path is still returned.
     */
    @JvmStatic
    fun copyUriToTempFile(context: Context, contentUri: Uri): String {
        val tempFile = createTempFile(suffix = getUriExtension(context, contentUri, withDot = true))
        tempFile.deleteOnExit()

        val inputStream = context.contentResolver.openInputStream(contentUri)
        val outputStream = tempFile.outputStream()
        outputStream.use { inputStream?.use { input -> input.copyTo(it) } }

        return tempFile.absolutePath
    }

    /**
     * Saves the content into Downloads under the document's display name, or current millis plus
     * "." and the mime extension when there is no name. A missing stream or any exception gives ""
     * rather than null.
     */
    private fun copyUriToLocalFile(context: Context, uri: Uri): String {
        var cursor: Cursor? = null
        try {
            // Get a cursor for the localized Uri
            val projection = arrayOf(MediaStore.Images.ImageColumns.DISPLAY_NAME)
            cursor = context.contentResolver.query(uri, projection, null, null, null)

            val ext = getUriExtension(context, uri)

            val file = DocumentFile.fromSingleUri(context, uri)
            val displayName = file?.name ?: (System.currentTimeMillis()).toString() + "." + ext

            context.contentResolver.openInputStream(uri)?.let {
                return saveToDownloads(it, displayName).path
            }

            return ""
        } catch (e: Exception) {
            return ""
        } finally {
            cursor?.close()
        }
    }

    /**
     * Each check below matches the Uri authority exactly, case included.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isGoogleDriveUri(uri: Uri): Boolean {
        return "com.google.android.apps.docs.storage.legacy" == uri.authority ||
                "com.google.android.apps.docs.storage" == uri.authority
    }

    private fun isGoogleKixContentUri(uri: Uri): Boolean {
        return "com.google.android.apps.docs.editors.kix.file_content" == uri.authority
    }

    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    /**
     * Looks only at the lowercased text after the last slash: "image/JPEG" gives "jpeg" and true,
     * "png" with no slash is matched whole, and "image/svg+xml" is false.
     */
    @JvmStatic
    fun isImageMimeType(mimeType: String): Boolean {
        return when (mimeType.substring(mimeType.lastIndexOf("/") + 1).toLowerCase()) {
            "jpg", "png", "jpeg", "gif", "bmp", "webp", "heic", "heif" -> true
            else -> false
        }
    }

    /**
     * saveMediaToGallery picks "Dialog Images" for PHOTO and "Dialog Videos" for any other value.
     */
    enum class FileType {
        PHOTO,
        VIDEO
    }
}
