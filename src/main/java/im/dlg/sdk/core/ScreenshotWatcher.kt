/*
 * Detects new screenshots and reports them as tracking events. The constructor registers
 * ContentObservers on the external and internal MediaStore image tables. Any change triggers
 * checkNewScreenshots, which reads the newest image row and keeps it when a path or name column
 * contains "screenshot" and its size matches the display in either orientation. A match posts a
 * Runnable through MainThread.post that calls messenger.track("Screenshot", ...) with the current
 * peer, the selected message ids and the date taken. unregisterObservers detaches both observers.
 */
package im.dlg.sdk.core

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import im.dlg.core.entity.Peer
import im.dlg.runtime.Logger2
import im.dlg.runtime.MainThread
import im.dlg.runtime.ids.MessageId
import im.dlg.core.Messenger
import im.dlg.sdk.util.toJson

class ScreenshotWatcher(private val context: Context, val messenger: Messenger) {

    companion object {
        /**
         * Columns to query in [checkNewScreenshots] cursor
         */
        private val PROJECTION = arrayOf(
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT)
    }

    /**
     * A field stays null if registration threw, because the assignment runs only after the also
     * block returns, and unregisterObservers skips null fields.
     */
    private var externalObserver: ExternalImagesObserver? = null
    private var internalObserver: InternalImagesObserver? = null

    /**
     * Read inside the posted Runnable, so the value at run time is reported, not the value when
     * the change was seen.
     */
    var currentPeer: Peer? = null
    var selectedMediaIds: Array<MessageId>? = null

    init {
        // A registration failure is logged and swallowed, so construction still succeeds without
        // that observer.
        try {
            if (externalObserver == null) {
                externalObserver = ExternalImagesObserver().also {
                    context.contentResolver
                        .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, it)
                }
            }
            if (internalObserver == null) {
                internalObserver = InternalImagesObserver().also {
                    context.contentResolver
                        .registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, it)
                }
            }
        } catch (e: Exception) {
            Logger2.error("ScreenshotWatcher.class", e)
        }

    }

    private fun checkNewScreenshots(uri: Uri) {
        var cursor: Cursor? = null
        try {
            val targetWidth = context.resources.displayMetrics.widthPixels
            val targetHeight = context.resources.displayMetrics.heightPixels
            val selection: String? = null
            val selectionArgs: Array<String>? = null
            // The sort string ends in " DESC LIMIT 1", so the query returns at most the single
            // most recently added image, with no selection filter.
            cursor = context.contentResolver?.query(
                uri, PROJECTION, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC LIMIT 1")

            val screenshotDates = ArrayList<Long>()
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val data = cursor.getString(0)
                    val name = cursor.getString(1)
                    val bucket = cursor.getString(2)
                    val dateTaken = cursor.getLong(3)
                    val title = cursor.getString(4)
                    var width = cursor.getInt(5)
                    var height = cursor.getInt(6)

                    // Each column is lowercased before the match and null columns count as no
                    // match, so "IMG_Screenshot.png" passes through its lowercased form
                    // "img_screenshot.png".
                    val hasScreenshotTitle =
                        containsIgnoreCase(data, "screenshot") ||
                        containsIgnoreCase(name, "screenshot") ||
                        containsIgnoreCase(bucket, "screenshot") ||
                        containsIgnoreCase(title, "screenshot")

                    if (hasScreenshotTitle) {
                        var matchesScreenshotSize: Boolean

                        try {
                            // MediaStore can report 0 for width or height. In that case only the
                            // file's bounds are decoded, with inJustDecodeBounds, to read outWidth
                            // and outHeight without loading pixels.
                            if (width == 0 || height == 0) {
                                val bmpFactoryOptions = BitmapFactory.Options()
                                bmpFactoryOptions.inJustDecodeBounds = true
                                BitmapFactory.decodeFile(data, bmpFactoryOptions)
                                width = bmpFactoryOptions.outWidth
                                height = bmpFactoryOptions.outHeight
                            }

                            // Either orientation matches the display. On a 1080x2340 display, a
                            // 2340x1080 image matches and a 1080x1920 image does not.
                            if (width > 0 && height > 0) {
                                matchesScreenshotSize =
                                        (width == targetWidth && height == targetHeight)
                                        || (width == targetHeight && height == targetWidth)
                            } else {
                                // An unknown size is treated as a match, so the "screenshot" text
                                // alone decides.
                                matchesScreenshotSize = true
                            }
                        } catch (e: Exception) {
                            // A decode failure also counts as a match.
                            matchesScreenshotSize = true
                        }

                        if (matchesScreenshotSize) {
                            screenshotDates.add(dateTaken)
                        }
                    }
                }
                cursor.close()
            }

            if (screenshotDates.isNotEmpty()) {
                // Built only when a screenshot matched. The Runnable reads currentPeer and
                // selectedMediaIds when it runs.
                MainThread.post(Runnable {
                    // The query returns at most one row, so index 0 is that image's DATE_TAKEN.
                    val longValue = screenshotDates[0]
                    // Arrays.toString gives the bracketed, comma-separated form of the ids. A null
                    // array becomes an empty string.
                    val mids = if (selectedMediaIds != null){
                        java.util.Arrays.toString(selectedMediaIds)?:""
                    }else{
                        ""
                    }

                    // The JSON has the keys peer, mids and timestamp. peer is an empty string when
                    // no currentPeer is set.
                    val value = toJson(mapOf(
                            "peer" to (currentPeer?.peerId ?: ""),
                            "mids" to mids,
                            "timestamp" to longValue))
                    messenger.track("Screenshot", value)
                })
            }
        } catch (e: Exception) {
            Logger2.error("ScreenshotWatcher.class", e)
        } finally {
            // Covers the case where an exception skipped the close inside the loop block. Errors
            // from close are ignored.
            try {
                if (cursor != null) {
                    cursor.close()
                }
            } catch (e: Exception) {
            }

        }
    }

    fun unregisterObservers() {
        if (externalObserver != null) {
            context.contentResolver.unregisterContentObserver(externalObserver!!)
        }
        if (internalObserver != null) {
            context.contentResolver.unregisterContentObserver(internalObserver!!)
        }
    }

    /**
     * Built with a null Handler. Its onChange rescans the external image table on every change
     * notification.
     */
    private inner class ExternalImagesObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            checkNewScreenshots(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
    }

    private inner class InternalImagesObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            checkNewScreenshots(MediaStore.Images.Media.INTERNAL_CONTENT_URI)
        }
    }

    /**
     * Only str is lowercased, so the match ignores case only when string is already lowercase. A
     * null str returns false.
     */
    fun containsIgnoreCase(str: String?, string: CharSequence): Boolean {
        return str?.toLowerCase()?.contains(string) ?: false
    }
}
