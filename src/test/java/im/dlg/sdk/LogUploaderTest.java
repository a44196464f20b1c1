package im.dlg.sdk;

import im.dlg.runtime.Logger2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import server.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start's device report reaches the server, and feedback sent with diagnostics arrives there
 * with the collected log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest extends ProgramOnServer {

    @Test
    public void deviceReportAndFeedbackWithLogsReachServer() throws Exception {
        String report = waitForEvent("statistics");
        assertEquals(DialogSDK.get().getMessenger().getDeviceId(), new JSONObject(report).getLong("device_id"));

        Logger2.debug("LogUploaderTest", "line for the feedback");
        DialogSDK.get().getFeedbackProvider().sendReport("It broke", true).blockingAwait(10, TimeUnit.SECONDS);

        JSONObject feedback = new JSONObject(waitForEvent("feedback"));
        assertEquals("It broke", feedback.getString("text"));
        assertTrue(feedback.getJSONArray("logs").toString().contains("line for the feedback"));
    }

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
        assertNotNull(name + " never arrived", null);
        return null;
    }
}
