/*
 * Drives the Messenger's sign-in flows against a MessengerServer on loopback: phone code with
 * resend and sign-up, email code, password after switching endpoint, and a server-issued token.
 * Codes, accounts and tokens are read or made directly through the server's auth handlers. setUp
 * gives each test a fresh server and tearDown stops it. The prefs field holds what every Messenger
 * in one test stores, so a second start sees the first one's session. LoopbackRpc carries the
 * core's requests over gRPC, and await turns promises into values by pumping the Robolectric main
 * looper.
 */
package im.dlg.core.modules.auth;

import im.dlg.core.MapPreferences;
import android.app.Application;
import android.os.Looper;

import app.typing.ObsoleteGrpc;
import app.typing.RegistrationGrpc;
import app.typing.RegistrationProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;

import im.dlg.core.AuthResult;
import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.Messenger;
import im.dlg.core.entity.AuthCodeRes;
import im.dlg.core.entity.AuthStartRes;
import im.dlg.core.entity.Sex;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcCallback;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.RpcResult;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.promise.Promise;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.MetadataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.AuthHandlers;
import server.MessengerServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core's sign-in against the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthModuleTest {

    private MessengerServer server;
    /**
     * Every Messenger built by start shares this map. That is why the second Messenger in the
     * phone test comes up already authorized.
     */
    private final MapPreferences prefs = new MapPreferences();

    @Before
    public void setUp() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        // The server is started on port 0, and endpoint reads the real port back through getPort.
        server.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserSignsUpByPhoneAndStaysSignedInAfterRestart() throws Exception {
        Messenger messenger = start(endpoint(server));
        AuthStartRes started = await(messenger.doStartPhoneAuth(79001234567L));
        String hash = started.getTransactionHash();
        String first = server.getAuth().lastCode("79001234567");

        // Picks a code that surely differs from the issued one: if the server sent 00000 the guess
        // is 11111, otherwise 00000.
        Exception wrong = awaitError(messenger.doValidateCode(first.equals("00000") ? "11111" : "00000", hash));
        // The cause's text is also the assertion message, so a failure shows what came back
        // instead of CODE_INVALID.
        assertTrue(String.valueOf(wrong.getCause()), String.valueOf(wrong.getCause()).contains("CODE_INVALID"));

        // Resend must issue a new code for the same transaction hash, so the last code recorded
        // for the phone changes.
        await(messenger.resendCode(hash));
        String second = server.getAuth().lastCode("79001234567");
        assertNotEquals(first, second);

        // An unknown phone needs sign-up. doSignup returns the auth result that doCompleteAuth
        // then consumes.
        AuthCodeRes checked = await(messenger.doValidateCode(second, hash));
        assertTrue(checked.isNeedToSignup());
        assertTrue(await(messenger.doCompleteAuth(await(messenger.doSignup("Alice", Sex.UNKNOWN, hash)))));
        assertTrue(messenger.isAuthorized());
        // The account is read on the server side, so the name proves the sign-up reached the
        // server. The same object is checked again after the avatar upload.
        AuthHandlers.Account account = server.getAuth().account(messenger.getUserId());
        assertEquals("Alice", account.name);

        // A second Messenger over the same prefs must be authorized from what the first one
        // stored, with no new sign-in.
        Messenger again = start(endpoint(server));
        assertTrue(again.isAuthorized());
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        // The bytes {1, 2, 3} must land on the server account object read before the restart.
        await(again.changeMyAvatar(avatar.getPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, account.avatar);
    }

    @Test
    public void knownUserSignsInByEmailCode() throws Exception {
        // The account exists before sign-in, so the code check below must report that no sign-up
        // is needed. Its uid is what the session must end with.
        int uid = server.getAuth().addAccount(0, "bob@example.org", null, null, "Bob").uid;
        Messenger messenger = start(endpoint(server));

        String hash = await(messenger.doStartEmailAuth("bob@example.org")).getTransactionHash();
        AuthCodeRes checked = await(messenger.doValidateCode(server.getAuth().lastCode("bob@example.org"), hash));

        assertFalse(checked.isNeedToSignup());
        assertTrue(await(messenger.doCompleteAuth(checked.getAuthRes())));
        assertEquals(uid, messenger.getUserId());
    }

    @Test
    public void passwordSignInGoesToTheChangedEndpoint() throws Exception {
        // A second server on its own port. The messenger starts on the first server and is moved
        // to this one.
        MessengerServer other = new MessengerServer();
        other.start(0);
        try {
            int uid = other.getAuth().addAccount(0, null, "carol", "secret", "Carol").uid;
            Messenger messenger = start(endpoint(server));

            // LoopbackRpc.updateEndpoints answers true only for a first endpoint different from
            // the current one, after reconnecting its channel to it.
            assertTrue(messenger.changeEndpoint(endpoint(other)));
            assertEquals(AuthResult.PASSWORD_VALIDATION, await(messenger.requestStartAuth("carol")));
            // A wrong password fails without ending the flow, so the correct password can still
            // log in afterwards.
            assertNotNull(awaitError(messenger.validatePassword("wrong")));
            assertEquals(AuthResult.LOGGED_IN, await(messenger.validatePassword("secret")));

            assertEquals(uid, messenger.getUserId());
            // The device list of the second server shows that the session was created there.
            assertEquals(uid, other.getState().getDevices().get(0).getUid());
        } finally {
            other.stop();
        }
    }

    @Test
    public void tokenTheServerIssuedSignsIn() throws Exception {
        int uid = server.getAuth().addAccount(79005550000L, null, null, null, "Dan").uid;
        Messenger messenger = start(endpoint(server));

        // A token the server never issued must fail before an issued token is shown to log in.
        assertNotNull(awaitError(messenger.authWithToken("not-issued")));
        assertEquals(AuthResult.LOGGED_IN, await(messenger.authWithToken(server.getAuth().issueToken(uid))));
        assertEquals(uid, messenger.getUserId());
    }

    /**
     * Each call builds a separate Messenger with its own LoopbackRpc but the shared prefs, so
     * state saved by one start is visible to the next.
     */
    private Messenger start(String endpoint) throws Exception {
        Messenger messenger = new Messenger(null);
        // The same endpoint goes both into the configuration and into the transport that actually
        // connects.
        messenger.init(new ConfigurationBuilder().addEndpoint(endpoint)
                .setRpcProvider(new LoopbackRpc(endpoint)).setCoreProvider(() -> prefs).build());
        return messenger;
    }

    private static String endpoint(MessengerServer server) {
        return "tcp://127.0.0.1:" + server.getPort();
    }

    /**
     * Runs the main looper (where auth results arrive) until the promise ends.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Promise<T> promise) throws Exception {
        // box[0] holds the value and box[1] the error. A null value is stored as an empty string,
        // so null keeps meaning that no answer has come yet.
        Object[] box = new Object[2];
        promise.then(v -> box[0] = v == null ? "" : v).failure(e -> box[1] = e);
        // Polls at most 400 times with 25 ms sleeps, about 10 seconds, and runs the queued
        // main-looper tasks on each pass.
        for (int i = 0; i < 400 && box[0] == null && box[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // An error wins over a value and is rethrown as it is. A promise that never ends fails the
        // "no answer" assertion.
        if (box[1] != null) {
            throw (Exception) box[1];
        }
        assertNotNull("no answer", box[0]);
        return (T) box[0];
    }

    /**
     * Returns the exception of a failed step. A step that succeeds raises AssertionError, which
     * escapes the catch above because it is an Error, not an Exception.
     */
    private static Exception awaitError(Promise<?> promise) throws Exception {
        try {
            await(promise);
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("the step did not fail");
    }

    /**
     * The client's transport as the program's provider does it, on a plain loopback channel that
     * follows updateEndpoints.
     */
    private static class LoopbackRpc implements RpcProvider {
        /**
         * Both fields are rewritten by connect when the endpoint changes and are read from worker
         * threads, hence volatile. Each call copies channel once, so a reconnect during a call
         * does not switch that call's channel.
         */
        private volatile String endpoint;
        private volatile ManagedChannel channel;

        LoopbackRpc(String endpoint) {
            connect(endpoint);
        }

        private void connect(String endpoint) {
            // Only the host and port of the tcp URI are used, and usePlaintext connects without
            // TLS.
            URI uri = URI.create(endpoint);
            this.endpoint = endpoint;
            this.channel = OkHttpChannelBuilder.forAddress(uri.getHost(), uri.getPort()).usePlaintext().build();
        }

        @Override
        public Promise<RpcResult> registerDevice() {
            ManagedChannel ch = channel;
            // Each call blocks on a gRPC future inside a new thread and settles the promise from
            // there. Any exception, including the 10-second timeout, becomes the promise's error.
            return new Promise<>(resolver -> new Thread(() -> {
                try {
                    RegistrationProto.RegistrationResponse r = RegistrationGrpc.newFutureStub(ch)
                            .registerDevice(RegistrationProto.RegisterDeviceRequest.newBuilder()
                                    .setClientPk(ByteString.copyFrom(new byte[32])).build())
                            .get(10, TimeUnit.SECONDS);
                    // The token and the server public key from the reply become the RpcResult.
                    resolver.resolve(new RpcResult(r.getToken(), r.getServerPk().toByteArray()));
                } catch (Exception e) {
                    resolver.error(e);
                }
            }).start());
        }

        @Override
        public Promise<byte[]> sendRequest(byte[] request, String token, int timeoutSec) {
            ManagedChannel ch = channel;
            return new Promise<>(resolver -> new Thread(() -> {
                try {
                    Metadata header = new Metadata();
                    // The token travels in the x-auth-ticket header. The request bytes are wrapped
                    // in a BytesValue for the obsolete call and unwrapped from the reply the same
                    // way, waiting timeoutSec seconds.
                    header.put(Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER), token);
                    BytesValue reply = MetadataUtils.attachHeaders(ObsoleteGrpc.newFutureStub(ch), header)
                            .obsolete(BytesValue.newBuilder().setValue(ByteString.copyFrom(request)).build())
                            .get(timeoutSec, TimeUnit.SECONDS);
                    resolver.resolve(reply.getValue().toByteArray());
                } catch (Exception e) {
                    resolver.error(e);
                }
            }).start());
        }

        @Override
        public Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey) {
            // Throws, so any call to this method fails the test.
            throw new AssertionError();
        }

        @Override
        public PeerUpdater createPeerUpdater(UpdateCallback callback, String token) {
            // No peer updater and no sequence subscription are provided, so these tests receive
            // nothing through them.
            return null;
        }

        @Override
        public void subscribeSeqUpdates(RpcCallback callback, String token) {
        }

        @Override
        public boolean updateEndpoints(String[] endpoints) {
            // Only the first endpoint is used. False means it is already the current one and
            // nothing reconnects.
            if (endpoints[0].equals(endpoint)) {
                return false;
            }
            connect(endpoints[0]);
            return true;
        }
    }

}
