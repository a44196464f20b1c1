/*
 * Connects a Messenger to an in-process MessengerServer over a plaintext gRPC channel and serves
 * as the messenger's RpcProvider. The constructor registers a device, binds its token to the given
 * uid directly in the server state, and seeds preferences with that token and uid before init.
 * Requests and the sequence-update stream then use the same channel, with the token sent in an
 * x-auth-ticket header. Static helpers let tests block on promises, poll for conditions and read a
 * chat's messages.
 */
package im.dlg.core.modules.people;

import im.dlg.core.MapPreferences;
import app.typing.ObsoleteGrpc;
import app.typing.RegistrationGrpc;
import app.typing.RegistrationProto;
import app.typing.TypingProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.google.protobuf.Empty;

import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.Messenger;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcCallback;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.RpcResult;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.runtime.promise.Promise;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import server.MessengerServer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in client of the server stand-in for the tests of the people and groups area: the
 * device registers, is bound to the user (as the sign-in area does) and opens its update stream.
 */
public class ServerClient implements RpcProvider {

    /**
     * One channel carries registration, every tunnelled request and the update stream; close shuts
     * it down.
     */
    final ManagedChannel channel;
    final Messenger messenger;

    public ServerClient(MessengerServer server, int uid) throws Exception {
        channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
        // Waits up to five seconds for the token that authenticates every later call.
        String token = RegistrationGrpc.newFutureStub(channel)
                .registerDevice(RegistrationProto.RegisterDeviceRequest.newBuilder()
                        .setClientPk(ByteString.copyFrom(new byte[32])).build())
                .get(5, TimeUnit.SECONDS).getToken();
        // Binding the device to the uid on the server side skips any sign-in exchange, so the
        // token belongs to that user at once.
        server.getState().device(token).setUid(uid);
        // The token and uid go in under auth.token and auth.uid and reach the messenger through
        // setCoreProvider.
        MapPreferences prefs = new MapPreferences();
        prefs.putString("auth.token", token);
        prefs.putInt("auth.uid", uid);
        messenger = new Messenger(null);
        // setRpcProvider(this) routes the messenger's requests and update subscription through the
        // methods below.
        messenger.init(new ConfigurationBuilder().addEndpoint("tcp://127.0.0.1:1")
                .setRpcProvider(this).setCoreProvider(() -> prefs).build());
    }

    public Messenger messenger() {
        return messenger;
    }

    public void close() {
        // shutdownNow also cancels calls still in flight, including the open update stream.
        channel.shutdownNow();
    }

    /**
     * The promise's value, waited for.
     */
    public static <T> T await(Promise<T> promise) throws Exception {
        // Bridges the callback promise to a CompletableFuture: a failure surfaces as an
        // ExecutionException from get, and a promise that settles neither way within ten seconds
        // gives a TimeoutException.
        java.util.concurrent.CompletableFuture<T> f = new java.util.concurrent.CompletableFuture<>();
        promise.then(f::complete).failure(f::completeExceptionally);
        return f.get(10, TimeUnit.SECONDS);
    }

    /**
     * Waits until the check holds (updates arrive on the stream's thread).
     */
    public static void eventually(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Polls up to 200 times with 25 ms pauses, about five seconds, then asserts once more, so
        // a check that never holds fails the test instead of hanging.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        org.junit.Assert.assertTrue(check.getAsBoolean());
    }

    /**
     * The chat's messages as the module holds them, newest first.
     */
    public static java.util.List<im.dlg.core.entity.Message> messages(im.dlg.core.messaging.MessagesModule module,
                                                                     im.dlg.core.entity.Peer peer) {
        java.util.concurrent.CompletableFuture<java.util.List<im.dlg.core.entity.Message>> f = new java.util.concurrent.CompletableFuture<>();
        // loadFirst with a limit of 1000 hands the current items to the callback, and they are
        // copied so the returned list does not follow later changes.
        module.getChatSubject(peer).loadFirst(1000, (items, top, bottom) -> f.complete(new java.util.ArrayList<>(items)));
        try {
            return f.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Every call made through the returned stub carries the token as the ASCII x-auth-ticket
     * header; requests and the stream use the same header.
     */
    private <T extends io.grpc.stub.AbstractStub<T>> T withToken(T stub, String token) {
        Metadata header = new Metadata();
        header.put(Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER), token);
        return MetadataUtils.attachHeaders(stub, header);
    }

    @Override
    public Promise<byte[]> sendRequest(byte[] request, String token, int timeoutSec) {
        try {
            BytesValue reply = withToken(ObsoleteGrpc.newFutureStub(channel), token)
                    .obsolete(BytesValue.newBuilder().setValue(ByteString.copyFrom(request)).build())
                    .get(timeoutSec, TimeUnit.SECONDS);
            return Promise.success(reply.getValue().toByteArray());
        } catch (Exception e) {
            return Promise.failure(e);
        }
    }

    @Override
    public void subscribeSeqUpdates(RpcCallback callback, String token) {
        // Each SeqUpdate's inner bytes are passed to the callback on the gRPC thread, which is why
        // tests wait with eventually; errors and completion are ignored, so a broken stream simply
        // stops delivering.
        withToken(ObsoleteGrpc.newStub(channel), token).seqUpdates(Empty.getDefaultInstance(),
                new StreamObserver<TypingProto.SeqUpdate>() {
                    public void onNext(TypingProto.SeqUpdate value) {
                        callback.onResult(value.getObsoleteUpdate().getValue().toByteArray());
                    }

                    public void onError(Throwable t) {
                    }

                    public void onCompleted() {
                    }
                });
    }

    @Override
    public PeerUpdater createPeerUpdater(UpdateCallback callback, String token) {
        return null;
    }

    /**
     * Registration is done in the constructor, so a registration call from the messenger fails the
     * test.
     */
    @Override
    public Promise<RpcResult> registerDevice() {
        throw new AssertionError();
    }

    @Override
    public Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey) {
        throw new AssertionError();
    }

    @Override
    public boolean updateEndpoints(String[] endpoints) {
        return false;
    }

}
