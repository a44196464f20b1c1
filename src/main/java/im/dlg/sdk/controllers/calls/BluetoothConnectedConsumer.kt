package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether a Bluetooth headset is connected; CallFragment shows its Bluetooth button then (setHoldActive). */
class BluetoothConnectedConsumer(private val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setHoldActive(t)
    }
}
