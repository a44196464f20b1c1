/*
 * Builds a list of country entries once and looks entries up by ISO or dial code. Each entry holds
 * a dial code, an ISO code, a name in the device language and a flag emoji. getInstance creates
 * the single instance on its first call. The constructor walks the fixed table from
 * buildCountryCodes, picks the configuration's locale by API level, resolves each name through
 * java.util.Locale and attaches the flag from flag(). Lookups scan the list in table order and
 * return the first match, so table order decides which country wins when a code is shared.
 */
package im.dlg.sdk.util.country;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CountryList {
    /**
     * The single shared instance, written only inside the synchronized getInstance and never
     * reset, so it keeps the names from the first configuration it was built with.
     */
    private static CountryList instance;
    /**
     * Filled only by the constructor, in buildCountryCodes order, minus codes whose name came out
     * empty; both lookups depend on that order.
     */
    private final ArrayList<CountryItem> countries = new ArrayList<>();

    /**
     * Turns each table entry into an item named in the device language when the platform has that
     * name, else in English; the configuration is read only here.
     */
    private CountryList(Configuration conf) {
        // The table is built fresh here and dropped after the loop; only the derived items are
        // kept.
        ArrayList<CountryCode> countryCodes = buildCountryCodes();
        for (CountryCode code : countryCodes) {
            Locale locale;
            // API 24 and up read the first entry of the configuration's locale list; older
            // versions read the single locale field, since getLocales does not exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = getLocaleApi24(conf);
            } else {
                locale = getLocale(conf);
            }
            // A missing locale, or one with an empty language part, falls back to "EN".
            String language = (locale == null || TextUtils.isEmpty((locale.getLanguage()))) ?
                    "EN" : locale.getLanguage();

            // Locale lower-cases the language, so "EN" and "en" behave alike; the country part is
            // the table's ISO code. Example: with a German device language and code "FR", the name
            // below is the German name for France.
            Locale loc = new Locale(language, code.isoCode());
            // Using the same locale as subject and display language gives the country's name
            // written in the chosen language.
            String name = loc.getDisplayCountry(loc);
            if (TextUtils.isEmpty(name)) {
                // Retries in English when the chosen language yields no name.
                loc = new Locale("EN", code.isoCode());
                name = loc.getDisplayCountry(loc);
            }
            // The flag is built for every code, even one the check below drops.
            CharSequence flag = flag(code.isoCode());
            // Codes with no name in either language are left out, so the list can hold fewer items
            // than the table.
            if (!TextUtils.isEmpty(name)) {
                countries.add(new CountryItem(code, name, flag));
            }
        }
    }

    /**
     * Lazily creates the instance on the first call; the lock keeps two threads from building two
     * lists. Later calls ignore their argument, so a locale change after the first call renames no
     * country.
     */
    public static synchronized CountryList getInstance(Configuration configuration) {
        if (instance == null) {
            instance = new CountryList(configuration);
        }
        return instance;
    }

    /**
     * Returns the first item whose ISO code equals the upper-cased argument, or null for a null or
     * empty argument or no match. Example: "sh" becomes "SH" and returns the "247" entry, which
     * precedes the "290" one in the table, when that entry was kept.
     */
    public CountryItem findByIsoCode(String isoCode) {
        if (!TextUtils.isEmpty(isoCode)) {
            for (CountryItem c : countries) {
                // Every stored ISO code is upper case, so this makes the match ignore the case of
                // letters.
                String isoToCompare = isoCode.toUpperCase();
                if (c.code().isoCode().equals(isoToCompare)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item whose dial code equals the argument exactly, or null for a null or
     * empty argument or no match. No plus sign or spaces are stripped, so "+1" matches nothing,
     * and "1" returns US ahead of CA, DO and PR when US was kept.
     */
    public CountryItem findByDialCode(String dialCode) {
        if (!TextUtils.isEmpty(dialCode)) {
            for (CountryItem c : countries) {
                if (c.code().dialCode().equals(dialCode)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Hands out the backing list itself, not a copy, so any change a caller makes alters what
     * every later lookup sees.
     */
    public ArrayList<CountryItem> getCountries() {
        return countries;
    }

    // Maps the two ISO letters to regional indicator symbols, which render as a flag emoji
    public static CharSequence flag(String country) {
        // Offsets from 'A' (0x41) onto regional indicator A (0x1F1E6). Example: in "US", 'U' is
        // 0x55, offset 0x14, giving 0x1F1FA. Only upper-case A to Z land on indicators; a string
        // shorter than two chars throws an IndexOutOfBoundsException, and null throws a
        // NullPointerException.
        int firstLetter = Character.codePointAt(country, 0) - 0x41 + 0x1F1E6;
        // 'S' is 0x53, offset 0x12, giving 0x1F1F8, so "US" maps to the indicator pair U, S.
        int secondLetter = Character.codePointAt(country, 1) - 0x41 + 0x1F1E6;

        // Each indicator lies above U+FFFF, so toChars yields a surrogate pair and the result is
        // four chars long for two letters.
        return new StringBuffer().append(Character.toChars(firstLetter)).append(Character.toChars(secondLetter));
    }

    /**
     * Fixed table of dial code to ISO code, rebuilt on each call but called only from the
     * constructor. Order matters: lookups return the first match, so an earlier entry wins any
     * shared dial or ISO code.
     */
    private static ArrayList<CountryCode> buildCountryCodes() {
        ArrayList<CountryCode> countryCodes = new ArrayList<>();
        // Four entries share "1" and two share "7"; findByDialCode returns the first kept one, US
        // or RU.
        countryCodes.add(new CountryCode("1", "US"));
        countryCodes.add(new CountryCode("1", "CA"));
        countryCodes.add(new CountryCode("1", "DO"));
        countryCodes.add(new CountryCode("1", "PR"));
        countryCodes.add(new CountryCode("7", "RU"));
        countryCodes.add(new CountryCode("7", "KZ"));
        countryCodes.add(new CountryCode("20", "EG"));
        countryCodes.add(new CountryCode("27", "ZA"));
        countryCodes.add(new CountryCode("30", "GR"));
        countryCodes.add(new CountryCode("31", "NL"));
        countryCodes.add(new CountryCode("32", "BE"));
        countryCodes.add(new CountryCode("33", "FR"));
        countryCodes.add(new CountryCode("34", "ES"));
        countryCodes.add(new CountryCode("36", "HU"));
        countryCodes.add(new CountryCode("39", "IT"));
        countryCodes.add(new CountryCode("40", "RO"));
        countryCodes.add(new CountryCode("41", "CH"));
        countryCodes.add(new CountryCode("43", "AT"));
        countryCodes.add(new CountryCode("44", "GB"));
        countryCodes.add(new CountryCode("45", "DK"));
        countryCodes.add(new CountryCode("46", "SE"));
        countryCodes.add(new CountryCode("47", "NO"));
        countryCodes.add(new CountryCode("48", "PL"));
        countryCodes.add(new CountryCode("49", "DE"));
        countryCodes.add(new CountryCode("51", "PE"));
        countryCodes.add(new CountryCode("52", "MX"));
        countryCodes.add(new CountryCode("53", "CU"));
        countryCodes.add(new CountryCode("54", "AR"));
        countryCodes.add(new CountryCode("55", "BR"));
        countryCodes.add(new CountryCode("56", "CL"));
        countryCodes.add(new CountryCode("57", "CO"));
        countryCodes.add(new CountryCode("58", "VE"));
        countryCodes.add(new CountryCode("60", "MY"));
        countryCodes.add(new CountryCode("61", "AU"));
        countryCodes.add(new CountryCode("62", "ID"));
        countryCodes.add(new CountryCode("63", "PH"));
        countryCodes.add(new CountryCode("64", "NZ"));
        countryCodes.add(new CountryCode("65", "SG"));
        countryCodes.add(new CountryCode("66", "TH"));
        countryCodes.add(new CountryCode("81", "JP"));
        countryCodes.add(new CountryCode("82", "KR"));
        countryCodes.add(new CountryCode("84", "VN"));
        countryCodes.add(new CountryCode("86", "CN"));
        countryCodes.add(new CountryCode("90", "TR"));
        countryCodes.add(new CountryCode("91", "IN"));
        countryCodes.add(new CountryCode("92", "PK"));
        countryCodes.add(new CountryCode("93", "AF"));
        countryCodes.add(new CountryCode("94", "LK"));
        countryCodes.add(new CountryCode("95", "MM"));
        countryCodes.add(new CountryCode("98", "IR"));
        countryCodes.add(new CountryCode("211", "SS"));
        countryCodes.add(new CountryCode("212", "MA"));
        countryCodes.add(new CountryCode("213", "DZ"));
        countryCodes.add(new CountryCode("216", "TN"));
        countryCodes.add(new CountryCode("218", "LY"));
        countryCodes.add(new CountryCode("220", "GM"));
        countryCodes.add(new CountryCode("221", "SN"));
        countryCodes.add(new CountryCode("222", "MR"));
        countryCodes.add(new CountryCode("223", "ML"));
        countryCodes.add(new CountryCode("224", "GN"));
        countryCodes.add(new CountryCode("225", "CI"));
        countryCodes.add(new CountryCode("226", "BF"));
        countryCodes.add(new CountryCode("227", "NE"));
        countryCodes.add(new CountryCode("228", "TG"));
        countryCodes.add(new CountryCode("229", "BJ"));
        countryCodes.add(new CountryCode("230", "MU"));
        countryCodes.add(new CountryCode("231", "LR"));
        countryCodes.add(new CountryCode("232", "SL"));
        countryCodes.add(new CountryCode("233", "GH"));
        countryCodes.add(new CountryCode("234", "NG"));
        countryCodes.add(new CountryCode("235", "TD"));
        countryCodes.add(new CountryCode("236", "CF"));
        countryCodes.add(new CountryCode("237", "CM"));
        countryCodes.add(new CountryCode("238", "CV"));
        countryCodes.add(new CountryCode("239", "ST"));
        countryCodes.add(new CountryCode("240", "GQ"));
        countryCodes.add(new CountryCode("241", "GA"));
        countryCodes.add(new CountryCode("242", "CG"));
        countryCodes.add(new CountryCode("243", "CD"));
        countryCodes.add(new CountryCode("244", "AO"));
        countryCodes.add(new CountryCode("245", "GW"));
        countryCodes.add(new CountryCode("246", "IO"));
        // "SH" appears here and again with "290", so two items can share this ISO code;
        // findByIsoCode("SH") returns this one while it is kept.
        countryCodes.add(new CountryCode("247", "SH"));
        countryCodes.add(new CountryCode("248", "SC"));
        countryCodes.add(new CountryCode("249", "SD"));
        countryCodes.add(new CountryCode("250", "RW"));
        countryCodes.add(new CountryCode("251", "ET"));
        countryCodes.add(new CountryCode("252", "SO"));
        countryCodes.add(new CountryCode("253", "DJ"));
        countryCodes.add(new CountryCode("254", "KE"));
        countryCodes.add(new CountryCode("255", "TZ"));
        countryCodes.add(new CountryCode("256", "UG"));
        countryCodes.add(new CountryCode("257", "BI"));
        countryCodes.add(new CountryCode("258", "MZ"));
        countryCodes.add(new CountryCode("260", "ZM"));
        countryCodes.add(new CountryCode("261", "MG"));
        countryCodes.add(new CountryCode("262", "RE"));
        countryCodes.add(new CountryCode("263", "ZW"));
        countryCodes.add(new CountryCode("264", "NA"));
        countryCodes.add(new CountryCode("265", "MW"));
        countryCodes.add(new CountryCode("266", "LS"));
        countryCodes.add(new CountryCode("267", "BW"));
        countryCodes.add(new CountryCode("268", "SZ"));
        countryCodes.add(new CountryCode("269", "KM"));
        // Second "SH" entry: findByDialCode("290") reaches it, but ISO lookup does not while the
        // "247" item exists.
        countryCodes.add(new CountryCode("290", "SH"));
        countryCodes.add(new CountryCode("291", "ER"));
        countryCodes.add(new CountryCode("297", "AW"));
        countryCodes.add(new CountryCode("298", "FO"));
        countryCodes.add(new CountryCode("299", "GL"));
        countryCodes.add(new CountryCode("350", "GI"));
        countryCodes.add(new CountryCode("351", "PT"));
        countryCodes.add(new CountryCode("352", "LU"));
        countryCodes.add(new CountryCode("353", "IE"));
        countryCodes.add(new CountryCode("354", "IS"));
        countryCodes.add(new CountryCode("355", "AL"));
        countryCodes.add(new CountryCode("356", "MT"));
        countryCodes.add(new CountryCode("357", "CY"));
        countryCodes.add(new CountryCode("358", "FI"));
        countryCodes.add(new CountryCode("359", "BG"));
        countryCodes.add(new CountryCode("370", "LT"));
        countryCodes.add(new CountryCode("371", "LV"));
        countryCodes.add(new CountryCode("372", "EE"));
        countryCodes.add(new CountryCode("373", "MD"));
        countryCodes.add(new CountryCode("374", "AM"));
        countryCodes.add(new CountryCode("375", "BY"));
        countryCodes.add(new CountryCode("376", "AD"));
        countryCodes.add(new CountryCode("377", "MC"));
        countryCodes.add(new CountryCode("378", "SM"));
        countryCodes.add(new CountryCode("380", "UA"));
        countryCodes.add(new CountryCode("381", "RS"));
        countryCodes.add(new CountryCode("382", "ME"));
        countryCodes.add(new CountryCode("385", "HR"));
        countryCodes.add(new CountryCode("386", "SI"));
        countryCodes.add(new CountryCode("387", "BA"));
        countryCodes.add(new CountryCode("389", "MK"));
        countryCodes.add(new CountryCode("420", "CZ"));
        countryCodes.add(new CountryCode("421", "SK"));
        countryCodes.add(new CountryCode("423", "LI"));
        countryCodes.add(new CountryCode("500", "FK"));
        countryCodes.add(new CountryCode("501", "BZ"));
        countryCodes.add(new CountryCode("502", "GT"));
        countryCodes.add(new CountryCode("503", "SV"));
        countryCodes.add(new CountryCode("504", "HN"));
        countryCodes.add(new CountryCode("505", "NI"));
        countryCodes.add(new CountryCode("506", "CR"));
        countryCodes.add(new CountryCode("507", "PA"));
        countryCodes.add(new CountryCode("508", "PM"));
        countryCodes.add(new CountryCode("509", "HT"));
        countryCodes.add(new CountryCode("590", "GP"));
        countryCodes.add(new CountryCode("591", "BO"));
        countryCodes.add(new CountryCode("592", "GY"));
        countryCodes.add(new CountryCode("593", "EC"));
        countryCodes.add(new CountryCode("594", "GF"));
        countryCodes.add(new CountryCode("595", "PY"));
        countryCodes.add(new CountryCode("596", "MQ"));
        countryCodes.add(new CountryCode("597", "SR"));
        countryCodes.add(new CountryCode("598", "UY"));
        // CW and BQ share "599"; a dial lookup returns CW when it was kept.
        countryCodes.add(new CountryCode("599", "CW"));
        countryCodes.add(new CountryCode("599", "BQ"));
        countryCodes.add(new CountryCode("670", "TL"));
        countryCodes.add(new CountryCode("672", "NF"));
        countryCodes.add(new CountryCode("673", "BN"));
        countryCodes.add(new CountryCode("674", "NR"));
        countryCodes.add(new CountryCode("675", "PG"));
        countryCodes.add(new CountryCode("676", "TO"));
        countryCodes.add(new CountryCode("677", "SB"));
        countryCodes.add(new CountryCode("678", "VU"));
        countryCodes.add(new CountryCode("679", "FJ"));
        countryCodes.add(new CountryCode("680", "PW"));
        countryCodes.add(new CountryCode("681", "WF"));
        countryCodes.add(new CountryCode("682", "CK"));
        countryCodes.add(new CountryCode("683", "NU"));
        countryCodes.add(new CountryCode("685", "WS"));
        countryCodes.add(new CountryCode("686", "KI"));
        countryCodes.add(new CountryCode("687", "NC"));
        countryCodes.add(new CountryCode("688", "TV"));
        countryCodes.add(new CountryCode("689", "PF"));
        countryCodes.add(new CountryCode("690", "TK"));
        countryCodes.add(new CountryCode("691", "FM"));
        countryCodes.add(new CountryCode("692", "MH"));
        countryCodes.add(new CountryCode("850", "KP"));
        countryCodes.add(new CountryCode("852", "HK"));
        countryCodes.add(new CountryCode("853", "MO"));
        countryCodes.add(new CountryCode("855", "KH"));
        countryCodes.add(new CountryCode("856", "LA"));
        countryCodes.add(new CountryCode("880", "BD"));
        countryCodes.add(new CountryCode("886", "TW"));
        countryCodes.add(new CountryCode("960", "MV"));
        countryCodes.add(new CountryCode("961", "LB"));
        countryCodes.add(new CountryCode("962", "JO"));
        countryCodes.add(new CountryCode("963", "SY"));
        countryCodes.add(new CountryCode("964", "IQ"));
        countryCodes.add(new CountryCode("965", "KW"));
        countryCodes.add(new CountryCode("966", "SA"));
        countryCodes.add(new CountryCode("967", "YE"));
        countryCodes.add(new CountryCode("968", "OM"));
        countryCodes.add(new CountryCode("970", "PS"));
        countryCodes.add(new CountryCode("971", "AE"));
        countryCodes.add(new CountryCode("972", "IL"));
        countryCodes.add(new CountryCode("973", "BH"));
        countryCodes.add(new CountryCode("974", "QA"));
        countryCodes.add(new CountryCode("975", "BT"));
        countryCodes.add(new CountryCode("976", "MN"));
        countryCodes.add(new CountryCode("977", "NP"));
        countryCodes.add(new CountryCode("992", "TJ"));
        countryCodes.add(new CountryCode("993", "TM"));
        countryCodes.add(new CountryCode("994", "AZ"));
        countryCodes.add(new CountryCode("995", "GE"));
        countryCodes.add(new CountryCode("998", "UZ"));
        // Four-digit codes are whole strings, so "1242" matches only BS and never the "1" entries,
        // and "1" never matches here.
        countryCodes.add(new CountryCode("1242", "BS"));
        countryCodes.add(new CountryCode("1246", "BB"));
        countryCodes.add(new CountryCode("1264", "AI"));
        countryCodes.add(new CountryCode("1268", "AG"));
        countryCodes.add(new CountryCode("1284", "VG"));
        countryCodes.add(new CountryCode("1340", "VI"));
        countryCodes.add(new CountryCode("1345", "KY"));
        countryCodes.add(new CountryCode("1441", "BM"));
        countryCodes.add(new CountryCode("1473", "GD"));
        countryCodes.add(new CountryCode("1649", "TC"));
        countryCodes.add(new CountryCode("1664", "MS"));
        countryCodes.add(new CountryCode("1670", "MP"));
        countryCodes.add(new CountryCode("1671", "GU"));
        countryCodes.add(new CountryCode("1684", "AS"));
        countryCodes.add(new CountryCode("1721", "SX"));
        countryCodes.add(new CountryCode("1758", "LC"));
        countryCodes.add(new CountryCode("1767", "DM"));
        countryCodes.add(new CountryCode("1784", "VC"));
        countryCodes.add(new CountryCode("1868", "TT"));
        countryCodes.add(new CountryCode("1869", "KN"));
        countryCodes.add(new CountryCode("1876", "JM"));
        return countryCodes;
    }

    /**
     * Pre-API-24 path: reads the single locale field; any null result is caught by the caller's
     * check.
     */
    private static Locale getLocale(Configuration conf) {
        return conf.locale;
    }

    /**
     * Reached only when SDK_INT is at least N; the annotation marks the method as API 24 code so
     * the lint check on getLocales passes.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleApi24(Configuration conf) {
        return conf.getLocales().get(0);
    }
}
