package im.dlg.core.modules;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.network.parser.RpcResponse;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.runtime.actors.Actor;
import im.dlg.runtime.promise.Promise;

/**
 * An actor of one of the core's modules: it reaches the server, the updates and the client's
 * preferences through the module context it was made with.
 */
public abstract class ModuleActor extends Actor {

    private final ModuleContext context;

    public ModuleActor(ModuleContext context) {
        this.context = context;
    }

    public ModuleContext context() {
        return context;
    }

    public PreferencesStorage preferences() {
        return context.getPreferences();
    }

    public UpdatesModule updates() {
        return context.getUpdatesModule();
    }

    /**
     * Sends the request with the default timeout; the promise gets the response or the error.
     */
    public <R extends RpcResponse> Promise<R> api(RpcRequest<R> request) {
        return context.api(request);
    }

    public int myUid() {
        return context.getMessenger().getUserId();
    }
}
