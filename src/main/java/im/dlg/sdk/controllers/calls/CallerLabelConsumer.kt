package im.dlg.sdk.controllers.calls

import com.a.a.b_2
import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import io.reactivex.functions.Consumer

class CallerLabelConsumer(val callView: CallView) : Consumer<Pair<String, b_2<String>>> {
    override fun accept(t: Pair<String, b_2<String>>) {
        handleCallerLabel(t)
    }

    private fun handleCallerLabel(t: Pair<String, b_2<String>>) {
        val participantName = t.first
        val callTitle = t.second.a()
        if (callTitle != null) {
            callView.setCallTitle(callTitle)
        } else {
            callView.setCallTitle(participantName)
        }
    }
}
