/*
 * Draws a colored circle with a centered white initial, sized to the drawable's bounds at draw
 * time.
 */
package im.dlg.sdk.view.avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import im.dlg.sdk.Style

/**
 * Placeholder avatar: a circle in the name colour picked by id, with the title's first letter
 * (textSize in sp) in white.
 */
class AvatarDrawable(title: String?, id: Int, textSize: Float, context: Context) : Drawable() {

    /**
     * A null or blank title shows #, and " x-ray" gives X.
     */
    private val letter: String = title?.trim()?.firstOrNull()?.toUpperCase()?.toString() ?: "#"

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val colors = Style.getNameColors(context)
        // The remainder can be negative: id -7 with 5 colors gives -2, and abs turns it into index
        // 2.
        color = colors[Math.abs(id % colors.size)]
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.resources.displayMetrics)
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val radius = Math.min(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint)
        // Centers the glyphs vertically: with ascent -40 and descent 10, the baseline lies 15 px
        // below the center.
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        circlePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        circlePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    /**
     * Translucent because the corners outside the circle stay transparent.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
