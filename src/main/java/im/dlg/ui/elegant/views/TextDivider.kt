/*
 * Draws a horizontal divider made of two line segments with a text label centred between them.
 * Every constructor sets up the shared paint the same way: anti-aliased, left-aligned 16sp text
 * and a 1dp stroke. Setting text re-measures its pixel bounds into textBounds and schedules a
 * redraw. onDraw then uses those bounds and dist to place the label and end each segment short of
 * it.
 */
package im.dlg.ui.elegant.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import im.dlg.sdk.util.DisplayUtils.dpToPx

class TextDivider: View {
    constructor(context: Context): super(context) {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.textAlign = Paint.Align.LEFT
        // 16sp is converted to pixels with the display metrics, so the label follows the user's
        // font scale.
        paint.textSize = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f,
                resources.displayMetrics)
        paint.strokeWidth = dpToPx(1f).toFloat()
        paint.style = Paint.Style.FILL
        fontMetrics = paint.fontMetrics
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f,
                resources.displayMetrics)
        paint.strokeWidth = dpToPx(1f).toFloat()
        paint.style = Paint.Style.FILL
        fontMetrics = paint.fontMetrics
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f,
                resources.displayMetrics)
        paint.strokeWidth = dpToPx(1f).toFloat()
        paint.style = Paint.Style.FILL
        fontMetrics = paint.fontMetrics
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes:Int): super(context, attrs, defStyleAttr, defStyleRes) {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.textAlign = Paint.Align.LEFT
        paint.textSize = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16f,
                resources.displayMetrics)
        paint.strokeWidth = dpToPx(1f).toFloat()
        paint.style = Paint.Style.FILL
        fontMetrics = paint.fontMetrics
    }

    var text: String = ""
        set(value) {
            field = value
            // onDraw centres everything on textBounds, so the bounds must be refreshed before the
            // redraw is posted.
            measureText()
            postInvalidate()
        }

    /**
     * Pixel gap between each line segment and the text.
     */
    var dist: Int = dpToPx(16f)
        set(value) {
            field = value
            postInvalidate()
        }

    var color: Int
        get() = paint.color
        set(value) { paint.color = value }

    /**
     * An empty text gives zero width, so the segments stop 2*dist apart around the centre.
     */
    private val textBounds: Rect = Rect()
    private val paint = Paint()
    private val fontMetrics: Paint.FontMetrics

    private fun measureText() {
        paint.getTextBounds(text, 0, text.length, textBounds)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        // For a width of 300 and a text width of 100, startX is 100 and endX is 200.
        val startX = (viewWidth - textBounds.width()) / 2
        val endX = (viewWidth + textBounds.width()) / 2
        // For a view height of 60 and text height of 20, (60 + 16) / 2 gives a baseline at 38, 8px
        // below the centre line.
        val textHeight = (viewHeight + textBounds.height() * 0.8f) / 2

        // With dist 16, the left segment ends at 84 and the right starts at 216.
        val startRight = endX + dist
        val startLeft = startX - dist

        // The lines respect the padding, but the text is centred on the full width.
        canvas.drawLine(paddingLeft.toFloat(), viewHeight / 2, startLeft, viewHeight / 2, paint)
        canvas.drawLine(startRight, viewHeight / 2, viewWidth - paddingRight, viewHeight / 2, paint)

        canvas.drawText(text, startX, textHeight, paint)
    }
}
