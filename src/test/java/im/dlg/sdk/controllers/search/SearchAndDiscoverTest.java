/*
 * Exercises the main screen's search, the Discover tab, contact search, the group photo upload and
 * the home's settings subscription. Each test signs in through signIn as Me, with a second account
 * named Marigold. UI tests build DialogMainActivity, wait with eventually for lists to fill, find
 * rows by their titles, and read where a click leads from the recorded Intent. The tall screen
 * qualifier gives the lists room to lay out their rows, since rowNamed and card only see laid-out
 * children. SearchMatcher is checked directly, and EventBus subscribers are counted by reflection.
 */
package im.dlg.sdk.controllers.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.api.rpc.RequestDiscover;
import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.Contact;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.ImageLocation;
import im.dlg.core.entity.PeerType;
import im.dlg.core.events.EventBus;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.core.viewmodel.GroupVM;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.runtime.ListStorage;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.search.contacts.ContactSearchController;
import im.dlg.sdk.controllers.activity.controllers.MainPhoneController;
import im.dlg.sdk.controllers.fragment.preview.ViewAvatarActivity;
import im.dlg.sdk.controllers.group.GroupInfoActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.sdk.view.adapters.HomePagerAdapter;
import im.dlg.ui.elegant.discover.DiscoverFragment;

import io.grpc.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's search and the Discover tab, from the program's start, signed in on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SearchAndDiscoverTest extends ProgramOnServer {

    /**
     * The uids are shared by all tests and filled by the first signIn; 0 means not yet created.
     */
    private static int me;
    private static int ann;

    @Test
    public void globalSearchFindsChatsPeopleAndMessageTextAndOpensTheResult() throws Exception {
        signIn();
        ServerClient other = new ServerClient(server, ann);
        // Ann creates the group with me as a member, so it shows in my chat list; await returns
        // the new group id.
        int gid = ServerClient.await(other.messenger().createGroup("Marigold fans", GroupType.GROUP, Arrays.asList(me)));
        other.messenger().sendMessage(Peer.group(gid), "the quarterly numbers");
        DialogMainActivity main = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        MainPhoneController controller = (MainPhoneController) main.getController();
        RecyclerView list = main.findViewById(R.id.collection);
        eventually(() -> rowNamed(list, "Marigold fans") != null);
        SearchView search = controller.getSearchView();
        search.setIconified(false);

        // "marig" must bring up both Ann, whose name is Marigold, and the group "Marigold fans".
        search.setQuery("marig", false);
        eventually(() -> rowNamed(list, "Marigold") != null && rowNamed(list, "Marigold fans") != null);
        // Ann's person row must open her private chat, with her peer id in chat_peer.
        rowNamed(list, "Marigold").performClick();
        assertEquals(Peer.user(ann).getUniqueId(), shadowOf(main).getNextStartedActivity().getLongExtra("chat_peer", 0));

        // "quarterly" occurs only in the message, so exactly one row must remain: the group,
        // showing the matched message text.
        search.setQuery("quarterly", false);
        eventually(() -> list.getChildCount() == 1 && rowNamed(list, "Marigold fans") != null);
        assertEquals("the quarterly numbers", ((TextView) list.getChildAt(0).findViewById(R.id.dialog_text)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(Peer.group(gid).getUniqueId(), shadowOf(main).getNextStartedActivity().getLongExtra("chat_peer", 0));

        // A query that matches nothing must hide the list and show the controller's empty view and
        // title.
        search.setQuery("nothing like it", false);
        eventually(() -> list.getVisibility() != View.VISIBLE && controller.getEmptyView().getVisibility() == View.VISIBLE
                && controller.getTitleText().getVisibility() == View.VISIBLE);
        other.close();
    }

    @Test
    public void discoverListsPublicGroupsAndUsersAndOpensOne() throws Exception {
        signIn();
        ServerClient other = new ServerClient(server, ann);
        // Discover must list the channel "Open news" and the user Marigold, but not the group
        // "Hidden club".
        ServerClient.await(other.messenger().createGroup("Hidden club", GroupType.GROUP, Arrays.asList(me)));
        int open = ServerClient.await(other.messenger().createGroup("Open news", GroupType.CHANNEL, Arrays.asList(me)));
        ServerClient.await(other.messenger().setGroupShortname(open, "opennews"));
        // a photo whose file the server does not have: its download fails, and the cards still show
        ServerClient.await(other.messenger().editGroupAvatar(open, new Avatar(new ImageLocation(new FileReference(4242L, 1L, "gone.jpg", 10), 10, 10), null)));
        DialogMainActivity main = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        RecyclerView cards = discoverPage(main).findViewById(R.id.recycler);
        eventually(() -> card(cards, "Open news") != null && card(cards, "Marigold") != null);
        assertEquals(null, card(cards, "Hidden club"));
        // The click goes to the card's inner card_view, and it must open the channel's chat.
        card(cards, "Open news").findViewById(R.id.card_view).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Peer.group(open).getUniqueId(), chat.getLongExtra("chat_peer", 0));
        other.close();
    }

    @Test
    public void groupSearchMatchesEachWordOfAQueryTypedInTheOtherAlphabet() {
        // The group name is written in Unicode escapes in a non-Latin alphabet and the query in
        // Latin letters, and matchesPeer must accept it. In the second case, "mark" fits the name
        // but "zed" does not, so the whole query must fail.
        assertTrue(SearchMatcher.INSTANCE.matchesPeer(PeerType.GROUP, "\u041c\u0430\u0440\u043a \u041f\u043e\u043b\u043e\u0432", "mark pol"));
        assertFalse(SearchMatcher.INSTANCE.matchesPeer(PeerType.GROUP, "Mark Polov", "mark zed"));
    }

    @Test
    public void contactSearchFindingNothingEndsItsLoading() throws Exception {
        signIn();
        AtomicInteger cleared = new AtomicInteger();
        // A bare contact display list is initialized before the controller searches it.
        BindedDisplayList<Contact> list = ListStorage.createDisplayList(ListStorage.createList(Contact.CREATOR), false, "Contact");
        list.initialize();
        // Only clearResults is counted; the other callbacks do nothing.
        ContactSearchController contacts = new ContactSearchController(list, new SearchResultsView<Contact>() {
            public void showResults(java.util.List<? extends Contact> items) { }
            public void showEmpty() { }
            public void showLoading() { }
            public void hideLoading() { }
            public void clearResults() { cleared.incrementAndGet(); }
        });
        // A query that matches no contact must end with exactly one clearResults call.
        contacts.search("nobody by this name").subscribe();
        eventually(() -> cleared.get() == 1);
    }

    @Test
    public void homeChatListEndsItsSettingsSubscriptionWithItsView() throws Exception {
        signIn();
        // The settings_changed subscriber count is taken before any home screen is built.
        int before = settingsSubscribers();
        // Two full create-to-destroy cycles run, so a home that left its subscriber behind would
        // raise the count by two.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(DialogMainActivity.class).setup().pause().stop().destroy();
        }
        assertEquals(before, settingsSubscribers());
    }

    @SuppressWarnings("unchecked")
    private static int settingsSubscribers() throws Exception {
        // Reads EventBus's private subscribers map, keyed by event name; no entry counts as zero
        // subscribers.
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("subscribers");
        field.setAccessible(true);
        java.util.List<?> list = ((java.util.Map<String, java.util.List<?>>) field.get(Messengers.messenger().getEvents()))
                .get("settings_changed");
        return list == null ? 0 : list.size();
    }

    @Test
    public void groupPhotoIsPickedUploadedAndSetFromTheInfoScreen() throws Exception {
        signIn();
        int gid = ServerClient.await(Messengers.messenger().createGroup("Team", GroupType.GROUP, Arrays.asList(ann)));
        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("group_id", gid)).setup().get();
        // The test waits until the group's creator is known locally as me before using the photo
        // menu item.
        eventually(() -> Integer.valueOf(me).equals(Messengers.groups().get(gid).getCreatorId().get()));
        shadowOf(info).clickMenuItem(R.id.changePhoto);
        ViewAvatarActivity photo = Robolectric.buildActivity(ViewAvatarActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        photo.findViewById(R.id.change).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A 4-byte file is returned as the picked image, so the uploaded avatar's file size must
        // be 4.
        File image = File.createTempFile("picked", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        // Delivers the picker result to the photo screen as if the user had chosen the file, which
        // must lead to the group's avatar being set.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        GroupVM group = Messengers.groups().get(gid);
        eventually(() -> group.getAvatar().get() != null);
        assertEquals(4, group.getAvatar().get().getImage().getReference().getFileSize());
    }

    /**
     * Returns the first laid-out card whose title equals title exactly, or null if there is none.
     */
    private static View card(RecyclerView cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.title)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    /**
     * Rows without a dialog_title view are skipped instead of failing.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.dialog_title);
            if (title != null && name.equals(title.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    // A failed load ends Discover's progress and shows its empty text
    @Test
    public void aFailedDiscoverLoadEndsTheProgressAndShowsTheEmptyText() throws Exception {
        signIn();
        // For this test, every RequestDiscover fails with UNAVAILABLE.
        server.on(RequestDiscover.class, (device, r) -> {
            throw Status.UNAVAILABLE.withDescription("discover is down").asException();
        });
        try {
            View page = discoverPage(Robolectric.buildActivity(DialogMainActivity.class).setup().get());
            eventually(() -> page.findViewById(R.id.text_view).getVisibility() == View.VISIBLE
                    && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        } finally {
            // Runs even when the wait fails and reinstalls the server's people handlers, so later
            // tests do not get the failing Discover answer.
            server.getPeople().install(server);
        }
    }

    /** Turns the home's pager to the Discover tab and gives its page. */
    private static View discoverPage(DialogMainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        HomePagerAdapter pages = (HomePagerAdapter) pager.getAdapter();
        // Tabs are searched from 0 for the DiscoverFragment; with no such tab, getItem would run
        // past the last page and fail.
        int tab = 0;
        while (!(pages.getItem(tab) instanceof DiscoverFragment)) {
            tab++;
        }
        pager.setCurrentItem(tab);
        return pages.getItem(tab).getView();
    }

    private void signIn() throws Exception {
        // Accounts are created only on the first call; later calls reuse the stored uids.
        if (me == 0) {
            me = server.getAuth().addAccount(79200000001L, null, null, null, "Me").uid;
            ann = server.getAuth().addAccount(79200000002L, null, null, null, "Marigold").uid;
        }
        Messenger messenger = Messengers.messenger();
        // The token must exist before the server's device entry can be looked up by it and bound
        // to my uid.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
    }
}
