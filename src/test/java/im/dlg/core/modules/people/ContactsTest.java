/*
 * Checks a Messenger's contacts features against a MessengerServer: importing a phone book,
 * searching users by name, listing and unblocking blocked users, and profile edits reaching a user
 * record already held. setUp creates four accounts and signs in as the first. Two of the others
 * are the ones tests import or block, and the last is in no phone book.
 */
package im.dlg.core.modules.people;

import android.app.Application;

import im.dlg.core.entity.Contact;
import im.dlg.core.entity.User;
import im.dlg.core.viewmodel.ContactRecord;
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
import static im.dlg.core.modules.people.ServerClient.eventually;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsTest {

    private MessengerServer server;
    private ServerClient me;
    private int ann;
    private int bob;

    @Before
    public void setUp() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        server.start(0);
        int mine = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        ann = server.getAuth().addAccount(79000000002L, null, null, null, "Ann Lee").uid;
        // Phone 0 and an email make an account that the import below matches through a differently
        // cased address.
        bob = server.getAuth().addAccount(0, "bob@example.com", null, null, "Bob Stone").uid;
        // This account is in no phone book, so it must not appear among the contacts.
        server.getAuth().addAccount(79000000009L, null, null, null, "Stranger");
        me = new ServerClient(server, mine);
    }

    @After
    public void tearDown() {
        me.close();
        server.stop();
    }

    @Test
    public void phoneBookImportMakesMatchingAccountsContacts() throws Exception {
        // The phone is written with spaces, brackets and dashes, and the email with a capital
        // letter. The expected contacts therefore require both to match, while the third entry
        // matches no account.
        Contact annEntry = new Contact(0, 1, null, "Ann", "Ann");
        annEntry.getPhones().add(new Contact.Phone("+7 (900) 000-00-02"));
        Contact bobEntry = new Contact(0, 2, null, "Bob", "Bob");
        bobEntry.getEmails().add(new Contact.Email("Bob@example.com"));
        Contact nobody = new Contact(0, 3, null, "Nobody", "Nobody");
        nobody.getPhones().add(new Contact.Phone("+1 555 0100"));

        await(me.messenger().getContacts().importContacts(Arrays.asList(annEntry, bobEntry, nobody)));

        // The comparison is between lists, so the server must return ann before bob.
        assertEquals(Arrays.asList(ann, bob), server.getPeople().contactsOf(me.messenger().getUserId())
                .stream().collect(java.util.stream.Collectors.toList()));
        assertNotNull(me.messenger().getContacts().find(ann));
        assertEquals("Ann Lee", me.messenger().getUser(ann).getName().get());
        // loadContacts returns only the two matched accounts.
        assertEquals(2, await(me.messenger().loadContacts()).size());
    }

    @Test
    public void searchUsersFindsByNameOnly() throws Exception {
        // The lowercase query "stone" finds exactly one account through its display name, and
        // "zzz" gives an empty array.
        ContactRecord[] found = await(me.messenger().searchUsers("stone"));
        assertEquals(1, found.length);
        assertEquals(bob, found[0].getId());
        assertEquals(0, await(me.messenger().searchUsers("zzz")).length);
    }

    @Test
    public void blockedUserShowsAndIsUnblocked() throws Exception {
        // Blocking is done on the server directly, so the client learns of it only through
        // loadBlockedUsers.
        server.getPeople().block(me.messenger().getUserId(), ann);
        List<User> blocked = await(me.messenger().loadBlockedUsers());
        assertEquals(1, blocked.size());
        assertEquals(ann, blocked.get(0).getId());
        // After the blocked list loads, getUser already returns the blocked user's name.
        assertEquals("Ann Lee", me.messenger().getUser(ann).getName().get());

        await(me.messenger().unblockUser(ann));
        assertTrue(await(me.messenger().loadBlockedUsers()).isEmpty());
    }

    @Test
    public void profileChangeReachesTheView() throws Exception {
        // The record is fetched before the edits and kept, so the check shows the same record
        // updating in place.
        ContactRecord mine = me.messenger().getUser(me.messenger().getUserId());
        await(me.messenger().editMyAbout("Hello there"));
        await(me.messenger().editMyName("New Me"));
        eventually(() -> "New Me".equals(mine.getName().get()) && "Hello there".equals(mine.getAbout().get()));
        // No import ran in this test, so bob is not among the contacts.
        assertNull(me.messenger().getContacts().find(bob));
    }
}
