/*
 * Immutable pair of a telephone dial code string and a two-letter ISO country code, both kept
 * exactly as passed in.
 */
package im.dlg.sdk.util.country;

public class CountryCode {
    private final String dialCode;
    private final String isoCode;

    public CountryCode(String dialCode, String isoCode) {
        this.dialCode = dialCode;
        this.isoCode = isoCode;
    }

    public String dialCode() {
        return dialCode;
    }

    public String isoCode() {
        return isoCode;
    }
}
