package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** The call's state as text (connecting, the time in call, ended); CallFragment shows it under the name (setPeerName). */
class StatusTextConsumer(private val callView: CallView) : Consumer<String> {
    override fun accept(t: String) {
        callView.setPeerName(t)
    }
}
