// Stand-in for the support library's BundledEmojiCompatConfig (com.android.support:support-emoji-bundled).
package android.support.text.emoji.bundled;

import android.content.Context;
import android.support.text.emoji.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {

    private final Context context;

    /**
     * Only stores the context; the library's config loads its bundled font.
     */
    public BundledEmojiCompatConfig(Context context) {
        this.context = context;
    }
}
