/*
 * Pairs a CountryCode with a display name and an optional flag string; CountryList builds these
 * for its lookups.
 */
package im.dlg.sdk.util.country;

public class CountryItem {
    private final CountryCode code;
    public final String name;
    /**
     * Not final: stays null when the two-argument constructor is used, so flag() can return null.
     */
    private CharSequence flag;

    public CountryItem(CountryCode code, String name) {
        this.code = code;
        this.name = name;
    }

    public CountryItem(CountryCode code, String name, CharSequence flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public CountryCode code() {
        return code;
    }

    public CharSequence flag() {
        return flag;
    }
}
