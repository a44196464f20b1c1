/*
 * Handles a dialog button click by cancelling that dialog, whichever button was pressed.
 */
package im.dlg.ui.elegant.views.fragments

import android.content.DialogInterface

private object CancelDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
