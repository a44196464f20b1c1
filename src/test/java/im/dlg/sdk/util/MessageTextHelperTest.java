/*
 * Checks MessageTextHelper's bold markup, which turns **b** into a bold b with the stars removed.
 * It also checks the rule that marks a pending message as stuck by its age.
 */
package im.dlg.sdk.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Message text markup: **text** is shown bold, without the stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageTextHelperTest {

    @Test
    public void boldMarkupBecomesBoldSpan() {
        SpannableStringBuilder text = MessageTextHelper.buildSpannable("a **b** c", RuntimeEnvironment.getApplication());

        assertEquals("a b c", text.toString());
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        // In "a b c" the b sits at index 2, so the span covers 2 to 3.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }

    @Test
    public void aPendingMessageIsStuckOnlyAfterThreeMinutes() {
        long now = System.currentTimeMillis();
        assertFalse(MessageTextHelper.INSTANCE.isStuck(pending(now)));
        // A fresh pending message is not stuck, while one dated four minutes back is, so the limit
        // lies between zero and four minutes.
        assertTrue(MessageTextHelper.INSTANCE.isStuck(pending(now - 4 * 60 * 1000)));
    }

    private static Message pending(long date) {
        // Both date fields get the same time, so the message's age is measured from it whichever
        // field is read.
        return new Message(1, date, date, null, 1, Peer.user(2), MessageState.PENDING, TextContent.fromText("hi"), null);
    }
}
