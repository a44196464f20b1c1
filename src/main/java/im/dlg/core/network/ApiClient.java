package im.dlg.core.network;

import im.dlg.core.network.parser.BaseParser;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.network.parser.RpcResponse;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.exceptions.RpcCodeException;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.promise.Promise;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sends requests through the RpcProvider and hands each reply, decoded by the parser, to the
 * request's callback. On the wire a request and its reply are both an envelope: the header in
 * field 1 and the encoded message in field 2.
 */
public class ApiClient {

    /**
     * The transport's status code for a call that ran past its deadline.
     */
    private static final int DEADLINE_EXCEEDED = 4;

    private final RpcProvider provider;
    private final String token;
    private final BaseParser parser;
    private final HashMap<Long, Promise<byte[]>> pending = new HashMap<Long, Promise<byte[]>>();
    private long nextId = 1;

    public ApiClient(RpcProvider provider, String token, BaseParser parser) {
        this.provider = provider;
        this.token = token;
        this.parser = parser;
    }

    /**
     * Sends request and returns the id that cancel takes. The timeout is rounded up to whole
     * seconds. A cancelled request calls back nothing.
     */
    public <T extends RpcResponse> long execute(RpcRequest<T> request, RpcCallback<T> callback, long timeoutMs) {
        final long id;
        synchronized (this) {
            id = nextId++;
        }
        byte[] envelope;
        try {
            BserWriter writer = new BserWriter();
            writer.writeInt(1, request.getTypeId());
            writer.writeBytes(2, request.toByteArray());
            envelope = writer.toByteArray();
        } catch (IOException | RuntimeException e) {
            callback.onError(new RpcException("cannot encode " + request.getTypeName(), e));
            return id;
        }
        int timeoutSec = (int) Math.max(1, (timeoutMs + 999) / 1000);
        Promise<byte[]> reply = provider.sendRequest(envelope, token, timeoutSec);
        synchronized (this) {
            pending.put(id, reply);
        }
        reply.then(data -> {
            if (!finish(id)) {
                return;
            }
            T response;
            try {
                BserValues values = new BserValues(data);
                response = (T) parser.parse(values.getInt(1), values.getBytes(2));
            } catch (IOException | ClassCastException e) {
                callback.onError(new RpcException("bad reply to " + request.getTypeName(), e));
                return;
            }
            callback.onResponse(response);
        }).failure(e -> {
            if (!finish(id)) {
                return;
            }
            if (e instanceof RpcException) {
                callback.onError((RpcException) e);
            } else if (e instanceof RpcCodeException && ((RpcCodeException) e).getCode() == DEADLINE_EXCEEDED) {
                callback.onError(new RpcTimeoutException(request.getTypeName() + " timed out", e));
            } else {
                callback.onError(new RpcException(request.getTypeName() + " failed", e));
            }
        });
        return id;
    }

    /**
     * Stops waiting for the request with this id; an unknown or finished id does nothing.
     */
    public void cancel(long id) {
        Promise<byte[]> reply;
        synchronized (this) {
            reply = pending.remove(id);
        }
        if (reply != null) {
            reply.cancel();
        }
    }

    private synchronized boolean finish(long id) {
        return pending.remove(id) != null;
    }
}
