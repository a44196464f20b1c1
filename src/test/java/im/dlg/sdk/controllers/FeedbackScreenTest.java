/*
 * Checks that feedback sent from FeedbackActivity reaches the test server with the typed text and
 * the log lines collected before it. feedback() looks for it among the events that each device has
 * recorded on the server.
 */
package im.dlg.sdk.controllers;

import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import im.dlg.runtime.Logger2;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.feedback.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feedback screen: the text typed and the logs attached (the switch) are sent by the menu's send
 * item and arrive at the server with the collected log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest extends ProgramOnServer {

    @Test
    public void feedbackTypedOnTheScreenArrivesWithTheLogLines() throws Exception {
        // Logged before the screen opens, so the line is among the logs that get attached.
        Logger2.debug("FeedbackScreenTest", "line for the feedback");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_message)).setText("It broke");
        ((SwitchCompat) activity.findViewById(R.id.switcher)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.feedback);
        // Waits both for the server's event and for the screen to close after sending.
        eventually(() -> feedback() != null && activity.isFinishing());

        JSONObject feedback = new JSONObject(feedback());
        assertEquals("It broke", feedback.getString("text"));
        assertTrue(feedback.getJSONArray("logs").toString().contains("line for the feedback"));
    }

    /**
     * Returns the payload of the first "feedback" event across the server's devices, or null while
     * none has arrived.
     */
    private static String feedback() {
        for (Device device : server.getState().getDevices()) {
            for (String[] event : device.getEvents()) {
                // event[0] is the event's kind and event[1] is its JSON payload.
                if (event[0].equals("feedback")) {
                    return event[1];
                }
            }
        }
        return null;
    }
}
