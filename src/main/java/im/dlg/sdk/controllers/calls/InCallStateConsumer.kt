package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether the call is in progress; CallFragment enables its video and screen-sharing buttons then. */
class InCallStateConsumer(private val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setControlsVisible(t)
        callView.setMuteButtonActive(t)
    }
}
