package im.dlg.sdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The start's device report reaches the server (feedback with the log lines: FeedbackScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest extends ProgramOnServer {

    @Test
    public void deviceReportReachesServer() throws Exception {
        String report = waitForEvent("statistics");
        // The report is a JSON object, and its device_id is read as a long so that it compares
        // equal to the messenger's device id.
        assertEquals(DialogSDK.get().getMessenger().getDeviceId(), new JSONObject(report).getLong("device_id"));
    }

    /**
     * Polls every device the server knows, up to 100 rounds 100 ms apart (about ten seconds), and
     * returns the value of the first event whose name matches; each event is a [name, value] pair.
     */
    private static String waitForEvent(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Device device : server.getState().getDevices()) {
                for (String[] event : device.getEvents()) {
                    if (event[0].equals(name)) {
                        return event[1];
                    }
                }
            }
            Thread.sleep(100);
        }
        // Reached only on timeout: asserting that null is not null always fails with this message,
        // so the return below is there only for the compiler.
        assertNotNull(name + " never arrived", null);
        return null;
    }
}
