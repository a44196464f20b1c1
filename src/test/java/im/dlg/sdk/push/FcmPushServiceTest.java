/*
 * Drives the Firebase messaging service against the test server provided by ProgramOnServer. One
 * test drops user 1's update streams and has user 2 send a message. It then delivers a push built
 * as Firebase would build it, and expects exactly one notification with actions plus a call update
 * carrying the text. Another test passes a new token and polls the server's devices for it and its
 * project id. A third feeds a push with no data and checks that every unit of the unique push work
 * finishes successfully.
 */
package im.dlg.sdk.push;

import im.dlg.sdk.ProgramOnServer;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.DialogSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push as Firebase delivers it reaches the client (handlePush), whose streams reopen so the new
 * message arrives and is shown once, with its chat's actions; a new token is registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmPushServiceTest extends ProgramOnServer {

    @Test
    public void pushReachesMessengerAndShowsTheMessageOnce() throws Exception {
        List<Map<String, String>> received = new CopyOnWriteArrayList<>();
        Messenger messenger = DialogSDK.get().getMessenger();
        // Records every filtered call update. The first one is expected to carry the pushed text.
        messenger.callUpdatesFiltered().subscribe(received::add);
        // signed in as user 1 with its streams dropped: user 2's message waits on the server for the push
        eventually(() -> messenger.getModuleContext().getToken() != null
                && server.getState().device(messenger.getModuleContext().getToken()) != null);
        // The server's device for this client's token is bound to user 1, and the client's stored
        // auth uid is set to match, so both sides treat the client as user 1.
        Device device = server.getState().device(messenger.getModuleContext().getToken());
        device.setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
        eventually(device::isSeqStreamOpen);
        // Disconnecting only after the seq stream has opened, then waiting until the client sees
        // its streams closed, means the message can reach the client only through the push.
        server.getState().disconnect(device);
        eventually(() -> !messenger.getModuleContext().isStreamsOpen());
        ServerClient two = new ServerClient(server, 2);
        two.messenger().getModules().getMessagesModule().sendContent(Peer.user(1), TextContent.fromText("See you at noon"), null, null);
        // Waits until the server holds exactly one message visible to user 1 in the dialog between
        // users 1 and 2 before pushing.
        eventually(() -> server.getChats().privateDialog(1, 2).visibleTo(1).size() == 1);
        Bundle push = new Bundle();
        push.putString("type", "message");
        // The peer field is the numeric unique id of user 2's peer, written as a string.
        push.putString("peer", String.valueOf(Peer.user(2).getUniqueId()));
        push.putString("title", "Alice");
        push.putString("text", "See you at noon");

        Robolectric.setupService(FcmPushService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The text extra is a CharSequence that may be null, so it goes through String.valueOf
        // before the comparison. Requiring non-null actions checks that the chat's actions were
        // attached.
        eventually(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> n.actions != null
                && "See you at noon".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        assertEquals("See you at noon", received.get(0).get("text"));
        // Exactly one notification in total shows the message was displayed once.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        two.close();
    }

    @Test
    public void newTokenIsRegisteredUnderThePushProject() throws Exception {
        Robolectric.setupService(FcmPushService.class).onNewToken("fcm-token-1");

        Device device = null;
        // Scans all server devices for up to 100 rounds, about ten seconds. Idling the main looper
        // each round lets posted registration work run.
        for (int i = 0; i < 100 && device == null; i++) {
            for (Device d : server.getState().getDevices()) {
                if ("fcm-token-1".equals(d.getPushToken())) {
                    device = d;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("fcm-token-1", device.getPushToken());
        // The expected project id is the sender id resource parsed as a long.
        assertEquals(Long.parseLong(RuntimeEnvironment.getApplication().getString(im.dlg.sdk.R.string.gcm_defaultSenderId)),
                device.getPushProjectId());
    }

    @Test
    public void pushWithoutDataEndsWithoutFailingThePushesAfterIt() throws Exception {
        Robolectric.setupService(FcmPushService.class).onMessageReceived(new RemoteMessage(new Bundle()));

        eventually(() -> !pushWork().isEmpty() && pushWork().stream().allMatch(w -> w.getState().isFinished()));
        // Every finished work unit must have SUCCEEDED, so a failed or cancelled unit for the
        // data-less push makes this count nonzero.
        assertEquals(0, pushWork().stream().filter(w -> w.getState() != WorkInfo.State.SUCCEEDED).count());
    }

    private static List<WorkInfo> pushWork() {
        try {
            // Blocks on the future for the work infos under the unique name. Checked exceptions
            // are rethrown unchecked so that the lambdas above can call this.
            return WorkManager.getInstance().getWorkInfosForUniqueWork("FcmPushListenerWorker").get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
