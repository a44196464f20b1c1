/*
 * Tests group and channel screens. These cover creation, member management and permissions on the
 * info screen, edits, muting, favourites, link sharing, the home menu's floating buttons and deep
 * links. signIn must run first in every test: it registers four fresh accounts, makes the other
 * three contacts of me, binds the app's messenger to me, and fills the uid fields the tests use.
 * Helpers drive the screens through Robolectric. create fills the creation screen, edit goes
 * through EditGroupActivity, deepLink runs DeepLinkActivity, and rowNamed, fab and count search
 * views by their visible text. Results are awaited with eventually on view models from Messengers.
 */
package im.dlg.sdk.controllers.group;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.GroupPermission;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.ProfileGroupItem;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.core.entity.Peer;
import im.dlg.core.viewmodel.GroupVM;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.contacts.ContactsActivity;
import im.dlg.sdk.util.Messengers;

import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Groups and channels from the program's start, signed in on the stand-in: creation with members,
 * the info screen and its actions, joining by link and short name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class GroupScreensTest extends ProgramOnServer {

    /**
     * Set by signIn for each test; the accounts are new on every call.
     */
    private int me;
    private int ann;
    private int bob;
    private int carl;

    @Test
    public void groupAndChannelAreCreatedAndManagedFromTheInfoScreen() throws Exception {
        signIn();
        // A group with ann and bob has three members, counting me as creator.
        int gid = create(0, "Team", ann, bob);
        GroupVM group = Messengers.groups().get(gid);
        int cid = create(1, "News", ann);
        assertEquals(GroupType.CHANNEL, Messengers.groups().get(cid).getGroupType());

        GroupInfoActivity channel = open(cid);
        // A channel created with ann counts two members: me and ann.
        eventually(() -> channel.getString(R.string.channel_members_count, "2").equals(text(channel, R.id.members_count)));

        GroupInfoActivity info = open(gid);
        eventually(() -> "Team".equals(text(info, R.id.title)) && members(info).getChildCount() >= 3);
        assertEquals(info.getString(R.string.group_members, "3"), text(info, R.id.members_count));

        info.findViewById(R.id.members_add_container).performClick();
        AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView candidates = add.findViewById(R.id.listView);
        // Only carl is offered, because ann and bob, the other contacts, are already members.
        eventually(() -> candidates.getChildCount() == 1);
        rowNamed(candidates, "Carl").performClick();
        // Picking a candidate adds it and closes the screen; the member count goes from 3 to 4.
        eventually(() -> group.getMembersCount().get() == 4 && add.isFinishing());

        rowNamed(members(info), "Ann").performClick();
        // Entry 2 of the member's action dialog here opens the permissions dialog looked up by tag
        // next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a fragment inside the first fragment's child manager, found by its tag.
        android.support.v7.app.AlertDialog permissions = (android.support.v7.app.AlertDialog) ((DialogFragment) info
                .getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag("SetGroupPermissionsDialogTag")).getDialog();
        // Waits until the switches show ann's current rights: no kicking, but sending allowed.
        eventually(() -> !((SwitchCompat) permissions.findViewById(R.id.kickUsersSwitch)).isChecked()
                && ((SwitchCompat) permissions.findViewById(R.id.sendMsgsSwitch)).isChecked());
        permissions.findViewById(R.id.kickUsersSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        permissions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rights saved on confirm must reach the group's member list with KICK added.
        eventually(() -> permissionsOf(group, ann).contains(GroupPermission.KICK));

        rowNamed(members(info), "Bob").performClick();
        // Entry 3 of bob's action dialog asks to remove him; the confirm button carries it out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A removed member no longer appears in the member list, so permissionsOf gives null.
        eventually(() -> group.getMembersCount().get() == 3 && permissionsOf(group, bob) == null);
        eventually(() -> info.getString(R.string.group_members, "3").equals(text(info, R.id.members_count)));
    }

    @Test
    public void homeMenuOpensAndNewGroupCreatesAGroupWithThePickedMembers() throws Exception {
        signIn();
        DialogMainActivity home = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        home.findViewById(R.id.composeFab).performClick();
        // Lets the menu's opening animation finish, since fab only finds buttons that are shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View overlay = home.getWindow().getDecorView();
        for (int title : new int[]{R.string.new_message, R.string.main_fab_new_group, R.string.main_fab_new_channel}) {
            assertNotNull(home.getString(title), fab(overlay, home.getString(title)));
        }
        fab(overlay, home.getString(R.string.new_message)).performClick();
        assertEquals(ContactsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        fab(overlay, home.getString(R.string.main_fab_new_group)).performClick();
        // The intent the home screen started is reused, so the group type comes from the home
        // menu.
        int gid = create(shadowOf(home).getNextStartedActivity(), "Crew", ann, carl);
        GroupVM crew = Messengers.groups().get(gid);
        // Three members: me, ann and carl.
        eventually(() -> crew.getMembersCount().get() == 3 && crew.getGroupType() == GroupType.GROUP);
        assertEquals("Crew", crew.getName().get());
    }

    @Test
    public void homeMenuOpenedAgainShowsEachButtonOnce() throws Exception {
        signIn();
        DialogMainActivity home = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        // Three clicks open, close and reopen the menu; afterwards exactly one "new group" button
        // may exist.
        for (int i = 0; i < 3; i++) { // open, close, open
            home.findViewById(R.id.composeFab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, count(home.getWindow().getDecorView(), home.getString(R.string.main_fab_new_group)));
    }

    /**
     * Counts FloatingActionButtons with the given title anywhere under root, hidden or shown, by
     * recursion over child views.
     */
    private static int count(View root, String title) {
        int n = root instanceof FloatingActionButton && title.equals(((FloatingActionButton) root).getTitle()) ? 1 : 0;
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            n += count(((android.view.ViewGroup) root).getChildAt(i), title);
        }
        return n;
    }

    @Test
    public void membersShowAgainWhenTheCountComesBackFromZero() throws Exception {
        signIn();
        int gid = ServerClient.await(Messengers.messenger().createGroup("Team", GroupType.GROUP, Arrays.asList(ann)));
        GroupVM group = Messengers.groups().get(gid);
        GroupInfoActivity info = open(gid);
        eventually(() -> info.getString(R.string.group_members, "2").equals(text(info, R.id.members_count)));
        // The count is changed on the view model directly, so only the screen's reaction is
        // tested.
        group.getMembersCount().change(0);
        eventually(() -> info.findViewById(R.id.members_count).getVisibility() == View.GONE);
        group.getMembersCount().change(2);
        eventually(() -> info.findViewById(R.id.members_count).getVisibility() == View.VISIBLE
                && members(info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void memberWhoMayOnlyRemoveRemovesAndTheCreatorsRenameKeepsUpdatesComing() throws Exception {
        signIn();
        ServerClient owner = new ServerClient(server, carl);
        int gid = ServerClient.await(owner.messenger().createGroup("Club", GroupType.GROUP, Arrays.asList(me, ann)));
        // The owner gives me sending and kicking rights only, so removing a member must work
        // without full admin rights.
        ServerClient.await(owner.messenger().getModuleContext().getGroupsModule()
                .updateMemberPermissions(gid, me, Arrays.asList(GroupPermission.SEND_MESSAGE, GroupPermission.KICK)));
        GroupVM club = Messengers.groups().get(gid);
        GroupInfoActivity info = open(gid);
        eventually(() -> permissionsOf(club, me) != null && permissionsOf(club, me).contains(GroupPermission.KICK));
        eventually(() -> members(info).getChildCount() == 4); // the three members and the leave row
        // The created-by line shows the owner's name and must follow it when the owner renames.
        eventually(() -> info.getString(R.string.group_created_by, "Carl").equals(text(info, R.id.created_by)));

        ServerClient.await(owner.messenger().getModuleContext().getUsersModule().editName("Carl B"));
        eventually(() -> info.getString(R.string.group_created_by, "Carl B").equals(text(info, R.id.created_by)));
        // the update stream goes on: the owner's next message arrives
        owner.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.group(gid), "still here", null, null, null);
        // The message reaching my side shows that updates still arrive after the rename.
        eventually(() -> messages(Messengers.messenger().getModuleContext().getMessagesModule(), Peer.group(gid)).size() == 1);

        rowNamed(members(info), "Ann").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // message, view, remove
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two members remain: carl and me.
        eventually(() -> club.getMembersCount().get() == 2 && permissionsOf(club, ann) == null);
        owner.close();
    }

    @Test
    public void infoScreenEditsMutesFavouritesAndSharesTheLink() throws Exception {
        signIn();
        int gid = ServerClient.await(Messengers.messenger().createGroup("Team", GroupType.GROUP, Arrays.asList(ann)));
        GroupVM group = Messengers.groups().get(gid);
        GroupInfoActivity info = open(gid);
        eventually(() -> "Team".equals(text(info, R.id.title)));

        edit(info, R.id.editTitle, "Team 2");
        edit(info, R.id.changeAbout, "About us");
        eventually(() -> "Team 2".equals(text(info, R.id.title)) && "About us".equals(group.getAbout().get()));

        info.findViewById(R.id.notifications_switcher).performClick();
        // Checked right after the click, since the switch changes the local setting at once.
        assertFalse(Messengers.messenger().isNotificationsEnabled(Peer.group(gid)));
        info.findViewById(R.id.favourites_container).performClick();
        eventually(() -> Messengers.messenger().isFavourite(Peer.group(gid)));

        // The share link arrives later, so it is awaited before the copy and share buttons are
        // used.
        eventually(() -> group.getShareLink().get() != null);
        String link = group.getShareLink().get();
        info.findViewById(R.id.link_enabled).performClick();
        ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the link row copies the link to the clipboard.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "share.target";
        target.activityInfo.name = "Share";
        // Registers an activity that handles plain-text ACTION_SEND, so the share intent has a
        // target to resolve to.
        shadowOf(info.getPackageManager()).addResolveInfoForIntent(send, target);
        info.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // The started intent is a chooser, and the link sits in the send intent wrapped in
        // EXTRA_INTENT.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLinksJoinByInviteAndShortNameAMemberLeavesAndARevokedLinkIsRefused() throws Exception {
        signIn();
        ServerClient owner = new ServerClient(server, carl);
        int gid = ServerClient.await(owner.messenger().createGroup("Club", GroupType.GROUP, Arrays.asList(ann)));
        String link = ServerClient.await(owner.messenger().requestInviteLink(gid));

        assertEquals(Peer.group(gid).getUniqueId(), deepLink(link).getLongExtra("chat_peer", 0));
        GroupVM club = Messengers.groups().get(gid);
        // Joining by the invite makes me a member, bringing the count to three: carl, ann and me.
        eventually(() -> club.getIsMember().get() && owner.messenger().getGroup(gid).getMembersCount().get() == 3);

        ServerClient.await(owner.messenger().setGroupShortname(gid, "club"));
        assertEquals(Peer.group(gid).getUniqueId(), deepLink("dlg://resolve?shortname=club").getLongExtra("chat_peer", 0));

        GroupInfoActivity info = open(gid);
        eventually(() -> members(info).getChildCount() == 4);
        // Child 3 is the leave row, after the three member rows.
        members(info).getChildAt(3).findViewById(R.id.leave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        eventually(() -> !club.getIsMember().get() && info.isFinishing());

        ServerClient.await(owner.messenger().revokeInviteLink(gid));
        // After revocation the link opens no chat, so deepLink gives null and the refusal toast is
        // checked next.
        assertEquals(null, deepLink(link));
        assertEquals(info.getString(R.string.join_group_error), ShadowToast.getTextOfLatestToast());
        assertFalse(club.getIsMember().get());
        owner.close();
    }

    /** Opens the link in the deep-link activity; gives the chat it opened, or null after a refusal's toast. */
    private static Intent deepLink(String link) throws Exception {
        ShadowToast.reset();
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        eventually(() -> app.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return app.getNextStartedActivity();
    }

    private static GroupInfoActivity open(int gid) {
        // GroupInfoActivity takes the group id from the "group_id" extra.
        return Robolectric.buildActivity(GroupInfoActivity.class, new Intent().putExtra("group_id", gid)).setup().get();
    }

    /** Picks the menu entry of the info screen and types the new text in the edit screen it opens. */
    private static void edit(GroupInfoActivity info, int item, String text) throws Exception {
        shadowOf(info).clickMenuItem(item);
        EditGroupActivity edit = Robolectric.buildActivity(EditGroupActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        EditText input = (EditText) ((android.view.ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0);
        input.setText(text);
        shadowOf(edit).clickMenuItem(R.id.done);
        eventually(edit::isFinishing);
    }

    /**
     * Returns the permission list of uid's member entry, or null when uid is not in the group's
     * member list.
     */
    private static List<GroupPermission> permissionsOf(GroupVM group, int uid) {
        for (ProfileGroupItem item : group.getMembers().get()) {
            if (item.getUid() == uid) {
                return item.getPermissions();
            }
        }
        return null;
    }

    /**
     * Each signIn takes the next four numbers, so accounts never share a phone number.
     */
    private static long phone = 79100000000L;

    private void signIn() throws Exception {
        me = server.getAuth().addAccount(++phone, null, null, null, "Me").uid;
        ann = server.getAuth().addAccount(++phone, null, null, null, "Ann").uid;
        bob = server.getAuth().addAccount(++phone, null, null, null, "Bob").uid;
        carl = server.getAuth().addAccount(++phone, null, null, null, "Carl").uid;
        // These three contacts are the rows the creation screen lists, which create waits for.
        server.getPeople().contactsOf(me).add(ann);
        server.getPeople().contactsOf(me).add(bob);
        server.getPeople().contactsOf(me).add(carl);
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
    }

    /** Creates a group (type 0) or channel (1) on the creation screen, picking the members by name. */
    private int create(int type, String title, int... uids) throws Exception {
        return create(new Intent().putExtra("group_type", type), title, uids);
    }

    /**
     * Waits for the three contact rows, types the title, and clicks each member's row by the
     * user's current name. After done, the screen opens the new chat, and the group id is read
     * back from that intent's "chat_peer" extra.
     */
    private int create(Intent intent, String title, int... uids) throws Exception {
        CreateGroupActivity screen = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.listView);
        eventually(() -> list.getChildCount() == 3);
        ((EditText) screen.findViewById(R.id.group_title)).setText(title);
        for (int uid : uids) {
            String name = Messengers.users().get(uid).getName().get();
            rowNamed(list, name).performClick();
        }
        shadowOf(screen).clickMenuItem(R.id.done);
        eventually(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Peer peer = Peer.fromUniqueId(shadowOf(screen).getNextStartedActivity().getLongExtra("chat_peer", 0));
        return peer.getPeerId();
    }

    /** The floating button titled title that the user sees; else null. */
    private static FloatingActionButton fab(View root, String title) {
        if (root instanceof FloatingActionButton && title.equals(((FloatingActionButton) root).getTitle()) && root.isShown()) {
            return (FloatingActionButton) root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            FloatingActionButton inner = fab(((android.view.ViewGroup) root).getChildAt(i), title);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Throws an AssertionError naming the missing row instead of returning null, so a failing test
     * says which name was absent.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static RecyclerView members(GroupInfoActivity info) {
        return info.findViewById(R.id.groupList);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
