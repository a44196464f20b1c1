package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

class ConnectionConsumer(val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setVideoActive(t)
    }
}
