package im.dlg.sdk.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import com.facebook.cache.common.CacheKey
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.imagepipeline.request.BasePostprocessor

/**
 * Paints an icon loaded by Fresco in one color over its shape; the color and the icon's uri key
 * the cached result.
 */
class ColorFilterPostprocessor(private val color: Int, private val uri: Uri?) : BasePostprocessor() {

    override fun process(bitmap: Bitmap) {
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        bitmap.eraseColor(0)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        Canvas(bitmap).drawBitmap(copy, 0f, 0f, paint)
        copy.recycle()
    }

    override fun getName(): String = "ColorFilterPostprocessor"

    override fun getPostprocessorCacheKey(): CacheKey = SimpleCacheKey("color=$color;uri=$uri")
}
