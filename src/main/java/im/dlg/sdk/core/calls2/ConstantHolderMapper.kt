/*
 * Maps any call state to the one holder fixed at construction and discards the state itself.
 */
package im.dlg.sdk.core.calls2

import im.dlg.sdk.core.calls2.CallController.CallState
import io.reactivex.functions.Function

internal class ConstantHolderMapper(private val holder: CallModule.CallHolder) : Function<CallState, CallModule.CallHolder> {
    override fun apply(state: CallState): CallModule.CallHolder {
        return holder
    }
}
