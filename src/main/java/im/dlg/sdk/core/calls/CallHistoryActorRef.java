/*
 * Gives access to the call history actor at the module's path actor/calls, built as a
 * CallHistoryActor. loadCalls wraps the list in a LoadCallsRequest and returns a promise that
 * completes with the actor's reply.
 */
package im.dlg.sdk.core.calls;

import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.actors.ActorInterface;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

import java.util.List;

class CallHistoryActorRef extends ActorInterface {

    CallHistoryActorRef(CallHistoryModule sdk, ModuleContext core) {
        setDestination(ActorSystem.system().actorOf(core.actorPath("actor/calls"), () -> new CallHistoryActor(sdk, core)));
    }

    Promise<VoidResult> loadCalls(List<CallHistoryItem> calls) {
        return ask(new LoadCallsRequest(calls));
    }
}
