/*
 * Sets the view's call title from a pair of participant name and optional title. The title wins
 * when present, otherwise the name is shown; an empty title string still counts as present.
 */
package im.dlg.sdk.controllers.calls

import com.gojuno.koptional.Optional
import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

class CallerLabelConsumer(val callView: CallView) : Consumer<Pair<String, Optional<String>>> {
    override fun accept(t: Pair<String, Optional<String>>) {
        handleCallerLabel(t)
    }

    private fun handleCallerLabel(t: Pair<String, Optional<String>>) {
        val participantName = t.first
        val callTitle = t.second.toNullable()
        if (callTitle != null) {
            callView.setCallTitle(callTitle)
        } else {
            callView.setCallTitle(participantName)
        }
    }
}
