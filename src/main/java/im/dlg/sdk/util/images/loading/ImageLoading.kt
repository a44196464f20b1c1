package im.dlg.sdk.util.images.loading

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import im.dlg.sdk.util.images.common.ImageLoadException

object ImageLoading {

    /**
     * Decodes the image file at fileName, keeping one pixel of every sampleSize in each direction
     * (1 = full size).
     */
    @JvmStatic
    @Throws(ImageLoadException::class)
    fun loadBitmap(fileName: String, sampleSize: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(fileName, options)
                ?: throw ImageLoadException("Unable to decode $fileName")
    }
}
