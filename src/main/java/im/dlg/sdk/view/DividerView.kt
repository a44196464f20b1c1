package im.dlg.sdk.view

import android.content.Context
import android.view.View
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.util.DisplayUtils

/**
 * A thin line between two quoted messages, in the style's divider color.
 */
class DividerView(context: Context) : View(context) {

    init {
        setBackgroundColor(DialogSDK.get().style.dividerColor())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DisplayUtils.dpToPx(1f))
    }
}
