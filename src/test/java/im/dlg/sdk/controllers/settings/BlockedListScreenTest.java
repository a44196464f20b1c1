package im.dlg.sdk.controllers.settings;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.sdk.R;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import server.MessengerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blocked users from the program's start: a user the server keeps on my blocked list shows in the
 * list, and its unblock button takes it off, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedListScreenTest {

    private static MessengerServer server;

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
    public void blockedUserShowsAndIsUnblocked() throws Exception {
        int me = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        int eve = server.getAuth().addAccount(79000000002L, null, null, null, "Eve").uid;
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
        server.getPeople().block(me, eve);

        BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        eventually(() -> list.getChildCount() == 1
                && "Eve".equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString()));

        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        eventually(() -> server.getPeople().blockedOf(me).isEmpty()
                && activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }

    private static void eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }
}
