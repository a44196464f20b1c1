package im.dlg.sdk.profile

import android.widget.TextView
import im.dlg.runtime.mvvm.MvvmObserver
import im.dlg.runtime.mvvm.MvvmSource
import im.dlg.sdk.R

internal class ButtonTextObserver<T>(private val buttonView: TextView) : MvvmObserver<Boolean> {

    override fun onChanged(value: Boolean?, source: MvvmSource<Boolean>?) {
        buttonView.setText(if (value!!)
            R.string.profile_settings_unblock
        else
            R.string.profile_settings_block)
    }

}
