/*
 * Glide target that displays each loaded Bitmap by passing it straight to the wrapped ImageView.
 */
package im.dlg.sdk.view

import android.graphics.Bitmap
import android.widget.ImageView

import com.bumptech.glide.request.target.ImageViewTarget

open class BitmapImageTarget(imageView: ImageView) : ImageViewTarget<Bitmap>(imageView) {

    override fun setResource(resource: Bitmap?) {
        view.setImageBitmap(resource)
    }
}
