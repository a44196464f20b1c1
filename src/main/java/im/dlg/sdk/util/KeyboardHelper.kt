/*
 * Gets the InputMethodManager through the activity and does nothing when the activity is null.
 * Showing the keyboard first focuses the view and then asks with SHOW_IMPLICIT. Hiding uses the
 * view's window token.
 */
package im.dlg.sdk.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard for a field of the activity.
 */
class KeyboardHelper(private val activity: Activity?) {

    fun setImeVisibility(view: View, visible: Boolean) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (visible) {
            view.requestFocus()
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
