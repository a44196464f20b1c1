package im.dlg.sdk.profile

import android.widget.TextView
import im.dlg.runtime.mvvm.MvvmObserver
import im.dlg.runtime.mvvm.MvvmSource
import im.dlg.sdk.AppResources

internal class ButtonTextObserver<T>(private val buttonView: TextView) : MvvmObserver<Boolean> {

    override fun onChanged(value: Boolean?, source: MvvmSource<Boolean>?) {
        buttonView.setText(if (value!!)
            AppResources.string.profile_settings_unblock
        else
            AppResources.string.profile_settings_block)
    }

}
