package im.dlg.sdk.core.calls2

import io.reactivex.c.h

internal class ConstantHolderMapper(private val holder: CallModule.CallHolder) : h<CallState, CallModule.CallHolder> {
    override fun apply(state: CallState): CallModule.CallHolder {
        return holder
    }
}
