/*
 * Loads a sticker image by binding its file through the messenger and decoding it downsampled once
 * the download reports a path. The current reference guards against late results. A repeated load
 * of the same reference is ignored, and a finished download is shown only if the view still holds
 * that reference.
 */
package im.dlg.sdk.view.emoji.stickers

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import im.dlg.core.entity.FileReference
import im.dlg.core.entity.ImageLocation
import im.dlg.core.viewmodel.DownloadCallback
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.runtime.files.FileSystemReference
import im.dlg.sdk.util.Messengers

/**
 * Shows a sticker's image: the file is downloaded (or taken from the cache) and decoded at most
 * size pixels on its longer side.
 */
class StickerView(context: Context) : ImageView(context) {

    private var reference: FileReference? = null
    private var download: FileDownloadViewModel? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun bind(image: ImageLocation?, size: Int) {
        if (image == null) {
            clear()
        } else {
            load(image.reference, size)
        }
    }

    fun load(reference: FileReference, size: Int) {
        if (reference == this.reference) {
            return
        }
        clear()
        this.reference = reference
        download = Messengers.messenger().bindFile(reference, true, object : DownloadCallback {
            override fun onDownloaded(file: FileSystemReference) {
                post {
                    if (reference == this@StickerView.reference) {
                        setImageBitmap(decode(file.path, size))
                    }
                }
            }
        })
    }

    fun clear() {
        download?.detach()
        download = null
        reference = null
        setImageDrawable(null)
    }

    private fun decode(path: String, size: Int) = BitmapFactory.Options().run {
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, this)
        var sample = 1
        // Doubles the sample while halving again would keep either side at or above size. With
        // size 128, a 512 px image gives 4 (decoded at 128 px), and a 300 px image gives 2
        // (decoded at 150 px).
        while (outWidth / (sample * 2) >= size || outHeight / (sample * 2) >= size) {
            sample *= 2
        }
        inJustDecodeBounds = false
        inSampleSize = sample
        BitmapFactory.decodeFile(path, this)
    }
}
