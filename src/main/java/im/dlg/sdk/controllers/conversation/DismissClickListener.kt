/*
 * Stateless shared dialog click listener that dismisses the clicked dialog, whichever button was
 * pressed.
 */
package im.dlg.sdk.controllers.conversation

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
