/*
 * Starts file downloads through the SDK messenger and, for images, shows the downloaded file in an
 * ImageView. Both entry points return the FileDownloadViewModel that bindFile gives, and the
 * callback receives start, progress and completion events.
 */
package im.dlg.sdk.util

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import im.dlg.core.entity.FileLocation
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.runtime.files.FileSystemReference as FileReference
import im.dlg.sdk.DialogSDK
import java.io.File

object FileLoaderProvider {

    fun loadFileIntoImageView(context: Context, fileReference: FileLocation, imageView: ImageView): FileDownloadViewModel {
        return loadFile(fileReference, ImageViewCallback(context, imageView))
    }

    fun loadFile(fileReference: FileLocation, callback: DownloadCallback): FileDownloadViewModel {
        return DialogSDK.get().messenger.bindFile(fileReference, true, callback)
    }

    private class ImageViewCallback(
        private val context: Context,
        private val imageView: ImageView
    ) : DownloadCallback {

        override fun onStart() {

        }

        override fun onProgress(progress: Float) {

        }

        /**
         * Only completion does anything: the local path from the reference is wrapped as a file
         * Uri and loaded by Glide into the view, with animation turned off and tied to the context
         * given at creation.
         */
        override fun onDownloaded(reference: FileReference) {
            Glide.with(context).load(Uri.fromFile(File(reference.path))).dontAnimate().into(imageView)
        }
    }
}
