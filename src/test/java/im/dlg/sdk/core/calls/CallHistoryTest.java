package im.dlg.sdk.core.calls;

import android.os.Looper;

import im.dlg.core.Messenger;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.OutPeer;
import im.dlg.core.entity.Peer;
import im.dlg.sdk.controllers.callList.CallHistoryViewModel;
import im.dlg.sdk.controllers.callList.CallItemViewModel;
import im.dlg.sdk.controllers.search.SearchView2;
import im.dlg.sdk.controllers.search.calls.CallListFilter;
import im.dlg.sdk.core.modules.calls.CallHistoryStorageKt;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.MessengerServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call history: the server's call records page into the Room database, the list shows them with
 * direction, peer and duration, a typed name filters them (transliterated too), the selected ones
 * are deleted, clearing empties it, and tapping a call names the peer to call back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

    static MessengerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MessengerServer();
        server.start(0);
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    @Test
    public void listsFiltersDeletesAndClears() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        // bound to user 1 as the sign-in does
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);

        OutPeer me = new OutPeer(ApiPeerType.PRIVATE, 1, 0, null);
        OutPeer ivan = new OutPeer(ApiPeerType.PRIVATE, 2, 0, null);
        OutPeer olga = new OutPeer(ApiPeerType.PRIVATE, 3, 0, null);
        server.getCalls().addRecord(me, ivan, 1000, 65L, true, false, "Иван Петров");
        server.getCalls().addRecord(olga, me, 2000, null, false, false, "Ольга");

        CallHistoryViewModel viewModel = new CallHistoryViewModel();
        CallHistoryStorageKt.callHistoryModule(messenger).refresh();
        eventually(() -> size(viewModel) == 2);

        List<CallItemViewModel> items = viewModel.getItems().getValue();
        CallHistoryItem missed = items.get(0).getItem();
        CallHistoryItem outgoing = items.get(1).getItem();
        assertEquals(3, missed.getInitiator().getPeerId());
        assertEquals(Boolean.FALSE, missed.getAnswered());
        assertEquals(1, outgoing.getInitiator().getPeerId());
        assertEquals(2, outgoing.getRecipient().getPeerId());
        assertEquals(Long.valueOf(65), outgoing.getDuration());

        List<CallItemViewModel> found = new ArrayList<>();
        SearchView2<CallItemViewModel> results = new SearchView2<CallItemViewModel>() {
            public void showResults(List<? extends CallItemViewModel> list) {
                found.clear();
                found.addAll(list);
            }

            public void showEmpty() {
            }

            public void showLoading() {
            }

            public void hideLoading() {
            }

            public void clearResults() {
                found.clear();
            }
        };
        new CallListFilter(items, results).search("ivan");
        assertEquals(1, found.size());
        assertEquals(outgoing.getId(), found.get(0).getItem().getId());

        viewModel.onItemClick(items.get(1));
        idle();
        assertEquals(Peer.user(2), viewModel.getPeerToOpenLive().getValue());

        viewModel.onItemLongClick(items.get(0));
        viewModel.deleteSelected();
        eventually(() -> size(viewModel) == 1);
        assertEquals(outgoing.getId(), viewModel.getItems().getValue().get(0).getItem().getId());

        viewModel.clearHistory();
        eventually(() -> size(viewModel) == 0);
        assertTrue(viewModel.getEmptyLive().getValue());
    }

    private static int size(CallHistoryViewModel viewModel) {
        List<CallItemViewModel> items = viewModel.getItems().getValue();
        return items == null ? -1 : items.size();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(check.getAsBoolean());
    }
}
