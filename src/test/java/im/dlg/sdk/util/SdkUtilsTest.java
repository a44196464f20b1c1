/*
 * Groups checks of unrelated helpers, each run on Robolectric's plain application. Deep links
 * deliver a text only for join with a token, and mergeMaps settles a key clash with the given
 * function. The image MIME check ignores case, and the rule parser keeps going after a rule
 * consumes the head without inner text. Content URIs are copied to temp files, while document URIs
 * from the media and downloads providers give no path. The country list follows the
 * configuration's locale, and the JSON log encoder fills the message arguments into the line.
 */
package im.dlg.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.DocumentsContract;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import im.dlg.sdk.core.JsonLogEncoder;
import im.dlg.sdk.e.parser.Range;
import im.dlg.sdk.e.parser.Rule;
import im.dlg.sdk.e.parser.RuleParser;
import im.dlg.sdk.e.spans.SpanNode;
import im.dlg.sdk.e.spans.TextSpanNode;
import im.dlg.sdk.util.country.CountryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's small helpers: deep links, maps, MIME types, transliteration, the markup parser, files
 * from content URIs, country names and the JSON log line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkUtilsTest {

    @Test
    public void deepLinksWithoutTokenOrQueryAreIgnored() {
        List<String> texts = new ArrayList<>();
        // Neither join nor resolve without a query reaches the text callback. Only join with
        // token=abc adds abc.
        new DeepLinkHandler(Uri.parse("dlg://join")).onText(t -> { texts.add(t); return Unit.INSTANCE; }).handle();
        new DeepLinkHandler(Uri.parse("dlg://resolve")).onText(t -> { texts.add(t); return Unit.INSTANCE; }).handle();
        new DeepLinkHandler(Uri.parse("dlg://join?token=abc")).onText(t -> { texts.add(t); return Unit.INSTANCE; }).handle();
        assertEquals(Collections.singletonList("abc"), texts);
    }

    @Test
    public void mapsMimeTypesTransliterationAndSearchFocus() {
        // The clash on k is settled by the lambda, which takes the incoming value, so other wins.
        assertEquals(Collections.singletonMap("k", "other"), AndroidUtilsKt.mergeMaps(
                Collections.singletonMap("k", "mine"), Collections.singletonMap("k", "other"), (old, v) -> v));
        assertTrue(UriFileUtils.isImageMimeType("image/heic"));
        // Lower-case and upper-case spellings of the HEIC/HEIF types both count as images.
        assertTrue(UriFileUtils.isImageMimeType("image/HEIF"));
        // Latin a and h become Cyrillic а and х, while digits and spaces stay as they are.
        assertEquals("\u0430 \u0445 1\u0445", ScriptUtils.Transliterator.latinToCyrillic("a h 1h"));
        // Called with a null view only to show that it returns without throwing.
        AndroidUtilsKt.setSearchVisible(null, () -> false);
    }

    @Test
    public void emptyInnerRangeLeavesTheRestToParse() {
        RuleParser<Object, SpanNode<Object>> parser = new RuleParser<>();
        // Matches a leading [] and returns an inner range from 1 to 1, which holds nothing.
        parser.addRule(new Rule<Object, SpanNode<Object>>(Pattern.compile("^\\[\\]"), true) {
            @Override
            public Range<Object, SpanNode<Object>> buildRange(Matcher m, RuleParser<Object, ? super SpanNode<Object>> p, boolean s) {
                return Range.Factory.createRange(new SpanNode<>(), 1, 1);
            }
        });
        // Takes everything that is left as a single text node.
        parser.addRule(new Rule<Object, SpanNode<Object>>(Pattern.compile("^[\\s\\S]+"), true) {
            @Override
            public Range<Object, SpanNode<Object>> buildRange(Matcher m, RuleParser<Object, ? super SpanNode<Object>> p, boolean s) {
                return Range.Factory.createFullRange(new TextSpanNode<>(m.group(), null));
            }
        });
        List<SpanNode<Object>> nodes = parser.tokenize("[]abc", false);
        // Two nodes come back: the node for [] and the text node for abc, which shows the empty
        // inner range did not stop tokenizing.
        assertEquals(2, nodes.size());
        assertTrue(nodes.get(1) instanceof TextSpanNode);
    }

    @Test
    public void contentUrisGiveFilesOrNoPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        boolean[] closed = {false};
        Uri content = Uri.parse("content://files.example/doc/1");
        // Registers a stream for the content URI whose close sets the flag, so the test can check
        // that the copy closed it.
        shadowOf(context.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2, 3}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        String path = UriFileUtils.copyUriToTempFile(context, content);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        // The copy must close the input stream.
        assertTrue(closed[0]);

        // Both document authorities are registered as providers so the URIs below resolve to them.
        // Their ids document:5 and msf:12 must still give no file path.
        documentsProvider(context, "com.android.providers.media.documents");
        documentsProvider(context, "com.android.providers.downloads.documents");
        assertNull(UriFileUtils.getFilePath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:5")));
        assertNull(UriFileUtils.getFilePath(context,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
    }

    private static void documentsProvider(Context context, String authority) {
        // Adds a provider with the given authority and the documents-provider intent filter to the
        // shadow package manager.
        ComponentName name = new ComponentName(context.getPackageName(), "docs." + authority);
        ProviderInfo info = shadowOf(context.getPackageManager()).addProviderIfNotPresent(name);
        info.authority = authority;
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(name, new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    @Test
    public void countryNamesInTheUsersLanguageAndLogLinesWithTheirValues() throws Exception {
        java.lang.reflect.Field instance = CountryList.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The cached list is cleared first so the Japanese configuration builds a fresh one. It is
        // cleared again afterwards so other tests are not affected.
        instance.set(null, null);
        Configuration conf = new Configuration();
        conf.setLocale(Locale.JAPAN);
        // The ISO code DE must resolve to its name in Japanese.
        assertEquals("\u30c9\u30a4\u30c4", CountryList.getInstance(conf).findByIsoCode("DE").name);
        instance.set(null, null);

        LoggerContext logs = new LoggerContext();
        // The two arguments fill the two {} placeholders in order, giving "sent 3 of 5".
        LoggingEvent event = new LoggingEvent("x", logs.getLogger("t"), Level.INFO, "sent {} of {}", null, new Object[]{3, 5});
        String line = new String(new JsonLogEncoder().encode(event), "UTF-8");
        // The line must hold the formatted message, not the pattern.
        assertTrue(line, line.contains("\"message\":\"sent 3 of 5\""));
    }
}
