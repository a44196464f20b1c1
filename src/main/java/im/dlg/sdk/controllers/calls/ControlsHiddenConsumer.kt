package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether the call's control buttons are hidden; CallFragment fades its buttons out and in (setMuted). */
class ControlsHiddenConsumer(private val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setMuted(t)
    }
}
