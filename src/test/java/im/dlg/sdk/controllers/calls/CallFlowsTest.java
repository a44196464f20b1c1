/*
 * Exercises the app's call flows against the ProgramOnServer server, signed in as the first of
 * three accounts created once per class. Other users each run a separate Messenger over their own
 * GrpcRpcProvider, built by client, and their call modules act as the far side of each call. Calls
 * start from a profile's call button, each side's CallPresenter is found from the CallActivity
 * intent Robolectric records, and state reads the first value of a call's state stream. Because
 * the accounts are shared, call records from earlier tests stay on the server, which is why the
 * history test counts them all. After each test the ring timeout is set back and every connection
 * client opened is destroyed.
 */
package im.dlg.sdk.controllers.calls;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.OutPeer;
import im.dlg.core.entity.GroupType;
import im.dlg.sdk.DialogSDK;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.activity.pager.MainPagerController;
import im.dlg.sdk.view.adapters.HomePagerAdapter;
import im.dlg.sdk.controllers.group.GroupInfoActivity;
import im.dlg.sdk.core.calls.CallHistoryItem;
import im.dlg.sdk.controllers.callList.CallItemViewModel;
import im.dlg.sdk.core.calls2.CallConfiguration;
import im.dlg.sdk.core.calls2.VideoCallConfiguration;
import im.dlg.sdk.core.calls2.WebRTCConfiguration;
import im.dlg.ui.elegant.views.fragments.calls.CallHistoryFragment;
import im.dlg.ui.elegant.views.fragments.calls.CallListAdapter;
import java.util.Arrays;
import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.MapPreferences;
import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.profile.ProfileActivity;
import im.dlg.sdk.core.calls2.CallController.CallState;
import im.dlg.sdk.core.calls2.CallModule;
import im.dlg.sdk.core.enummap.EndpointChannel;
import im.dlg.sdk.core.enummap.GrpcRpcProvider;
import im.dlg.sdk.core.modules.calls.CallModulesKt;
import im.dlg.sdk.returnToCall.ObserveActiveCallService;
import im.dlg.sdk.util.Messengers;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelStore;
import im.dlg.core.api.ApiCall;
import im.dlg.core.api.rpc.RequestLoadCallHistory;
import im.dlg.core.rpc.LoadCalls;
import im.dlg.sdk.controllers.callList.CallHistoryViewModel;
import im.dlg.sdk.core.calls.CallHistoryDao;
import im.dlg.sdk.core.calls.CallHistoryModule;
import im.dlg.sdk.core.calls.CallPeerKind;
import im.dlg.sdk.core.modules.calls.CallHistoryStorageKt;
import im.dlg.sdk.returnToCall.ReturnToCallViewDataHolder;
import io.grpc.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls from the program's start, signed in as the first user: a call nobody answers, a group call of three,
 * a call kept while its screen is left and ended by a phone call, and the call history.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowsTest extends ProgramOnServer {

    /**
     * Uids set once in accounts() and shared by all tests of the class.
     */
    private static int me;
    private static int ivan;
    private static int olga;

    /**
     * JUnit makes a new instance per test, so this list holds only the connections the current
     * test opened through client.
     */
    private final List<GrpcRpcProvider> connections = new ArrayList<>();

    @BeforeClass
    public static void accounts() {
        me = server.getAuth().addAccount(79000000011L, null, null, null, "Me").uid;
        ivan = server.getAuth().addAccount(79000000012L, null, null, null, "Иван Петров").uid;
        olga = server.getAuth().addAccount(79000000013L, null, null, null, "Ольга").uid;
    }

    @After
    public void closeClients() {
        // Puts back 45000 ms so that the shortened ring of one test doesn't carry into the next.
        server.getCalls().setRingTimeout(45000);
        for (GrpcRpcProvider connection : connections) {
            connection.destroy();
        }
    }

    @Test
    public void unansweredCallEndsAsMissed() throws Exception {
        server.getCalls().setRingTimeout(2000); // the server's ringing time (the code asks it for 18 s)
        signIn();
        CallModule ivans = client(ivan);
        // My outgoing call: the call screen opened from ivan's profile, and its presenter.
        CallPresenter mine = presenterOf(callScreen(ivan).get());
        // Ivan's side of the same call, found from the incoming call screen his module resolves.
        CallPresenter ringing = incomingPresenter(ivans);
        // Nobody answers, so both sides are expected to end once the server's ring time runs out.
        eventually(() -> state(mine) == CallState.ENDED && state(ringing) == CallState.ENDED);
        eventually(() -> !server.getCalls().getRecords().isEmpty());
        // The last server record is the call just ended, and it must be marked as not answered.
        assertFalse(server.getCalls().getRecords().get(server.getCalls().getRecords().size() - 1).getAnswered());
    }

    // Leaving the call screen keeps the call with its notification; the bar brings the screen back;
    // a phone call answered on the device ends the app's call
    @Test
    public void leftCallGoesOnReturnsAndEndsForAPhoneCall() throws Exception {
        signIn();
        CallModule ivans = client(ivan);
        ActivityController<CallActivity> screen = callScreen(ivan);
        CallPresenter answering = incomingPresenter(ivans);
        // Ivan answers from his presenter directly, without a screen of his own being set up.
        answering.onAnswerClicked();
        CallPresenter mine = presenterOf(screen.get());
        eventually(() -> state(mine) == CallState.IN_CALL && state(answering) == CallState.IN_CALL);
        TextView name = screen.get().findViewById(R.id.name);
        TextView time = screen.get().findViewById(R.id.status);
        // A status starting with "00:" is the running call timer, shown only once the call is
        // connected.
        eventually(() -> "Иван Петров".equals(name.getText().toString()) && time.getText().toString().startsWith("00:"));
        String started = time.getText().toString();
        eventually(() -> !started.equals(time.getText().toString())); // the time in call goes on

        // Robolectric records started services without running them, so the service started for
        // the active call is built and its start command run by hand.
        Intent observe = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ObserveActiveCallService.class.getName(), observe.getComponent().getClassName());
        Robolectric.buildService(ObserveActiveCallService.class, observe).create().startCommand(0, 1);

        // Pauses and stops the call screen without destroying it, the way leaving it does.
        screen.pause().stop();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A single notification is expected while the call goes on off screen, flagged ongoing.
        eventually(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertTrue((shadowOf(notifications).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(CallState.IN_CALL, state(mine));

        // Olga's profile is just another screen; its content's second child is the return-to-call
        // bar.
        ProfileActivity elsewhere = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("uid", olga)).setup().get();
        ViewGroup content = elsewhere.findViewById(android.R.id.content);
        eventually(() -> content.getChildCount() == 2 && content.getChildAt(1).getVisibility() == View.VISIBLE);
        content.getChildAt(1).performClick();
        Intent back = shadowOf(elsewhere).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), back.getComponent().getClassName());
        // The intent the bar starts must resolve to the same presenter, so the screen reopens on
        // the running call instead of a new one.
        assertEquals(mine, CallModulesKt.getCallModule(Messengers.messenger()).findPresenterFromIntent(back));

        Thread.sleep(1500); // the service's half-second checks of the call go on
        // Counts the hiding broadcasts sent so far, so that only those caused by the phone call
        // are compared below.
        int hidden = barsHidden();
        // Ringing followed by off-hook is a phone call answered on the device.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        eventually(() -> state(mine) == CallState.ENDED && state(answering) == CallState.ENDED);
        eventually(() -> content.getChildAt(1).getVisibility() == View.GONE); // the ended call's bar goes
        assertTrue(barsHidden() - hidden <= 2); // once, and by the check of that half second
        // Ends the phone call, so the last phone state broadcast is idle.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
    }

    @Test
    public void groupCallStartsFromTheGroupsProfileAndAMemberJoins() throws Exception {
        signIn();
        DialogSDK.get().setStorage(new CallConfiguration(true, new VideoCallConfiguration(), true, 5,
                new WebRTCConfiguration(), false, false)); // the host app allows group calls
        CallModule ivans = client(ivan);
        CallModule olgas = client(olga);
        // Creates the group with ivan and olga as members; await blocks until its id is known.
        int group = ServerClient.await(Messengers.messenger().createGroup("Team", GroupType.GROUP, Arrays.asList(ivan, olga)));
        GroupInfoActivity profile = Robolectric.buildActivity(GroupInfoActivity.class,
                new Intent().putExtra("group_id", group)).setup().get();
        // Lets the profile finish its posted work before the call button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.call_btn).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        CallPresenter mine = presenterOf(screen);
        assertEquals(Peer.group(group), mine.getPeer());
        eventually(() -> "Team".equals(((TextView) screen.findViewById(R.id.name)).getText().toString()));

        // Waits until both members' incoming call screens have been started, and pairs each with
        // its module's presenter.
        CallPresenter[] joining = presenters(ivans, olgas);
        assertEquals(Peer.group(group), joining[0].getPeer());
        joining[0].onAnswerClicked();
        eventually(() -> state(mine) == CallState.IN_CALL && state(joining[0]) == CallState.IN_CALL);
        joining[1].onAnswerClicked(); // the third joins the two
        eventually(() -> state(joining[1]) == CallState.IN_CALL);
        // The call's id lets the server's per-member settings be queried below.
        long callId = mine.getCall().getCallId();
        joining[0].onEndClicked(); // ivan leaves: the others stay
        // Ivan has left the call on the server too once it no longer holds settings for him in
        // that call.
        eventually(() -> state(joining[0]) == CallState.ENDED && server.getCalls().settingsOf(callId, ivan) == null);
        assertEquals(CallState.IN_CALL, state(mine));
        assertEquals(CallState.IN_CALL, state(joining[1]));
        assertFalse(server.getCalls().activeCalls().isEmpty());
        mine.onEndClicked();
        eventually(() -> state(mine) == CallState.ENDED && state(joining[1]) == CallState.ENDED);
    }

    // The calls made are listed on the home's calls page, found by a typed name (transliterated),
    // called back by a tap, deleted when selected, and cleared
    @Test
    public void historyListsFiltersCallsBackDeletesAndClears() throws Exception {
        signIn();
        CallModule ivans = client(ivan);
        ActivityController<CallActivity> call = callScreen(ivan);
        CallPresenter mine = presenterOf(call.get());
        CallPresenter answering = incomingPresenter(ivans);
        answering.onAnswerClicked();
        eventually(() -> state(mine) == CallState.IN_CALL);
        // Keeps the call connected for more than a second, which the history's duration check
        // below relies on.
        Thread.sleep(1100);
        call.get().findViewById(R.id.button_end_call).performClick();
        // Both sides have ended and the server holds no active call before the screen is torn
        // down.
        eventually(() -> state(answering) == CallState.ENDED && server.getCalls().activeCalls().isEmpty());
        call.pause().stop().destroy();
        // Adds an unanswered call from olga to me timed now, so it is the newest record and heads
        // the list.
        server.getCalls().addRecord(new OutPeer(ApiPeerType.PRIVATE, olga, 0, null),
                new OutPeer(ApiPeerType.PRIVATE, me, 0, null), System.currentTimeMillis(), null, false, false, null);

        Context app = RuntimeEnvironment.getApplication();
        DialogMainActivity home = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        MainPagerController pages = (MainPagerController) home.getController();
        // Tab 1 of the home pager is the calls page; the idle lets the fragment build its view.
        pages.tabLayout.getTabAt(1).select(); // the home's calls page
        shadowOf(Looper.getMainLooper()).idle();
        CallHistoryFragment calls = (CallHistoryFragment) ((HomePagerAdapter) pages.pagerAdapter).getItem(pages.pager.getCurrentItem());
        RecyclerView list = calls.getView().findViewById(R.id.list);
        int all = server.getCalls().getRecords().size(); // the calls of this class's tests too, older
        // Waits for every server record to be listed and for at least two rows to be laid out,
        // since rows 0 and 1 are read next.
        eventually(() -> list.getAdapter().getItemCount() == all && list.getChildCount() >= 2);
        CallListAdapter rows = (CallListAdapter) list.getAdapter();
        // Newest first: row 0 is olga's missed call, row 1 the call just made to ivan.
        CallHistoryItem missed = rows.getItems().get(0).getItem();
        CallHistoryItem made = rows.getItems().get(1).getItem();
        assertEquals(olga, missed.getInitiator().getPeerId());
        assertEquals(Boolean.FALSE, missed.getAnswered());
        assertEquals(ivan, made.getRecipient().getPeerId());
        assertTrue(made.getDuration() >= 1000);
        assertEquals("Иван Петров", text(list.getChildAt(1), R.id.item_title));
        // The row's text begins with the outgoing-call string formatted with an empty argument.
        assertTrue(text(list.getChildAt(1), R.id.item_text).startsWith(app.getString(R.string.call_log_outgoing_call_readable, "")));

        // The Latin query must find the Cyrillic name; the adapter is read again afterwards.
        calls.getController().search("ivan");
        CallListAdapter found = (CallListAdapter) list.getAdapter();
        // At least ivan's call is found, and olga's missed call is left out, so fewer than all.
        assertTrue(found.getItemCount() >= 1 && found.getItemCount() < all);
        for (CallItemViewModel item : found.getItems()) {
            assertTrue(item.getItem().getInitiator().getPeerId() == ivan || item.getItem().getRecipient().getPeerId() == ivan);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the found row calls that user back.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CallPresenter again = presenters(CallModulesKt.getCallModule(Messengers.messenger()))[0]; // ivan's screen may open after it
        assertEquals(Peer.user(ivan), again.getPeer());
        // The new call rings on my side and is active on the server before it is ended.
        eventually(() -> state(again) == CallState.RINGING && !server.getCalls().activeCalls().isEmpty());
        again.onEndClicked();
        // With the search reset, the list is expected to show every record again plus the call
        // just made.
        calls.reset();
        // the call made while the page is open comes in at its top
        eventually(() -> list.getAdapter().getItemCount() == all + 1 && list.getChildCount() >= 2);
        // The newest row is now the callback to ivan.
        assertEquals(ivan, rows.getItems().get(0).getItem().getRecipient().getPeerId());

        // A long press starts the action mode; its menu is found in the window's view tree.
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        actionModeMenu(home.getWindow().getDecorView()).performIdentifierAction(1001, 0);
        // Deleting the selected row brings the count back to all, and olga's missed call heads the
        // list again.
        eventually(() -> list.getAdapter().getItemCount() == all);
        assertEquals(missed.getId(), rows.getItems().get(0).getItem().getId());
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1002 on the same action mode is expected to empty the list.
        actionModeMenu(home.getWindow().getDecorView()).performIdentifierAction(1002, 0);
        eventually(() -> list.getAdapter().getItemCount() == 0);
    }

    // A page the server fails to give is asked for again; the last page, with no next offset, is kept
    @Test
    public void historyPageIsAskedAgainAfterAFailureAndTheLastIsKept() throws Exception {
        signIn();
        // A record of an answered 5-second call from ivan to me, returned by the overridden
        // history request below.
        ApiCall call = server.getCalls().addRecord(new OutPeer(ApiPeerType.PRIVATE, ivan, 0, null),
                new OutPeer(ApiPeerType.PRIVATE, me, 0, null), System.currentTimeMillis(), 5000L, true, false, null);
        AtomicInteger asked = new AtomicInteger();
        // Overrides the server's history request: the first call fails with INTERNAL, later calls
        // answer with a page holding only this record.
        server.on(RequestLoadCallHistory.class, (device, request) -> {
            if (asked.incrementAndGet() == 1) {
                throw Status.INTERNAL.withDescription("try again").asException();
            }
            return new LoadCalls(Arrays.asList(call), new ArrayList<>(), new ArrayList<>(), null);
        });
        try {
            CallHistoryModule history = CallHistoryStorageKt.callHistoryModule(Messengers.messenger());
            // refresh is called on every poll until the server has been asked at least twice,
            // which shows the failed page was requested again.
            eventually(() -> {
                history.refresh();
                return asked.get() >= 2;
            });
            List<CallHistoryItem> stored = new ArrayList<>();
            // observeForever collects every value the stored history emits; the wait ends once the
            // record is among them.
            CallHistoryStorageKt.callsStorage(Messengers.messenger()).getCallHistoryDao().getAll().observeForever(stored::addAll);
            eventually(() -> stored.stream().anyMatch(item -> item.getId() == call.getId()));
        } finally {
            // Runs in finally, so it happens even when one of the waits fails.
            server.getCalls().install(server);
        }
    }

    // The calls page's model follows the stored history only while its screen lives
    @Test
    public void historyModelStopsFollowingOnceCleared() throws Exception { // signed in as no one: the server gives no page
        // A ViewModelStore plays the screen: clearing it clears the models it holds.
        ViewModelStore screen = new ViewModelStore();
        CallHistoryViewModel model = new ViewModelProvider(screen, new ViewModelProvider.NewInstanceFactory()).get(CallHistoryViewModel.class);
        // Waits for the model's first list; its size is the baseline compared at the end.
        eventually(() -> model.getItems().getValue() != null);
        int shown = model.getItems().getValue().size();
        screen.clear();
        CallHistoryDao dao = CallHistoryStorageKt.callsStorage(Messengers.messenger()).getCallHistoryDao();
        List<CallHistoryItem> stored = new ArrayList<>();
        // This observer keeps following the DAO, replacing its list on each change.
        dao.getAll().observeForever(items -> { stored.clear(); stored.addAll(items); });
        // The insert runs on a thread of its own and is joined before the wait.
        Thread saving = new Thread(() -> dao.insert(Arrays.asList(new CallHistoryItem(-7, new im.dlg.sdk.core.calls.Peer(ivan, CallPeerKind.PRIVATE, null),
                new im.dlg.sdk.core.calls.Peer(me, CallPeerKind.PRIVATE, null), 1, 0L, true, true, null, false))));
        saving.start();
        saving.join();
        // The DAO's own observer sees the new row, so the storage did change.
        eventually(() -> stored.size() == shown + 1);
        Thread.sleep(300); // the model's own query would be done
        shadowOf(Looper.getMainLooper()).idle();
        // The model's list keeps its old size, showing it stopped following the storage once
        // cleared.
        assertEquals(shown, model.getItems().getValue().size());
    }

    // The return-to-call bar's broadcasts that hide it
    private static int barsHidden() {
        // Scans every broadcast the application has sent so far, not only the recent ones.
        int hidden = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            ReturnToCallViewDataHolder bar = sent.getParcelableExtra("call_holder");
            // Counts a broadcast only when it carries the service's action and a holder whose
            // visibility is GONE.
            hidden += ObserveActiveCallService.Companion.getActionName().equals(sent.getAction())
                    && bar != null && bar.getReturnToCallVisibility() == View.GONE ? 1 : 0;
        }
        return hidden;
    }

    // The menu of the action mode a page started: the one its bar shows (delete is the item 1001)
    private static Menu actionModeMenu(View view) {
        // Searches the view tree depth first for the action menu view holding item 1001, and
        // returns null when there is none.
        if (view instanceof ActionMenuView && ((ActionMenuView) view).getMenu().findItem(1001) != null) {
            return ((ActionMenuView) view).getMenu();
        }
        // The loop's condition also tests for ViewGroup, so a leaf view ends the search of its
        // branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = actionModeMenu(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return null;
    }

    private static void signIn() throws Exception {
        // Robolectric's MediaPlayer needs media info for each data source; an empty info for any
        // source lets ring tones play without failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // ring tones
        // Grants the microphone permission so calls go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        // Binds the app's device to my uid on the server and in preferences, as in sign-in.
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
    }

    // The user's client of its own: its call module
    private CallModule client(int uid) throws Exception {
        // Each user gets a connection of its own to the server's TCP port, registered in
        // connections so closeClients destroys it.
        GrpcRpcProvider rpc = new GrpcRpcProvider(new EndpointChannel(1,
                new String[]{"tcp://127.0.0.1:" + server.getPort()}));
        connections.add(rpc);
        // Registers a new device and blocks until its token arrives, then binds that token to the
        // user's uid on the server.
        String token = ServerClient.await(rpc.registerDevice()).getToken();
        server.getState().device(token).setUid(uid);
        // In-memory preferences carrying the token and uid, which the messenger reads through its
        // core provider.
        MapPreferences prefs = new MapPreferences();
        prefs.putString("auth.token", token);
        prefs.putInt("auth.uid", uid);
        Messenger messenger = new Messenger(null);
        messenger.init(new ConfigurationBuilder().addEndpoint("tcp://127.0.0.1:1")
                .setRpcProvider(rpc).setCoreProvider(() -> prefs).build());
        return CallModulesKt.getCallModule(messenger);
    }

    // The user's profile's call button; the call screen it asks for
    private static ActivityController<CallActivity> callScreen(int uid) throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        // Waits until the user's name is loaded before the call button is clicked.
        eventually(() -> Messengers.users().get(uid).getName().get() != null);
        profile.findViewById(R.id.call_btn).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the controller so callers can still drive the screen's lifecycle.
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    private static CallPresenter presenterOf(CallActivity screen) {
        // The call module maps a call screen's intent back to its presenter.
        return CallModulesKt.getCallModule(Messengers.messenger()).findPresenterFromIntent(screen.getIntent());
    }

    // The other user's call screen is opened for the call coming in: its presenter
    private static CallPresenter incomingPresenter(CallModule module) throws Exception {
        return presenters(module)[0];
    }

    // The call screens started (Robolectric gives the latest first), each module's call's among them: their presenters
    private static CallPresenter[] presenters(CallModule... modules) throws Exception {
        // Each poll takes one more started intent and offers it to every module whose slot is
        // still empty. For two modules, the first poll may fill slot 1 with olga's screen and the
        // next slot 0 with ivan's. Intents that no module claims are consumed and not seen again.
        CallPresenter[] found = new CallPresenter[modules.length];
        eventually(() -> {
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (int i = 0; opened != null && i < modules.length; i++) {
                found[i] = found[i] != null ? found[i] : modules[i].findPresenterFromIntent(opened);
            }
            return !Arrays.asList(found).contains(null);
        });
        return found;
    }

    private static CallState state(CallPresenter presenter) {
        // blockingFirst waits for the first value, and gives ENDED when the stream completes
        // without one.
        return presenter.getCall().observeState().blockingFirst(CallState.ENDED); // the stream completes once ended
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void phoneState(String state) {
        // Sends the phone state change, then idles the main looper so registered receivers have
        // handled it before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
