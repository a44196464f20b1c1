/*
 * Drives an in-process MessengerServer over raw gRPC with no Messenger. A device registers for a
 * token, and an ApiClient sends a SendEvent through a Transport that tunnels the request bytes in
 * the obsolete call; the server's device record must then show the event. A second ApiClient with
 * an unknown token must get an RpcException. Finally the device is bound to uid 7, one sequence
 * update is pushed before the stream opens and one after, and the BSER frames are decoded to check
 * their numbering and payload.
 */
package im.dlg.core.network;

import app.typing.ObsoleteGrpc;
import app.typing.RegistrationGrpc;
import app.typing.RegistrationProto;
import app.typing.TypingProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.google.protobuf.Empty;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.updates.UpdateMessageRead;
import im.dlg.core.messages.MessageParser;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.RpcResult;
import im.dlg.core.rpc.SendEvent;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.promise.Promise;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.Device;
import server.MessengerServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ServerRoundTripTest {

    private MessengerServer server;
    /**
     * Shared by register, Transport and the update stream; it is shut down and awaited in
     * tearDown.
     */
    private ManagedChannel channel;

    @Before
    public void setUp() throws Exception {
        server = new MessengerServer();
        server.start(0);
        channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
    }

    @After
    public void tearDown() throws Exception {
        // Waits up to five seconds for the channel's calls to end before the server stops.
        channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        server.stop();
    }

    @Test
    public void registeredDeviceSendsRequestAndGetsItsSeqUpdates() throws Exception {
        String token = register();
        // The server-side device record, read later to see which events arrived.
        Device device = server.getState().device(token);

        // One queue takes both replies and errors, so each poll shows which callback ran.
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        // ApiClient encodes the request and hands it to Transport.sendRequest along with this
        // token.
        ApiClient api = new ApiClient(new Transport(), token, new MessageParser());
        api.execute(new SendEvent("statistics", "{\"os\":\"test\"}"), new RpcCallback<BusAckResponse>() {
            public void onResponse(BusAckResponse response) { replies.add(response); }
            public void onError(RpcException e) { replies.add(e); }
        }, 5000);
        // The ack must arrive within five seconds, and the device must store the event as a name
        // and JSON pair.
        assertTrue(replies.poll(5, TimeUnit.SECONDS) instanceof BusAckResponse);
        assertArrayEquals(new String[]{"statistics", "{\"os\":\"test\"}"}, device.getEvents().get(0));

        // An unregistered token must be refused with an RpcException rather than acknowledged.
        ApiClient stranger = new ApiClient(new Transport(), "not-a-token", new MessageParser());
        stranger.execute(new SendEvent("statistics", "{}"), new RpcCallback<BusAckResponse>() {
            public void onResponse(BusAckResponse response) { replies.add(response); }
            public void onError(RpcException e) { replies.add(e); }
        }, 5000);
        assertTrue(replies.poll(5, TimeUnit.SECONDS) instanceof RpcException);

        // an update made before the stream opens waits for it, the next goes out at once
        device.setUid(7);
        // The update pushed before the stream opens carries 100 and the one pushed after carries
        // 200; only the second's payload is decoded below.
        server.getState().pushSeq(7, 1, new UpdateMessageRead(new ApiPeer(ApiPeerType.PRIVATE, 9, null), 100L));
        LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        // Each frame is the raw BSER held in the obsolete update inside a SeqUpdate.
        withToken(ObsoleteGrpc.newStub(channel), token).seqUpdates(Empty.getDefaultInstance(),
                new StreamObserver<TypingProto.SeqUpdate>() {
                    public void onNext(TypingProto.SeqUpdate value) { frames.add(value.getObsoleteUpdate().getValue().toByteArray()); }
                    public void onError(Throwable t) { }
                    public void onCompleted() { }
                });
        BserValues first = new BserValues(frames.poll(5, TimeUnit.SECONDS));
        server.getState().pushSeq(7, 1, new UpdateMessageRead(new ApiPeer(ApiPeerType.PRIVATE, 9, null), 200L));
        BserValues second = new BserValues(frames.poll(5, TimeUnit.SECONDS));
        // Field 1 of each frame is the sequence number, 1 for the first push and 2 for the second,
        // so each push gets the next number.
        assertEquals(1, first.getInt(1));
        assertEquals(2, second.getInt(1));
        // Field 4 holds the nested update, and its field 2 equals the 200 given to the second
        // push, which shows this frame is the new update and not a repeat of the first.
        assertEquals(200L, new BserValues(second.getBytes(4)).getLong(2));
    }

    /**
     * Blocks up to five seconds for the registration reply and returns only its token.
     */
    private String register() throws Exception {
        RegistrationProto.RegistrationResponse r = RegistrationGrpc.newFutureStub(channel)
                .registerDevice(RegistrationProto.RegisterDeviceRequest.newBuilder()
                        .setClientPk(ByteString.copyFrom(new byte[32])).build())
                .get(5, TimeUnit.SECONDS);
        return r.getToken();
    }

    /**
     * Adds the same x-auth-ticket header the client provider uses, so every call on the returned
     * stub carries the token.
     */
    private static <T extends io.grpc.stub.AbstractStub<T>> T withToken(T stub, String token) {
        Metadata header = new Metadata();
        header.put(Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER), token);
        return MetadataUtils.attachHeaders(stub, header);
    }

    /** The tunnelled request as the client's provider sends it, waited for. */
    private class Transport implements RpcProvider {
        /**
         * Blocks on the obsolete call for timeoutSec and turns any exception into a failed
         * Promise, so a refused token reaches the caller as a failure instead of a throw.
         */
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

        /**
         * The test only sends requests, so any other provider call fails the test.
         */
        public PeerUpdater createPeerUpdater(UpdateCallback callback, String token) { throw new AssertionError(); }
        public Promise<RpcResult> registerDevice() { throw new AssertionError(); }
        public Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey) { throw new AssertionError(); }
        public void subscribeSeqUpdates(im.dlg.core.rpc.RpcCallback callback, String token) { throw new AssertionError(); }
        public boolean updateEndpoints(String[] endpoints) { throw new AssertionError(); }
    }
}
