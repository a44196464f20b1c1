/*
 * Tests the contacts screens, the invite picker, the sync adapter and the root guard of the
 * program signed in as user 1. Before each test, PhoneBook is registered as the phone's contacts
 * provider: an in-memory SQLite store of raw contacts and data rows, seen through views. signIn
 * creates three server accounts and binds this device to the first one. phoneBook fills the
 * provider with entries whose phone or e-mail match those accounts, or none. The screens then read
 * the provider and the server. row and open read back the rows the sync wrote and start what
 * viewing them starts, while names and searchField read the views on screen.
 */
package im.dlg.sdk.controllers.contacts;

import android.Manifest;
import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerType;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.calls.CallActivity;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.controllers.security.RootGuardActivity;
import im.dlg.sdk.core.account.AccountsChangedReceiver;
import im.dlg.sdk.core.contact.ContactSync;
import im.dlg.sdk.core.contact.PhoneBookWriterService;
import im.dlg.sdk.util.Messengers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contacts from the program's start, signed in as user 1: the users found from the phone book,
 * filtered; invites by SMS and e-mail; messenger users written to the phone's contacts by the sync adapter,
 * whose rows open the chat and the call; the root guard.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest extends ProgramOnServer {

    /**
     * User ids of the Ann and Bob accounts, set by each signIn; tests read ann only after signing
     * in.
     */
    private int ann;
    private int bob;

    @Before
    public void setUp() {
        // Every query of a ContactsContract URI by the app reaches this test provider, built anew
        // with an empty database for each test.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
    }

    @Test
    public void contactsShowPhoneBookUsersFilterAndInviteBySmsAndEmail() throws Exception {
        // Ann's number has the same digits as Ann's account phone, Bob's e-mail is Bob's account
        // address, and Zoe matches no account.
        signIn();
        phoneBook("Ann", "+7 900 000-00-02", null);
        phoneBook("Bob", null, "bob@example.com");
        phoneBook("Zoe", "+1 555 0100", null);

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.listView);
        // The list shows account names, not phone-book names, and exactly two rows, since Zoe has
        // no account.
        eventually(() -> names(list).containsAll(Arrays.asList("Ann Lee", "Bob Stone")) && names(list).size() == 2);
        // The search field is the first EditText in the content view; "stone" must leave only Bob.
        searchField(contacts.findViewById(android.R.id.content)).setText("stone");
        eventually(() -> names(list).equals(Arrays.asList("Bob Stone")));

        // Zoe has only a phone, so her invite is an SMS to that number whose body carries the
        // download link.
        Intent sms = invite("Zoe");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+1 555 0100", sms.getData().toString());
        assertTrue(sms.getStringExtra("sms_body").contains(DialogSDK.get().getDownloadUrl()));

        // Bob has only an e-mail; the started intent wraps the mail intent in EXTRA_INTENT, and
        // that mail intent carries the link.
        Intent mail = invite("Bob").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:bob@example.com", mail.getData().toString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DialogSDK.get().getDownloadUrl()));
    }

    /** Picks the phone-book entry of that name on the invite screen and sends; gives the intent it started. */
    private static Intent invite(String name) throws Exception {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ListView picker = invite.findViewById(R.id.listView);
        // All three phone-book entries are listed, account or not.
        eventually(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 3);
        ContactsAdapter entries = (ContactsAdapter) picker.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItem(i).getName().equals(name)) {
                // Clicking an entry's view selects it; every entry whose name matches is clicked.
                entries.getView(i, null, picker).performClick();
            }
        }
        // Sending from the menu starts the invite; the intent it started is returned.
        shadowOf(invite).clickMenuItem(R.id.send_invites);
        return shadowOf(invite).getNextStartedActivity();
    }

    @Test
    public void syncAdapterWritesMessengerUsersWhoseRowsOpenChatAndCall() throws Exception {
        int me = signIn();
        // Ann is put on user 1's server contact list, and opening the contacts screen makes the
        // messenger load it.
        server.getPeople().contactsOf(me).add(ann);
        Robolectric.buildActivity(ContactsActivity.class).setup();
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getContactsModule().find(ann) != null);
        // what the sign-in does: my own user loaded
        messenger.getModuleContext().getUsersModule().loadUsers(Arrays.asList(me));
        eventually(() -> "Me".equals(messenger.getUser(me).getName().get()));

        // the system: accounts changed, then the requested sync runs through the sync service
        new AccountsChangedReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        Account account = new Account("Me", RuntimeEnvironment.getApplication().getString(R.string.constant_account_type));
        assertTrue(ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY).syncRequests > 0);
        // The sync service is bound as the system binds a sync adapter, with calls coming from the
        // system uid.
        PhoneBookWriterService service = Robolectric.setupService(PhoneBookWriterService.class);
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        android.content.ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")))
                .startSync(null, ContactsContract.AUTHORITY, account, new Bundle());
        // Success is one data row of each of the app's two mime types, the chat row and the call
        // row.
        String write = RuntimeEnvironment.getApplication().getString(R.string.constant_mime_type_write);
        String call = RuntimeEnvironment.getApplication().getString(R.string.constant_mime_type_call);
        eventually(() -> row(write) != null && row(call) != null);

        // Viewing the chat row through ContactRowActivity starts ChatActivity for Ann, its
        // chat_peer extra holding her peer's unique id.
        Intent chat = open(row(write), write);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Peer.user(ann).getUniqueId(), chat.getLongExtra("chat_peer", 0));
        // The call row is opened straight in CallActivity, which must accept it and stay open.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row(call), call);
        CallActivity callScreen = Robolectric.buildActivity(CallActivity.class, view).setup().get();
        assertTrue(!callScreen.isFinishing());
    }

    @Test
    public void aSyncAfterACancelledOneWritesTheUsersAgain() throws Exception {
        int me = signIn();
        server.getPeople().contactsOf(me).add(ann);
        Robolectric.buildActivity(ContactsActivity.class).setup();
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getContactsModule().find(ann) != null);
        android.content.Context app = RuntimeEnvironment.getApplication();
        Account account = new Account("Me", app.getString(R.string.constant_account_type));
        ContactSync sync = new ContactSync(app, false);
        // A cancel before the sync runs must not stop the later sync; the same ContactSync must
        // still write the chat row.
        sync.onSyncCanceled(new Thread());
        sync.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY,
                app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY), new android.content.SyncResult());
        eventually(() -> row(app.getString(R.string.constant_mime_type_write)) != null);
    }

    @Test
    public void invitePickerLoadsNoContactsWhenThePermissionIsDenied() throws Exception {
        signIn();
        phoneBook("Ann", "+7 900 000-00-02", null);
        // Permissions denied after the phone book is filled, so only the denial keeps the picker
        // empty.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ListView picker = invite.findViewById(R.id.listView);
        ContactPickerFragment fragment = (ContactPickerFragment) invite.getSupportFragmentManager().getFragments().get(0);
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        // A denied result leaves the picker with no adapter, even after a second and an idle of
        // the main looper.
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, picker.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting and giving the same request's result again loads the one phone-book entry.
        fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        eventually(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 1);
    }

    @Test
    public void rootGuardShowsOnARootedDeviceWhenDetectionIsOn() throws Exception {
        signIn();
        // The test device counts as rooted, so only the setting decides whether the guard shows.
        assertTrue(DialogSDK.get().isRooted());
        // Detection is turned on only for this block; finally turns it off again, so no other test
        // meets the guard.
        DialogSDK.get().setRootDetectionDisabled(false);
        try {
            DialogMainActivity main = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
            // The main activity's first started activity must be the root guard, whose text must
            // not be empty.
            Intent guard = shadowOf(main).getNextStartedActivity();
            assertEquals(RootGuardActivity.class.getName(), guard.getComponent().getClassName());
            RootGuardActivity screen = Robolectric.buildActivity(RootGuardActivity.class, guard).setup().get();
            assertTrue(((TextView) screen.findViewById(R.id.root_guard_text)).getText().length() > 0);
        } finally {
            DialogSDK.get().setRootDetectionDisabled(true);
        }
    }

    private int signIn() throws Exception {
        // Three accounts: Me and Ann by phone, Bob by e-mail only, given as phone 0; Me's uid is
        // returned.
        int me = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        ann = server.getAuth().addAccount(79000000002L, null, null, null, "Ann Lee").uid;
        bob = server.getAuth().addAccount(0, "bob@example.com", null, null, "Bob Stone").uid;
        Messenger messenger = Messengers.messenger();
        // The device token comes from the messenger's own registration; the server binds it to Me,
        // and the preferences store the same uid.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
        return me;
    }

    /** The intent the activity that views the row (as the Contacts app does) starts. */
    private static Intent open(Uri row, String mime) {
        // ContactRowActivity gets the row as a view intent, as a contacts app would send it; the
        // intent it starts is returned.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(row, mime);
        return shadowOf(Robolectric.buildActivity(im.dlg.sdk.core.contact.ContactRowActivity.class, view).setup().get())
                .getNextStartedActivity();
    }

    private static Uri row(String mime) {
        // Reaches PhoneBook through the resolver; gives the Data URI of the first row of that mime
        // type, or null when there is none yet.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{"_id"}, "mimetype = ?", new String[]{mime}, null)) {
            return c.moveToFirst() ? ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, c.getLong(0)) : null;
        }
    }

    /**
     * One raw contact per call, with one data row for each non-null value in data1; a null phone
     * or e-mail adds no row.
     */
    private static void phoneBook(String name, String phone, String email) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting empty values still makes a raw contact; its id is read from the returned URI.
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        String[][] rows = {{"vnd.android.cursor.item/name", name}, {"vnd.android.cursor.item/phone_v2", phone},
                {"vnd.android.cursor.item/email_v2", email}};
        for (String[] r : rows) {
            if (r[1] != null) {
                ContentValues v = new ContentValues();
                v.put("raw_contact_id", raw);
                v.put("mimetype", r[0]);
                v.put("data1", r[1]);
                resolver.insert(ContactsContract.Data.CONTENT_URI, v);
            }
        }
    }

    /**
     * Depth-first from the given view: the first EditText found, the view itself before its
     * children, or null.
     */
    private static EditText searchField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = searchField(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only the rows laid out now, as RecyclerView children, not every adapter item.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /**
     * The phone's contacts provider: raw contacts and their data rows in SQLite; contacts, phones
     * and e-mails are views over them.
     */
    public static class PhoneBook extends ContentProvider {

        /**
         * In-memory database from create(null); it lives only as long as this provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table raw_contacts (_id integer primary key, account_type text, account_name text)");
            db.execSQL("create table data (_id integer primary key, raw_contact_id integer, mimetype text,"
                    + " data1, data2, data3, data15)");
            // Each view joins data rows to their raw contact by mime type, so a raw contact's id
            // stands for a contact, as _id or contact_id.
            String join = " from data d join raw_contacts r on r._id = d.raw_contact_id where d.mimetype = ";
            db.execSQL("create view contacts as select r._id as _id, d.data1 as display_name" + join + "'vnd.android.cursor.item/name'");
            db.execSQL("create view phones as select r._id as contact_id, d.data1 as data1" + join + "'vnd.android.cursor.item/phone_v2'");
            db.execSQL("create view emails as select r._id as contact_id, d.data1 as data1" + join + "'vnd.android.cursor.item/email_v2'");
            return true;
        }

        /**
         * Table from the path: data/phones gives phones, data/5 gives data since the second
         * segment is a number, and a one-segment path such as contacts gives itself.
         */
        private static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            return path.size() > 1 && !path.get(1).matches("\\d+") ? path.get(1) : path.get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For data/<id> the caller's selection is replaced by the row's id, so reading one row
            // back by its URI works.
            if (table(uri).equals("data") && uri.getPathSegments().size() > 1) {
                selection = "_id = " + ContentUris.parseId(uri);
            }
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the URI it was inserted at.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = db.delete(table(uri), selection, args);
            // Data rows whose raw contact is gone are dropped too, so deleting raw contacts also
            // clears their data.
            db.execSQL("delete from data where raw_contact_id not in (select _id from raw_contacts)");
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
