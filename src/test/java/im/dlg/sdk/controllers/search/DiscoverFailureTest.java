package im.dlg.sdk.controllers.search;

import android.support.v4.view.ViewPager;
import android.view.View;

import im.dlg.core.Messenger;
import im.dlg.core.api.rpc.RequestDiscover;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.sdk.view.adapters.HomePagerAdapter;
import im.dlg.ui.elegant.discover.DiscoverFragment;

import io.grpc.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Discover tab when the server refuses its list (a class of its own: the refusal stays for the class). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DiscoverFailureTest extends ProgramOnServer {

    @Test
    public void aFailedLoadEndsTheProgressAndShowsTheEmptyText() throws Exception {
        int me = server.getAuth().addAccount(79300000001L, null, null, null, "Me").uid;
        server.on(RequestDiscover.class, (device, r) -> {
            throw Status.UNAVAILABLE.withDescription("discover is down").asException();
        });
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);

        DialogMainActivity main = Robolectric.buildActivity(DialogMainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        HomePagerAdapter pages = (HomePagerAdapter) pager.getAdapter();
        int tab = 0;
        while (!(pages.getItem(tab) instanceof DiscoverFragment)) {
            tab++;
        }
        pager.setCurrentItem(tab);
        View page = pages.getItem(tab).getView();
        eventually(() -> page.findViewById(R.id.text_view).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }
}
