/*
 * Maps each call state to a Boolean that is true only for IN_CALL; unlike DJClosure, it emits
 * false rather than dropping other states.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.core.calls2.CallController
import io.reactivex.functions.Function

object InCallStateMapper : Function<CallController.CallState, Boolean> {
    override fun apply(t: CallController.CallState): Boolean {
        return isInCall(t)
    }

    private fun isInCall(t: CallController.CallState): Boolean {
        return t == CallController.CallState.IN_CALL
    }
}
