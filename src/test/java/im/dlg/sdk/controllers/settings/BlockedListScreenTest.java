/*
 * Signs in as Me, has the server put Eve on my blocked list, then opens BlockedListActivity and
 * waits for a single row showing Eve. Clicking that row's unblock button must empty my blocked
 * list on the server and show the screen's empty view.
 */
package im.dlg.sdk.controllers.settings;

import im.dlg.sdk.ProgramOnServer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.sdk.R;
import im.dlg.sdk.util.Messengers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Blocked users from the program's start: a user the server keeps on my blocked list shows in the
 * list, and its unblock button takes it off, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedListScreenTest extends ProgramOnServer {

    @Test
    public void blockedUserShowsAndIsUnblocked() throws Exception {
        int me = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        int eve = server.getAuth().addAccount(79000000002L, null, null, null, "Eve").uid;
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
        // Eve is blocked directly on the server after sign-in, not through the app, so the screen
        // must get her from the server.
        server.getPeople().block(me, eve);

        BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        // The wait holds only when there is exactly one row and that row is Eve.
        eventually(() -> list.getChildCount() == 1
                && "Eve".equals(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString()));

        list.getChildAt(0).findViewById(R.id.unblock).performClick();
        // The server-side removal and the empty view are waited for together, because the screen
        // must reflect the unblock as well as the server.
        eventually(() -> server.getPeople().blockedOf(me).isEmpty()
                && activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
