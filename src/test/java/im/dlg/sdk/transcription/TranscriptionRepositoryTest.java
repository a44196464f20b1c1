/*
 * Exercises the transcription repository and interactor against a local SpeechServer, which is
 * started before each test and stopped after it. Voice files are temp files whose bytes are the
 * words the server should recognize, and the server's request log shows which calls reached it.
 * The tests cover reuse of a recognized text, the per-language not-found text for empty or missing
 * voice, asking again after a failed recognition, and recognition followed by translation.
 */
package im.dlg.sdk.transcription;

import android.app.Application;

import im.dlg.sdk.transcription.dataLayer.network.entity.Translate;
import im.dlg.sdk.transcription.domain.repository.TranscriptionRepository;
import im.dlg.sdk.transcription.interactor.TranscriptionInteractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.standalone.StandAloneContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import kotlin.jvm.JvmClassMappingKt;
import speech.SpeechServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TranscriptionRepositoryTest {

    private final SpeechServer speech = new SpeechServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. Its base URL is then given to
        // TranscriptionManager together with the application.
        speech.start(0);
        app = RuntimeEnvironment.getApplication();
        TranscriptionManager.INSTANCE.init(speech.getBaseUrl(), app);
    }

    @After
    public void tearDown() {
        speech.stop();
    }

    @Test
    public void recognizesOnceThenServesTheRoomCache() throws Exception {
        // A query parameter is appended. The second lookup with the same URL must be answered
        // without a second recognize request.
        String url = voice("добрый день") + "?token=1";
        TranscriptionRepository repository = get(TranscriptionRepository.class);

        assertEquals("добрый день", repository.getTranscription("ru-RU", url).blockingGet().getTranscriptionText());
        assertEquals("добрый день", repository.getTranscription("ru-RU", url).blockingGet().getTranscriptionText());
        // A single recognize request for two lookups shows that the second result came from the
        // cache.
        assertEquals(Collections.singletonList("recognize/ru-RU"), speech.getRequests());
    }

    @Test
    public void emptyOrFailedRecognitionGivesTheLanguagesNotFoundText() throws Exception {
        TranscriptionRepository repository = get(TranscriptionRepository.class);

        // An empty voice file gives the Spanish not-found text and a missing file gives the
        // English one, so each language has its own string.
        assertEquals(app.getString(R.string.not_found_error_es),
                repository.getTranscription("es-ES", voice("")).blockingGet().getTranscriptionText());
        assertEquals(app.getString(R.string.not_found_error_en),
                repository.getTranscription("en-US", "file:///no/such/voice.ogg").blockingGet().getTranscriptionText());
    }

    @Test
    public void aFailedRecognitionIsAskedAgainNextTime() throws Exception {
        // The path is a fresh unique name with .ogg appended, and no file exists there yet, so the
        // first lookup fails.
        File later = new File(File.createTempFile("voice", ".dir").getPath() + ".ogg");
        TranscriptionRepository repository = get(TranscriptionRepository.class);

        assertEquals(app.getString(R.string.not_found_error_en),
                repository.getTranscription("en-US", later.toURI().toString()).blockingGet().getTranscriptionText());
        // Writing the file afterwards and getting hello shows that the failed result was not
        // cached.
        Files.write(later.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello", repository.getTranscription("en-US", later.toURI().toString()).blockingGet().getTranscriptionText());
    }

    @Test
    public void translatesTheRecognizedTextIntoTheTargetLanguage() throws Exception {
        Translate translate = get(TranscriptionInteractor.class).getTranslation(voice("hello"), "en-US", "es-ES").blockingGet();

        // The server prefixes a translation with the target language code in brackets.
        assertEquals(Collections.singletonList("[es] hello"), translate.getText());
        // The target es-ES reaches the server as the bare code es.
        assertEquals(Arrays.asList("recognize/en-US", "translate/es"), speech.getRequests());
    }

    private static <T> T get(Class<T> type) {
        // Resolves the type from the Koin standalone context by its Kotlin class.
        return type.cast(StandAloneContext.INSTANCE.resolve(JvmClassMappingKt.getKotlinClass(type)));
    }

    private static String voice(String words) throws Exception {
        File file = File.createTempFile("voice", ".ogg");
        Files.write(file.toPath(), words.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }
}
