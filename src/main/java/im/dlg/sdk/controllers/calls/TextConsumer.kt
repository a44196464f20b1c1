package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

class TextConsumer(private val callView: CallView) : Consumer<String> {
    override fun accept(t: String) {
        callView.setPeerName(t)
    }
}
