package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether the call is on hold; CallFragment selects its hold button (setScreenShareActive). */
class CallOnHoldConsumer(private val callView: CallView) : Consumer<Boolean>{
    override fun accept(t: Boolean) {
        callView.setScreenShareActive(t)
    }
}
