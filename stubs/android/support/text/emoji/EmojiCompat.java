// Stand-in for the support library's EmojiCompat (com.android.support:support-emoji): init, get, process.
// No emoji font is bundled here, so process hands the text back unchanged; the code only calls init.
package android.support.text.emoji;

public class EmojiCompat {

    private static volatile EmojiCompat instance;

    private final Config config;

    private EmojiCompat(Config config) {
        this.config = config;
    }

    public static EmojiCompat init(Config config) {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat(config);
                }
            }
        }
        return instance;
    }

    public static EmojiCompat get() {
        EmojiCompat result = instance;
        if (result == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        }
        return result;
    }

    public CharSequence process(CharSequence text) {
        return text;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
