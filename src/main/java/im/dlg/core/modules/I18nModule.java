package im.dlg.core.modules;

import java.util.HashMap;

/**
 * The core's own user-facing texts, by key. A key without a text is returned as it is.
 */
public class I18nModule {

    private final HashMap<String, String> texts = new HashMap<>();

    public I18nModule() {
        texts.put("errors.messages.not_sent", "The message is not sent yet");
    }

    public String getString(String key) {
        String text = texts.get(key);
        return text != null ? text : key;
    }
}
