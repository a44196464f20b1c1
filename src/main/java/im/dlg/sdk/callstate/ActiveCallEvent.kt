/*
 * An event-bus event of type "call_active" carrying the presenter of a call.
 */
package im.dlg.sdk.callstate

import im.dlg.runtime.eventbus.Event as SdkEvent
import im.dlg.sdk.controllers.calls.CallPresenter

class ActiveCallEvent(val callPresenter: CallPresenter, private val isVideo: Boolean) :
    SdkEvent() {

    companion object {
    }

    override fun getType(): String {
        return "call_active"
    }
}
