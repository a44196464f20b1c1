/*
 * Emits the given holder only when its call's first observed state is RINGING; any other first
 * state yields an empty Maybe.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import io.reactivex.Maybe

internal object CallHolderStateFlow : Function<CallModule.CallHolder, Maybe<CallModule.CallHolder>> {
    override fun apply(holder: CallModule.CallHolder) = holder.call
        .observeState()
        .firstElement()
        .filter(RingingStateFilter)
        .map(ConstantHolderMapper(holder))
}
