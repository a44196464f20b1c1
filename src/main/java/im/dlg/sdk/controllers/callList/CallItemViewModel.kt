/*
 * Wraps one call-history entry with a selection flag that the owning view model writes through
 * selectedData and views read through selectedLive.
 */
package im.dlg.sdk.controllers.callList

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import im.dlg.sdk.core.calls.CallHistoryItem

class CallItemViewModel(val item: CallHistoryItem) {

    val selectedLive: LiveData<Boolean>
        get() = selectedData
    val selectedData = MutableLiveData<Boolean>()
}
