/*
 * Checks that loadRequiredPeers, given one user peer and an empty group list, brings that user's
 * profile from a MessengerServer into the users module, so the name can be read right after. The
 * server, accounts and client are built inside the test, and the finally block closes the client
 * and stops the server even when the assertion fails.
 */
package im.dlg.core.modules;

import android.app.Application;

import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.runtime.platform.AppContextProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MessengerServer;

import java.util.Collections;

import static im.dlg.core.modules.people.ServerClient.await;
import static org.junit.Assert.assertEquals;

/**
 * The users a response names (a call history page) are loaded before the response is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequiredPeersTest {

    @Test
    public void namedUsersAreLoaded() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        MessengerServer server = new MessengerServer();
        server.start(0);
        int mine = server.getAuth().addAccount(79000000001L, null, null, null, "Owner").uid;
        int ann = server.getAuth().addAccount(79000000002L, null, null, null, "Ann").uid;
        ServerClient client = new ServerClient(server, mine);
        try {
            ModuleContext context = client.messenger().getModuleContext();
            // Waiting on the returned promise orders the name lookup after the load. Without it,
            // find could run before the user arrived.
            await(context.getUpdatesModule().loadRequiredPeers(Collections.singletonList(new ApiUserPeer(ann)),
                    Collections.<ApiGroupPeer>emptyList()));
            assertEquals("Ann", context.getUsersModule().find(ann).getName().get());
        } finally {
            client.close();
            server.stop();
        }
    }
}
