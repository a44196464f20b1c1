/*
 * Keeps a block button's label in step with an observed boolean: true shows the unblock text and
 * false shows the block text.
 */
package im.dlg.sdk.profile

import android.widget.TextView
import im.dlg.runtime.mvvm.Observer as MvvmObserver
import im.dlg.runtime.mvvm.Observable as MvvmSource
import im.dlg.sdk.R

internal class ButtonTextObserver<T>(private val buttonView: TextView) : MvvmObserver<Boolean> {

    override fun onChanged(value: Boolean?, source: MvvmSource<Boolean>?) {
        buttonView.setText(if (value!!)
            R.string.profile_settings_unblock
        else
            R.string.profile_settings_block)
    }

}
