package im.dlg.sdk.core.calls2

import io.reactivex.c.h
import io.reactivex.l_2

internal object CallHolderStateFlow : h<CallModule.CallHolder, l_2<CallModule.CallHolder>> {
    override fun apply(holder: CallModule.CallHolder) = holder.call
        .observeState()
        .e()
        .a(RingingStateFilter)
        .d(ConstantHolderMapper(holder))
}
