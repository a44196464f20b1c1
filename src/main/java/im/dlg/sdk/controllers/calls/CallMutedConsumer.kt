package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether the call is muted; CallFragment selects its mute button (setSecureEnabled). */
class CallMutedConsumer(private val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setSecureEnabled(t)
    }
}
