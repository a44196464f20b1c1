package im.dlg.sdk.view

import android.content.Context
import android.graphics.PorterDuff
import android.widget.ImageView

/**
 * An image drawn in one color (the tint) over its shape.
 */
class TintImageView(context: Context) : ImageView(context) {

    fun setResource(resource: Int) {
        setImageResource(resource)
    }

    fun setTint(color: Int) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
