/*
 * Exercises group management end to end against an in-process MessengerServer started fresh for
 * each test, with four accounts and two ServerClient messengers, one signed in as the creator and
 * one as carl. The first test drives creation, membership changes, permissions, renaming and
 * ownership hand-over, and reads the results from the creator's GroupVM. The second covers a
 * channel joined by invite link, leaving it, a revoked link and short-name lookup. Client calls
 * return promises that await blocks on, so the steps run strictly in order; state that arrives
 * through the update stream is polled with eventually instead.
 */
package im.dlg.core.modules.people;

import android.app.Application;

import im.dlg.core.entity.GroupPermission;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.ProfileGroupItem;
import im.dlg.core.viewmodel.GroupVM;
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
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import static im.dlg.core.modules.people.ServerClient.await;
import static im.dlg.core.modules.people.ServerClient.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupsTest {

    /**
     * Recreated before every test and shut down after it, so no server state carries over between
     * tests.
     */
    private MessengerServer server;
    private ServerClient owner;
    private ServerClient other;
    /**
     * User ids the server assigned in setUp; carl is also the user behind the other client.
     */
    private int ann;
    private int bob;
    private int carl;

    @Before
    public void setUp() throws Exception {
        // Set before any ServerClient is built, giving code that reads AppContextProvider the
        // Robolectric application.
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        // Port 0 lets the server pick a free port, which ServerClient reads back through getPort.
        server.start(0);
        // Only the returned uid of each account is kept; the creator's uid stays local because the
        // tests read it back through getUserId.
        int mine = server.getAuth().addAccount(79000000001L, null, null, null, "Owner").uid;
        ann = server.getAuth().addAccount(79000000002L, null, null, null, "Ann").uid;
        bob = server.getAuth().addAccount(79000000003L, null, null, null, "Bob").uid;
        carl = server.getAuth().addAccount(79000000004L, null, null, null, "Carl").uid;
        owner = new ServerClient(server, mine);
        other = new ServerClient(server, carl);
    }

    @After
    public void tearDown() {
        owner.close();
        other.close();
        server.stop();
    }

    @Test
    public void groupIsCreatedAndManaged() throws Exception {
        // The creator plus ann gives the member count of 2 checked below.
        int gid = await(owner.messenger().createGroup("Team", GroupType.GROUP, Arrays.asList(ann)));
        GroupVM group = owner.messenger().getGroup(gid);
        assertEquals("Team", group.getName().get());
        assertEquals(2, (int) group.getMembersCount().get());

        // Adding bob raises the count to 3, and kicking him brings it back to 2, which the later
        // count check confirms.
        await(owner.messenger().addMember(gid, bob));
        // Replaces ann's permission list with exactly KICK, so the singleton-list comparison holds
        // only if nothing else was granted.
        await(owner.messenger().updateMemberPermissions(gid, ann, Arrays.asList(GroupPermission.KICK)));
        assertEquals(Collections.singletonList(GroupPermission.KICK), member(group, ann).getPermissions());
        await(owner.messenger().kickMember(gid, bob));
        await(owner.messenger().editGroupTitle(gid, "Team 2"));
        await(owner.messenger().editGroupAbout(gid, "About us"));
        assertEquals("Team 2", group.getName().get());
        assertEquals("About us", group.getAbout().get());
        assertEquals(2, (int) group.getMembersCount().get());
        // Before the hand-over, the owner is the creator as identified by getUserId.
        assertEquals(owner.messenger().getUserId(), (int) group.getOwnerId().get());

        // bob was kicked above, so handing him the group must fail; await surfaces the failed
        // promise as the ExecutionException from CompletableFuture.get.
        try {
            await(owner.messenger().restoreMemberPermissions(gid, bob));
            fail("the group went to a user who left it");
        } catch (ExecutionException expected) {
        }
        // For a current member the call succeeds: ownership moves to ann, and this is checked both
        // in the server's record and in the client's GroupVM.
        await(owner.messenger().restoreMemberPermissions(gid, ann));
        assertEquals(ann, server.getPeople().group(gid).ownerId);
        assertEquals(ann, (int) group.getOwnerId().get());
        // The former owner keeps every GroupPermission value and ann's list stays exactly KICK, so
        // the hand-over leaves both permission sets as they were.
        assertEquals(GroupPermission.values().length, member(group, owner.messenger().getUserId()).getPermissions().size());
        assertEquals(Collections.singletonList(GroupPermission.KICK), member(group, ann).getPermissions());
        // The creator is no longer the owner, so taking the group back the same way must fail.
        try {
            await(owner.messenger().restoreMemberPermissions(gid, owner.messenger().getUserId()));
            fail("a former owner took the group back");
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void channelJoinsByLinkAndShortNameAndRevokedLinkIsRefused() throws Exception {
        // A CHANNEL created with ann has two members before carl joins.
        int gid = await(owner.messenger().createGroup("News", GroupType.CHANNEL, Arrays.asList(ann)));
        assertEquals(GroupType.CHANNEL, owner.messenger().getGroup(gid).getGroupType());
        // The link is kept so it can be tried again after it is revoked.
        String link = await(owner.messenger().requestInviteLink(gid));

        // Joining returns the group id and the joiner's view reports membership at once, while the
        // owner's count of 3 arrives later through updates, hence eventually.
        assertEquals(gid, (int) await(other.messenger().joinGroupByLink(link)));
        GroupVM seen = other.messenger().getGroup(gid);
        assertTrue(seen.getIsMember().get());
        eventually(() -> owner.messenger().getGroup(gid).getMembersCount().get() == 3);

        // Leaving reaches the joiner's GroupVM only once the update stream delivers it.
        await(other.messenger().leaveGroup(gid));
        eventually(() -> !seen.getIsMember().get());

        await(owner.messenger().revokeInviteLink(gid));
        // A revoked link must be refused, and the failed join must not bring membership back.
        try {
            await(other.messenger().joinGroupByLink(link));
            fail("joined by a revoked link");
        } catch (ExecutionException expected) {
        }
        assertFalse(seen.getIsMember().get());

        await(owner.messenger().setGroupShortname(gid, "news"));
        // The short name must resolve to the same group peer, compared by unique id.
        assertEquals(Peer.group(gid).getUniqueId(), await(other.messenger().resolveShortName("news")).getUniqueId());
    }

    /**
     * Scans the view model's current member list for the given uid and fails the test if no item
     * has it.
     */
    private static ProfileGroupItem member(GroupVM group, int uid) {
        for (ProfileGroupItem item : group.getMembers().get()) {
            if (item.getUid() == uid) {
                return item;
            }
        }
        throw new AssertionError("not a member: " + uid);
    }
}
