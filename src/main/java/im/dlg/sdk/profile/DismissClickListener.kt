/*
 * A shared dialog listener that dismisses the dialog whichever button was pressed.
 */
package im.dlg.sdk.profile

import android.content.DialogInterface

internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
