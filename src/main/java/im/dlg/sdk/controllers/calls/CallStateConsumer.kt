/*
 * Forwards each emitted call screen state straight to the view, with no filtering or change.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallScreenState
import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

class CallStateConsumer(private val callView: CallView) : Consumer<CallScreenState> {
    override fun accept(t: CallScreenState) {
        callView.setScreenState(t)
    }
}
