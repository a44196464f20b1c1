package im.dlg.sdk.push;

import im.dlg.sdk.ProgramOnServer;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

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
 * A push as Firebase delivers it reaches the client (handlePush) and shows the new message; a new
 * token is registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmPushServiceTest extends ProgramOnServer {

    @Test
    public void pushReachesMessengerAndShowsTheMessage() throws Exception {
        List<Map<String, String>> received = new CopyOnWriteArrayList<>();
        DialogSDK.get().getMessenger().callUpdatesFiltered().subscribe(received::add);
        Bundle push = new Bundle();
        push.putString("type", "message");
        push.putString("title", "Alice");
        push.putString("text", "See you at noon");

        Robolectric.setupService(FcmPushService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("See you at noon", received.get(0).get("text"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Alice", shadowOf(shown).getContentTitle().toString());
        assertEquals("See you at noon", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void newTokenIsRegisteredUnderThePushProject() throws Exception {
        Robolectric.setupService(FcmPushService.class).onNewToken("fcm-token-1");

        Device device = null;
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
        assertEquals(Long.parseLong(RuntimeEnvironment.getApplication().getString(im.dlg.sdk.R.string.gcm_defaultSenderId)),
                device.getPushProjectId());
    }
}
