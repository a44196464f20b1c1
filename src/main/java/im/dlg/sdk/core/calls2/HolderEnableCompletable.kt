package im.dlg.sdk.core.calls2

import io.reactivex.b_2
import io.reactivex.c.h

internal object HolderEnableCompletable : h<CallModule.CallHolder, b_2> {
    override fun apply(holder: CallModule.CallHolder): b_2 {
        return holder.call.end2(true)
    }
}
