package im.dlg.sdk.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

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
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(3, text.getSpanEnd(spans[0]));
    }
}
