package im.dlg.core.modules;

import im.dlg.core.api.OutPeer;
import im.dlg.core.entity.Peer;
import im.dlg.core.network.RpcCallback;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.network.parser.RpcResponse;
import im.dlg.runtime.promise.Promise;

/**
 * Base of the core's modules: the module context, the server and the updates.
 */
public abstract class AbsModule {

    private final ModuleContext context;

    public AbsModule(ModuleContext context) {
        this.context = context;
    }

    protected ModuleContext context() {
        return context;
    }

    /**
     * Sends the request with the default timeout; the promise gets the response or the error.
     */
    protected <R extends RpcResponse> Promise<R> api(RpcRequest<R> request) {
        return context.api(request);
    }

    /**
     * Sends the request; callback gets the response, or the error once timeout ms passed without
     * one. Returns the request's id.
     */
    protected <R extends RpcResponse> long request(RpcRequest<R> request, RpcCallback<R> callback, long timeout) {
        return context.getDialogApi().execute(request, callback, timeout);
    }

    protected UpdatesModule updates() {
        return context.getUpdatesModule();
    }

    protected Promise<OutPeer> buildOutPeer(Peer peer) {
        return new Promise<>(resolver -> resolver.resolve(context.getOutPeer(peer)));
    }

    protected int myUid() {
        return context.getMessenger().getUserId();
    }
}
