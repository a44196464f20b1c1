package im.dlg.sdk.core.calls;

import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.actors.ActorInterface;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

import java.util.List;

class CallHistoryActor2 extends ActorInterface {

    CallHistoryActor2(CallHistoryModule sdk, ModuleContext core) {
        setDestination(ActorSystem.system().actorOf(core.actorPath("actor/calls"), () -> new CallHistoryActor(sdk, core)));
    }

    Promise<VoidResult> loadCalls(List<CallHistoryItem> calls) {
        return ask(new LoadCallsRequest(calls));
    }
}
