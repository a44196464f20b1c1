/*
 * Checks what the SDK start sets going against the test server. The server's device for the
 * client's token must record a statistics event whose report holds the messenger's device id. With
 * the streams dropped, a no-network broadcast must leave them closed, and a broadcast for a
 * connected Wi-Fi network must reopen the seq stream. A disconnected active network, passed to the
 * receiver directly, must set the messenger's network type to no connection.
 */
package im.dlg.sdk.receivers;

import im.dlg.sdk.ProgramOnServer;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import im.dlg.core.Messenger;
import im.dlg.sdk.DialogSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;


import server.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the start sets going besides the screens: the device report reaches the server, and a
 * connectivity change reaches the client, which opens its dropped update streams again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest extends ProgramOnServer {

    @Test
    public void deviceReportReachesTheServer() throws Exception {
        Device device = device();
        // Each event is a string array whose first element is its kind and whose second element is
        // its body.
        eventually(() -> device.getEvents().stream().anyMatch(e -> "statistics".equals(e[0])));
        String report = device.getEvents().stream().filter(e -> "statistics".equals(e[0])).findFirst().get()[1];
        // The report is passed as the assertion message so that a failure shows its content.
        assertTrue(report, report.contains("\"device_id\":" + DialogSDK.get().getMessenger().getDeviceId()));
    }

    @Test
    public void connectivityChangeReopensDroppedStreams() throws Exception {
        Messenger messenger = DialogSDK.get().getMessenger();
        Device device = device();
        eventually(device::isSeqStreamOpen);
        server.getState().disconnect(device);
        eventually(() -> !messenger.getModuleContext().isStreamsOpen());

        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing all networks and the active network info makes the manager report no connection
        // at all.
        network.clearAllNetworks();
        network.setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling runs the broadcast delivery, so the check below sees the receiver's effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(messenger.getModuleContext().isStreamsOpen());

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        eventually(device::isSeqStreamOpen);
    }

    @Test
    public void droppedActiveNetworkCountsAsNoConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.clearAllNetworks();
        // An active network exists here but is DISCONNECTED, so the receiver has to judge by the
        // network's state and not just by its presence.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        new NetworkChangeReceiver().onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // networkType is private in Messenger, so it is read by reflection.
        java.lang.reflect.Field type = Messenger.class.getDeclaredField("networkType");
        type.setAccessible(true);
        assertEquals(im.dlg.core.network.NetworkType.NO_CONNECTION, type.get(DialogSDK.get().getMessenger()));
    }

    private static Device device() throws InterruptedException {
        Messenger messenger = DialogSDK.get().getMessenger();
        // Waits until the server knows a device for the client's current token, then returns that
        // device.
        eventually(() -> server.getState().device(messenger.getModuleContext().getToken()) != null);
        return server.getState().device(messenger.getModuleContext().getToken());
    }
}
