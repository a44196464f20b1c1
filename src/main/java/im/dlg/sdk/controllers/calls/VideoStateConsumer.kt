package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether this device sends its camera's video; CallFragment selects its video button. */
class VideoStateConsumer(val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setVideoActive(t)
    }
}
