package im.dlg.core.config.flags;

/**
 * A named switch of an app feature with the value it has when nothing set it.
 */
public class FeatureFlag {

    private final String key;
    private final boolean defaultValue;

    public FeatureFlag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }
}
