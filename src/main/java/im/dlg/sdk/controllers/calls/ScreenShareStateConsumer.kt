package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

/** Whether this device shares its screen; CallFragment selects its screen-sharing button (setCameraActive). */
class ScreenShareStateConsumer(private val callView: CallView) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        callView.setCameraActive(t)
    }
}
