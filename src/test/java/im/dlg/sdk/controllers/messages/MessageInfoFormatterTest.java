/*
 * Checks how MessageInfoFormatter turns a text message into PreprocessedTextData. Text with a URL
 * gets a spannable that holds one URLSpan carrying exactly that URL. Plain words keep their text
 * and get no spannable and no reactions. The test runs under Robolectric with a bare Application,
 * so Android's text classes work without the app's own setup.
 */
package im.dlg.sdk.controllers.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.sdk.controllers.conversation.messages.preprocessor.PreprocessedTextData;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageInfoFormatterTest {

    // a text row gets its rendered text as spans only when the text has a link (or markup); plain text stays plain
    @Test
    public void linksAreRenderedAndPlainTextStaysPlain() {
        // The formatter is built for user 7, the same peer every test message is addressed to,
        // with the Robolectric application as its context.
        MessageInfoFormatter formatter = new MessageInfoFormatter(Peer.user(7), RuntimeEnvironment.getApplication());

        PreprocessedTextData linked = (PreprocessedTextData) formatter.format(text("see https://example.com"));
        // Spans are searched over the whole spannable, from 0 to its length, so a link anywhere in
        // the text is counted.
        URLSpan[] links = linked.getTextSpannable().getSpans(0, linked.getTextSpannable().length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.com", links[0].getURL());

        PreprocessedTextData plain = (PreprocessedTextData) formatter.format(text("plain words"));
        assertEquals("plain words", plain.getText());
        assertNull(plain.getTextSpannable());
        assertNull(plain.getReactions());
    }

    /**
     * Builds a sent text message in user 7's chat with fixed ids, times and sender, so only the
     * text differs between calls.
     */
    private static Message text(String text) {
        return new Message(1L, 1000L, 1000L, new UniqueId(new byte[]{1}), 7, Peer.user(7), MessageState.SENT,
                TextContent.fromText(text), null);
    }
}
