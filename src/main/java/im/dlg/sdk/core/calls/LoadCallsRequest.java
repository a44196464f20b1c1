/*
 * Ask message carrying one list of call history items, answered with VoidResult; the list is
 * stored as given.
 */
package im.dlg.sdk.core.calls;

import im.dlg.runtime.actors.ask.AskMessage;
import im.dlg.runtime.actors.messages.VoidResult;

import java.util.List;

public class LoadCallsRequest implements AskMessage<VoidResult> {

    private List<CallHistoryItem> calls;

    public LoadCallsRequest(List<CallHistoryItem> calls) {
        this.calls = calls;
    }

    public List<CallHistoryItem> getCalls() {
        return calls;
    }
}
