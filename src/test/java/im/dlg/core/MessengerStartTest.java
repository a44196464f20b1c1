/*
 * Starts two Messenger instances one after the other on the same FakeRpc and MapPreferences, so
 * the second start finds what the first one stored. The test checks that the device is registered
 * only once and that both starts subscribe to sequence and weak updates with the first
 * registration's token.
 */
package im.dlg.core;

import android.app.Application;
import im.dlg.core.providers.CoreProvider;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcCallback;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.core.rpc.RpcResult;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.promise.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessengerStartTest {

    @Test
    public void registersOnceAndReusesTokenOnNextStart() throws Exception {
        // Messenger init needs an application context, so the Robolectric application is supplied
        // first.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        FakeRpc rpc = new FakeRpc();
        MapPreferences prefs = new MapPreferences();

        // Both starts share prefs, so the expected result is one registration and token-1 passed
        // twice to each subscription.
        new Messenger(null).init(configuration(rpc, prefs));
        new Messenger(null).init(configuration(rpc, prefs));

        assertEquals(1, rpc.registrations);
        List<String> expected = new ArrayList<>();
        expected.add("token-1");
        expected.add("token-1");
        assertEquals(expected, rpc.seqTokens);
        assertEquals(expected, rpc.weakTokens);
    }

    private static Configuration configuration(RpcProvider rpc, PreferencesStorage prefs) throws Exception {
        return new ConfigurationBuilder()
                .addEndpoint("tcp://127.0.0.1:1")
                .setRpcProvider(rpc)
                .setCoreProvider(() -> prefs)
                .build();
    }

    private static class FakeRpc implements RpcProvider {
        int registrations;
        final List<String> seqTokens = new ArrayList<>();
        final List<String> weakTokens = new ArrayList<>();

        @Override
        public PeerUpdater createPeerUpdater(UpdateCallback callback, String token) {
            // Records the token for weakTokens and returns no updater.
            weakTokens.add(token);
            return null;
        }

        @Override
        public Promise<RpcResult> registerDevice() {
            registrations++;
            // Tokens are numbered by the registration count: the first call gives "token-1" and a
            // second would give "token-2", so seeing only "token-1" shows no re-registration.
            return Promise.success(new RpcResult("token-" + registrations, new byte[32]));
        }

        @Override
        public Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey) {
            // Throwing here fails the test if the start takes the deprecated registration path.
            throw new AssertionError();
        }

        @Override
        public Promise<byte[]> sendRequest(byte[] request, String token, int timeoutSec) {
            throw new AssertionError();
        }

        @Override
        public void subscribeSeqUpdates(RpcCallback callback, String token) {
            seqTokens.add(token);
        }

        @Override
        public boolean updateEndpoints(String[] endpoints) {
            return false;
        }
    }

}
