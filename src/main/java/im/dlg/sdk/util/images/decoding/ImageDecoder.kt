package im.dlg.sdk.util.images.decoding

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import im.dlg.sdk.util.images.common.ImageLoadException

object ImageDecoder {

    /**
     * Decodes an image held in memory (e.g. a message's fast thumbnail), keeping one pixel of
     * every sampleSize in each direction (1 = full size).
     */
    @JvmStatic
    @JvmOverloads
    @Throws(ImageLoadException::class)
    fun decode(data: ByteArray, sampleSize: Int = 1): Bitmap {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
                ?: throw ImageLoadException("Unable to decode an image of ${data.size} bytes")
    }
}
