package im.dlg.sdk;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.runtime.Metrics;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.transcription.presentation.AudioTranscriptionView;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;

import ly.count.android.sdk.Countly;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import speech.SpeechServer;
import tracking.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the program's start: a voice message's recognized text read aloud; tracked events reaching
 * the tracking server the start set up.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndSpeechTest extends ProgramOnServer {

    private static SpeechServer speech;
    private static TrackingServer tracking;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets each server pick a free port; the properties below then carry the chosen
        // URLs.
        speech = new SpeechServer();
        speech.start(0);
        tracking = new TrackingServer();
        tracking.start(0);
        System.setProperty(ElegantApplication.TRANSCRIPTION_PROPERTY, speech.getBaseUrl());
        System.setProperty(ElegantApplication.TRACKING_PROPERTY, tracking.getUrl());
        // the analytics SDK keeps one instance per process: an earlier start's server is let go
        Countly.sharedInstance().halt();
    }

    @AfterClass
    public static void stopServers() {
        // Clears the properties before stopping the servers, so nothing started later in the same
        // JVM picks up these URLs.
        System.clearProperty(ElegantApplication.TRANSCRIPTION_PROPERTY);
        System.clearProperty(ElegantApplication.TRACKING_PROPERTY);
        speech.stop();
        tracking.stop();
    }

    @Test
    public void readAloudSpeaksTheRecognizedText() throws Exception {
        signInAsOne();
        ServerClient two = new ServerClient(server, 2);
        File voice = File.createTempFile("voice", ".ogg");
        // The voice file's bytes are the text that the test later expects as the recognized text.
        Files.write(voice.toPath(), "good morning".getBytes(StandardCharsets.UTF_8));
        // The voice goes from user 2 to user 1 with its local file path in the file list.
        two.messenger().getModules().getMessagesModule().sendVoice(Peer.user(1), "voice.ogg", new ArrayList<>(),
                new ArrayList<>(Collections.singletonList(voice.getAbsolutePath())), "voice.ogg", null, null);

        Intent intent = ConversationIntents.createIntent(Peer.user(2), false, RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        RecyclerView list = screen.get().findViewById(R.id.messages_list);
        // A one-slot array lets the lambda below store the view it finds.
        AudioTranscriptionView[] view = new AudioTranscriptionView[1];
        // Waits until the list has bound a voice row, searching its children in depth-first order.
        eventually(() -> (view[0] = find(list)) != null);
        view[0].findViewById(im.dlg.sdk.transcription.R.id.transcriptionBtn).performClick();
        TextView text = view[0].findViewById(im.dlg.sdk.transcription.R.id.convertedTextContent);
        // Transcription goes through the speech server, so the test waits for the text view to
        // show the result.
        eventually(() -> "good morning".equals(text.getText().toString()));

        // the device's speech engine knows Russian and answers its binding
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("ru-RU"));
        view[0].findViewById(im.dlg.sdk.transcription.R.id.speechToTextBtn).performClick();
        // The tap creates a TextToSpeech; calling its init listener with SUCCESS is the point at
        // which the engine becomes ready, and only then is the text spoken.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("good morning", shadowOf(tts).getLastSpokenText());
        screen.pause().stop().destroy();
        two.close();
    }

    @Test
    public void trackedEventsReachTheTrackingServer() throws Exception {
        // the call hub reports its measurements; the SDK sends them in batches of ten
        for (int i = 0; i < 10; i++) {
            // Each event is called call_stats and carries no attributes.
            Metrics.reportEvent(new Metrics.Event("call_stats", new HashMap<>()));
        }
        // A batch counts as arrived once any request body to the tracking server contains the
        // call_stats key.
        eventually(() -> tracking.getRequests().stream().anyMatch(r -> r.contains("\"key\":\"call_stats\"")));
    }

    /**
     * Same sign-in as in the other tests: wait for the token, bind the device to uid 1 on the
     * server, and store auth.uid 1.
     */
    private static void signInAsOne() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
    }

    /**
     * Depth-first search that returns the first AudioTranscriptionView in child order, or null if
     * the tree has none.
     */
    private static AudioTranscriptionView find(View view) {
        if (view instanceof AudioTranscriptionView) {
            return (AudioTranscriptionView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AudioTranscriptionView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
