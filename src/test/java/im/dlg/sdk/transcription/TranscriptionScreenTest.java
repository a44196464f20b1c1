/*
 * Runs the whole app in Robolectric against a MessengerServer and a SpeechServer, started once for
 * the class. Their addresses are handed to ElegantApplication through system properties before the
 * app starts. Each test binds the client to user 1, has another user send a voice file whose bytes
 * are the words, opens that chat and finds the AudioTranscriptionView among the message list's
 * views. It then presses buttons on the view and polls the shown text until it matches. The tests
 * cover recognition, translation, language switching, the cache on a second opening, the not-found
 * text for silence, and text-to-speech shutdown on detach.
 */
package im.dlg.sdk.transcription;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.transcription.presentation.AudioTranscriptionView;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import server.MessengerServer;
import speech.SpeechServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice transcription in a chat from the program's start: user 2 sends user 1 a voice message,
 * user 1 asks the message's transcription view for the text, switches language and translates.
 */
@RunWith(RobolectricTestRunner.class)
public class TranscriptionScreenTest {

    private static MessengerServer server;
    private static SpeechServer speech;

    @BeforeClass
    public static void startServers() throws Exception {
        server = new MessengerServer();
        server.start(0);
        speech = new SpeechServer();
        speech.start(0);
        // The properties are set before the first test so the application reads them when it
        // starts. The endpoint is tcp on loopback with the port the server chose.
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + server.getPort());
        System.setProperty(ElegantApplication.TRANSCRIPTION_PROPERTY, speech.getBaseUrl());
    }

    @AfterClass
    public static void stopServers() {
        // The properties are cleared so that later test classes do not start against these stopped
        // servers.
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        System.clearProperty(ElegantApplication.TRANSCRIPTION_PROPERTY);
        server.stop();
        speech.stop();
    }

    @Test
    public void voiceIsTranscribedTranslatedAndServedFromTheCacheTheSecondTime() throws Exception {
        // The speech server is shared across the class, so only requests made after this count are
        // compared.
        int before = speech.getRequests().size();
        ServerClient two = sendVoiceToOne(2, "good morning");

        ActivityController<ChatActivity> screen = openChat(2);
        AudioTranscriptionView view = transcription(screen);
        // The first transcription runs in ru-RU, as the request list checked at the end shows.
        view.findViewById(R.id.transcriptionBtn).performClick();
        eventually(() -> "good morning".equals(shown(view)));

        view.findViewById(R.id.translateBtn).performClick();
        // Translating into en gives the server's bracketed prefix.
        eventually(() -> "[en] good morning".equals(shown(view)));

        // Changing the language turns the button label to EN and shows the text recognized in
        // en-US.
        view.findViewById(R.id.changeLangTextBtn).performClick();
        eventually(() -> "EN".equals(((TextView) view.findViewById(R.id.changeLangTextBtn)).getText().toString())
                && "good morning".equals(shown(view)));
        screen.pause().stop().destroy();

        // the same message in a newly opened chat: the text comes from the Room cache
        ActivityController<ChatActivity> again = openChat(2);
        AudioTranscriptionView second = transcription(again);
        second.findViewById(R.id.transcriptionBtn).performClick();
        eventually(() -> "good morning".equals(shown(second)));
        // The second view adds no recognize request: all three requests listed come from the first
        // screen, so the second transcription was served from the cache.
        assertEquals(Arrays.asList("recognize/ru-RU", "translate/en", "recognize/en-US"),
                speech.getRequests().subList(before, speech.getRequests().size()));
        again.pause().stop().destroy();
        two.close();
    }

    @Test
    public void silentVoiceShowsTheLanguagesNotFoundText() throws Exception {
        // Empty bytes leave the speech server nothing to recognize.
        ServerClient three = sendVoiceToOne(3, "");

        ActivityController<ChatActivity> screen = openChat(3);
        AudioTranscriptionView view = transcription(screen);
        view.findViewById(R.id.transcriptionBtn).performClick();
        // Transcription starts in Russian, so the Russian not-found text is expected.
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.not_found_error_ru);
        eventually(() -> notFound.equals(shown(view)));
        screen.pause().stop().destroy();
        three.close();
    }

    @Test
    public void aViewOnAWrappedContextIsLaidOutAndDetachingShutsItsSpeechDown() throws Exception {
        ServerClient four = sendVoiceToOne(4, "hi");
        ActivityController<ChatActivity> screen = openChat(4);
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        // The view is built on a ContextWrapper instead of the activity itself and added straight
        // to the content view. Its callback does nothing.
        AudioTranscriptionView view = new AudioTranscriptionView(new ContextWrapper(screen.get()), Color.BLACK, callback -> { });
        content.addView(view);
        view.findViewById(R.id.speechToTextBtn).performClick();
        // The last TextToSpeech instance Robolectric saw is the one created by pressing the speech
        // button.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        content.removeView(view);
        // Removing the view from its parent must shut that engine down.
        assertTrue(shadowOf(speech).isShutdown());
        screen.pause().stop().destroy();
        four.close();
    }

    private static ServerClient sendVoiceToOne(int from, String words) throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        // The server's device for the client's token is bound to uid 1 and the client's stored uid
        // matches, so the voice message arrives for user 1.
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);

        // The file holds the words as UTF-8 text, and the speech server recognizes that text as
        // what was said.
        File voice = File.createTempFile("voice", ".ogg");
        Files.write(voice.toPath(), words.getBytes(StandardCharsets.UTF_8));
        ServerClient sender = new ServerClient(server, from);
        // Sent from a separate client logged in as from. The caller must close the returned
        // client.
        sender.messenger().getModules().getMessagesModule().sendVoice(Peer.user(1), "voice.ogg", new ArrayList<>(),
                new ArrayList<>(Collections.singletonList(voice.getAbsolutePath())), "voice.ogg", null, null);
        return sender;
    }

    private static ActivityController<ChatActivity> openChat(int uid) {
        // Builds the chat intent for user uid and takes the activity through setup.
        Intent intent = ConversationIntents.createIntent(Peer.user(uid), false, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private static AudioTranscriptionView transcription(ActivityController<ChatActivity> screen) throws Exception {
        RecyclerView list = screen.get().findViewById(im.dlg.sdk.R.id.messages_list);
        AudioTranscriptionView[] found = new AudioTranscriptionView[1];
        // The array lets the lambda keep the view it found. Polling waits until the message list
        // has bound the voice message.
        eventually(() -> (found[0] = find(list)) != null);
        return found[0];
    }

    /**
     * Depth-first search that returns the first AudioTranscriptionView in the tree, or null if
     * there is none.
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

    private static String shown(AudioTranscriptionView view) {
        TextView text = view.findViewById(R.id.convertedTextContent);
        // Returns null while the text view is hidden, so a hidden stale text never matches.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static void eventually(BooleanSupplier check) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds. The main looper is idled each round so
        // posted UI work runs, and the final assert fails if the check is still false.
        for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }
}
