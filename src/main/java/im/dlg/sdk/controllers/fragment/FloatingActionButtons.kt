package im.dlg.sdk.controllers.fragment

import android.content.res.ColorStateList
import android.support.design.widget.FloatingActionButton
import android.view.View
import im.dlg.sdk.DialogSDK

/**
 * The look of the screens' floating buttons.
 */
object FloatingActionButtons {

    /** Gives the button the style's accent colour, the icon and the click listener; no button, nothing. */
    @JvmStatic
    fun applyStyle(fab: FloatingActionButton?, icon: Int, listener: View.OnClickListener) {
        if (fab == null) return
        fab.backgroundTintList = ColorStateList.valueOf(DialogSDK.get().style.accentColor)
        fab.setImageResource(icon)
        fab.setOnClickListener(listener)
    }
}
