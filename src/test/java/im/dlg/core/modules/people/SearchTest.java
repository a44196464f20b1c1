/*
 * Checks search and discovery against an in-process MessengerServer that has two accounts and one
 * messenger signed in as the first. Groups are made through the client's createGroup, while
 * message text is put straight into the server's index with indexMessage, so findMessages has
 * something to match without a message being sent. Every call is awaited in order through
 * ServerClient.await.
 */
package im.dlg.core.modules.people;

import android.app.Application;

import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerSearch;
import im.dlg.core.entity.SearchResult;
import im.dlg.core.modules.search.SearchModule;
import im.dlg.runtime.platform.AppContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MessengerServer;

import java.util.Arrays;
import java.util.List;

import static im.dlg.core.modules.people.ServerClient.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {

    private MessengerServer server;
    /**
     * Client signed in as the account named Me; ann exists only as a server account.
     */
    private ServerClient me;
    private int ann;

    @Before
    public void setUp() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        server.start(0);
        int mine = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        ann = server.getAuth().addAccount(79000000002L, null, null, null, "Annabel").uid;
        me = new ServerClient(server, mine);
    }

    @After
    public void tearDown() {
        me.close();
        server.stop();
    }

    @Test
    public void findsPeopleChatsAndMessageText() throws Exception {
        int gid = await(me.messenger().createGroup("Annual report", GroupType.GROUP, Arrays.asList(ann)));
        // Indexes text for the chat between ann and the signed-in user directly on the server.
        server.getPeople().indexMessage(1, ann, me.messenger().getUserId(), 5L, 1000L, "the quarterly numbers");

        // The query ann matches both the user Annabel and the group Annual report regardless of
        // case, and the assertion fixes their order: the user first, then the group.
        List<PeerSearch> peers = await(me.messenger().findPeers("ann"));
        assertEquals(Arrays.asList(Peer.user(ann).getUniqueId(), Peer.group(gid).getUniqueId()),
                Arrays.asList(peers.get(0).getPeer().getUniqueId(), peers.get(1).getPeer().getUniqueId()));
        List<SearchResult> messages = await(me.messenger().findMessages("quarterly"));
        // The message hit is attributed to the private chat with ann.
        assertEquals(Peer.user(ann).getUniqueId(), messages.get(0).getPeer().getUniqueId());

        // Queries that match nothing give empty lists, not failures.
        assertTrue(await(me.messenger().findPeers("nothing like it")).isEmpty());
        assertTrue(await(me.messenger().findMessages("nothing like it")).isEmpty());
    }

    @Test
    public void discoverListsPublicGroupsAndUsers() throws Exception {
        // Two groups are created but only the channel gets a short name, and discover must list
        // exactly ann and that channel, in that order.
        int hidden = await(me.messenger().createGroup("Private", GroupType.GROUP, Arrays.asList(ann)));
        int open = await(me.messenger().createGroup("Open", GroupType.CHANNEL, Arrays.asList(ann)));
        await(me.messenger().setGroupShortname(open, "open"));

        List<SearchModule.DiscoverPeer> peers = await(me.messenger().getDiscoverModule().loadDiscover());
        assertEquals(2, peers.size());
        assertEquals(ann, peers.get(0).getId());
        assertEquals(open, peers.get(1).getId());
        assertEquals("Open", me.messenger().getGroup(open).getName().get());
        assertTrue(hidden != open);
    }
}
