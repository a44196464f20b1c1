/*
 * Keeps a local database of call history in step with a call history actor. refresh and
 * requestSync send page-load and initial-load messages to that actor. onCallsLoaded writes each
 * page through the DAO and raises the loaded flag that observers read through getLoaded. clear
 * empties the store and then resets the actor. Each disposed-call update triggers requestSync.
 */
package im.dlg.sdk.core.calls;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import im.dlg.core.entity.updates.UpdateCallDisposed;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.PlatformRuntime;
import im.dlg.runtime.actors.ActorRef;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

import java.util.List;

public class CallHistoryModule {

    private final ActorRef actorRef;
    private CallHistoryActorRef callHistoryActor;

    private MutableLiveData<Boolean> loaded;

    private CallHistoryDataBase dataBase;

    public CallHistoryModule(ModuleContext core, CallHistoryDataBase dataBase) {
        callHistoryActor = new CallHistoryActorRef(this, core);
        loaded = new MutableLiveData<>();
        loaded.setValue(false);
        // The actor factory captures this module, so the actor can reach back into it.
        actorRef = ActorSystem.system().actorOf(core.actorPath("actor/calls/history"), () -> new CallHistoryActor(this, core));
        this.dataBase = dataBase;
        // a call that ends is fetched at once: it is the newest of the history
        core.getUpdatesModule().getWeakUpdates().ofType(UpdateCallDisposed.class).subscribe(u -> requestSync());
    }

    public void refresh() {
        PlatformRuntime.dispatch(() -> {
            actorRef.send(new CallHistoryActor.LoadNextPageMessage());
        });
    }

    Promise<VoidResult> onCallsLoaded(List<CallHistoryItem> calls) {
        Logger2.log("CallHistoryModule", "[onCallsLoaded]");

        // The insert runs synchronously, so the promise returned below resolves only after the
        // rows are written.
        dataBase.getCallHistoryDao().insert(calls);
        markLoaded();

        return Promise.success(null);
    }

    public void markLoaded() {
        // Since getValue starts null before any set, the flag is treated as false; postValue lets
        // this run off the main thread.
        if (this.loaded.getValue() == null || this.loaded.getValue() == false) {
            this.loaded.postValue(true);
        }
    }

    public void clear() {
        PlatformRuntime.dispatch(this::clearStorage);
    }

    // Deletes the stored call history and tells the history actor to reset.
    private void clearStorage() {
        // Deleting rows before the reset keeps later pages from landing in stale storage.
        dataBase.getCallHistoryDao().deleteAll();
        actorRef.send(new CallHistoryActor.ResetHistoryMessage());
    }

    public CallHistoryActorRef getCallHistoryActor() {
        return callHistoryActor;
    }

    public LiveData<Boolean> getLoaded() {
        return loaded;
    }

    public void requestSync() {
        actorRef.send(new CallHistoryActor.InitialLoadMessage());
    }
}
