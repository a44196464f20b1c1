package im.dlg.sdk.core.calls2

import io.reactivex.c.k

internal object RingingStateFilter : k<CallState> {
    override fun test(state: CallState): Boolean = CallState.RINGING == state
}
