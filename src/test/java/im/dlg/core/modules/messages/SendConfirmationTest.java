/*
 * Checks that a sent text stays PENDING while the server's answer to SendMessage is held back, and
 * becomes SENT with the server's mid and date once the test answers. The token and uid are stored
 * before init, and FakeRpc passes each SendMessage resolver to the test through a queue. That lets
 * the test decide when the request completes and with which bytes.
 */
package im.dlg.core.modules.messages;

import im.dlg.core.MapPreferences;
import android.app.Application;
import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.Messenger;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcCallback;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.RpcResult;
import im.dlg.core.rpc.SendMessage;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.promise.PromiseResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendConfirmationTest {

    @Test
    public void outgoingMessageStaysPendingUntilServerConfirms() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        FakeRpc rpc = new FakeRpc();
        MapPreferences prefs = new MapPreferences();
        // The token and uid 7 go into the preferences before init, so the messenger starts with
        // them.
        prefs.putString("auth.token", "token");
        prefs.putInt("auth.uid", 7);
        Messenger messenger = new Messenger(null);
        // FakeRpc makes no use of this endpoint, and its updateEndpoints always answers false.
        messenger.init(new ConfigurationBuilder().addEndpoint("tcp://127.0.0.1:1")
                .setRpcProvider(rpc).setCoreProvider(() -> prefs).build());
        MessagesModule messages = messenger.getModules().getMessagesModule();
        Peer peer = Peer.user(42);

        long rid = messages.sendTextWithMedia(peer, "hello", null, null, null);

        // Waits up to 10 seconds for the SendMessage resolver. Since the answer is still held, the
        // PENDING check below sees the state before any confirmation.
        PromiseResolver<byte[]> reply = rpc.requests.poll(10, TimeUnit.SECONDS);
        assertNotNull("SendMessage never reached the server", reply);
        assertEquals(MessageState.PENDING, messages.getMessage(peer, rid).getMessageState());

        // The confirmation body has fields 1 to 4: 1, a single byte 9, the date 5000 and the mid
        // {1, 2, 3, 4}. Only the mid and the date are checked.
        byte[] mid = {1, 2, 3, 4};
        BserWriter confirm = new BserWriter();
        confirm.writeInt(1, 1);
        confirm.writeBytes(2, new byte[]{9});
        confirm.writeLong(3, 5000L);
        confirm.writeBytes(4, mid);
        // The body goes into field 2 of an envelope whose field 1 is 147. Resolving the held
        // promise hands these bytes back as the reply to SendMessage.
        BserWriter envelope = new BserWriter();
        envelope.writeInt(1, 147);
        envelope.writeBytes(2, confirm.toByteArray());
        reply.resolve(envelope.toByteArray());

        Message sent = messages.getMessage(peer, rid);
        // Polls up to 100 times at 50 ms, about 5 seconds, and reads the message again on each
        // pass.
        for (int i = 0; i < 100 && sent.getMessageState() != MessageState.SENT; i++) {
            Thread.sleep(50);
            sent = messages.getMessage(peer, rid);
        }
        assertEquals(MessageState.SENT, sent.getMessageState());
        assertArrayEquals(mid, sent.getMid().toByteArray());
        assertEquals(5000L, sent.getDate());
    }

    private static class FakeRpc implements RpcProvider {
        /**
         * sendRequest fills the queue and the test drains it. The queue is unbounded, so adding
         * never blocks the caller.
         */
        final LinkedBlockingQueue<PromiseResolver<byte[]>> requests = new LinkedBlockingQueue<>();

        @Override
        public PeerUpdater createPeerUpdater(UpdateCallback callback, String token) {
            return null;
        }

        @Override
        public Promise<RpcResult> registerDevice() {
            throw new AssertionError();
        }

        @Override
        public Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey) {
            throw new AssertionError();
        }

        @Override
        public Promise<byte[]> sendRequest(byte[] request, String token, int timeoutSec) {
            // the message's sending is answered by the test; other requests (the peer's loading) stay unanswered
            return new Promise<>(resolver -> {
                // Field 1 of the encoded request is read as its type id and compared with that of
                // a new SendMessage.
                if (new BserValues(request).getInt(1) == new SendMessage().getTypeId()) {
                    requests.add(resolver);
                }
            });
        }

        @Override
        public void subscribeSeqUpdates(RpcCallback callback, String token) {
        }

        @Override
        public boolean updateEndpoints(String[] endpoints) {
            // False reports the endpoint as unchanged.
            return false;
        }
    }

}
