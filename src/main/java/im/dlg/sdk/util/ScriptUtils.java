/*
 * Tests whether every char of a string lies in the Basic Latin or Cyrillic Unicode block, and
 * transliterates between the two scripts. The transliteration scheme uses digraphs such as CH, SH,
 * SHH, EH, IH and J-prefixed vowels and signs. cyrillicToLatin spells each letter through
 * cyrillicCharToLatin and lowercases the spelling when the source letter was lowercase.
 * latinToCyrillic reads spellings back left to right, matching case-insensitively, and gives each
 * output letter the case of the first char of its sequence. Latin sequences outside the scheme are
 * logged through Logger2 and copied through.
 */
package im.dlg.sdk.util;

import im.dlg.runtime.Logger2;

public class ScriptUtils {
    public static boolean isLatin(String ch) {
        // Basic Latin is U+0000 to U+007F, so digits, spaces and ASCII punctuation also count as
        // Latin.
        return isInBlock(ch, Character.UnicodeBlock.BASIC_LATIN);
    }

    public static boolean isCyrillic(String ch) {
        // A Cyrillic word containing a space or digit returns false, since those chars are in
        // Basic Latin.
        return isInBlock(ch, Character.UnicodeBlock.CYRILLIC);
    }

    /**
     * Checks each UTF-16 char on its own and stops at the first one outside the block. An empty
     * string returns true. A char above the BMP fails, because its surrogate halves fall in
     * surrogate blocks.
     */
    private static boolean isInBlock(String ch, Character.UnicodeBlock block) {
        for(int i = 0; i < ch.length(); ++i) {
            if (!Character.UnicodeBlock.of(ch.charAt(i)).equals(block)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each spelling that cyrillicCharToLatin emits has a branch in latinToCyrillic that maps it
     * back to the same letter.
     */
    public static class Transliterator {
        /**
         * Every iteration appends exactly one char and consumes one to three input chars, so the
         * result is never longer than the input. ch must not be null.
         */
        public static String latinToCyrillic(String ch) {
            StringBuilder sb = new StringBuilder(ch.length());

            for(int pos = 0; pos < ch.length(); ++pos) {
                char current = ch.charAt(pos);
                // Matching uses the uppercase form, and applyCase lowers the appended letter when
                // the first char was lowercase. The look-ahead also uppercases, so "sH" gives a
                // lowercase SHA.
                boolean lowerCase = Character.isLowerCase(current);
                char key = Character.toUpperCase(current);
                switch(key) {
                    // For A, B, D, F, G, L, M, N, O, P, R, T, U, V and Y, both branches append the
                    // same letter, so a following H is just swallowed. For example, "ah" and "a"
                    // both give lowercase A.
                    case 'A':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0410', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0410', lowerCase));
                        }
                        break;
                    case 'B':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0411', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0411', lowerCase));
                        }
                        break;
                    // C gives TSE and CH gives CHE; here the H changes the result instead of being
                    // swallowed.
                    case 'C':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0427', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0426', lowerCase));
                        }
                        break;
                    case 'D':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0414', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0414', lowerCase));
                        }
                        break;
                    // E alone gives IE, while EH gives U+042D, the letter cyrillicCharToLatin
                    // spells as "EH".
                    case 'E':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u042d', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0415', lowerCase));
                        }
                        break;
                    case 'F':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0424', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0424', lowerCase));
                        }
                        break;
                    case 'G':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0413', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0413', lowerCase));
                        }
                        break;
                    // A lone H gives KHA. For HH, the branch logs an error, appends a Latin H and
                    // skips the second H; the pass after the loop then turns that H into KHA.
                    case 'H':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            Logger2.error("StringUtil", "Illegal transliterated symbol '" + key + "' at position " + pos);
                            sb.append(applyCase(key, lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0425', lowerCase));
                        }
                        break;
                    case 'I':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u042b', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0418', lowerCase));
                        }
                        break;
                    // The result takes the case of the J, not of the second letter, so "Ja" gives
                    // an uppercase YA.
                    case 'J':
                        // a trailing J has no second letter and stands for ZHE
                        if (pos + 1 == ch.length()) {
                            sb.append(applyCase('\u0416', lowerCase));
                            break;
                        }

                        // Consumes the second letter here; the for loop's increment then moves
                        // past it.
                        ++pos;
                        char nextChar = ch.charAt(pos);
                        char nextKey = Character.toUpperCase(nextChar);
                        switch(nextKey) {
                            case 'A':
                                sb.append(applyCase('\u042f', lowerCase));
                                break;
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                            case 'G':
                            case 'I':
                            case 'J':
                            case 'K':
                            case 'L':
                            case 'M':
                            case 'N':
                            case 'P':
                            case 'Q':
                            case 'R':
                            case 'S':
                            case 'T':
                            case 'V':
                            case 'W':
                            case 'X':
                            case 'Y':
                            // Every second letter except A, H, O and U lands here, including E and
                            // non-letters. The branch logs a warning, drops the J and appends that
                            // letter in the J's case, so "jx" gives "x".
                            default:
                                Logger2.warn("StringUtil", "Illegal transliterated symbol '" + nextKey + "' at position " + pos);
                                sb.append(applyCase(nextKey, lowerCase));
                                break;
                            // JH gives the soft sign, and JHH gives the hard sign, consuming all
                            // three chars.
                            case 'H':
                                if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                                    sb.append(applyCase('\u042a', lowerCase));
                                    ++pos;
                                } else {
                                    sb.append(applyCase('\u042c', lowerCase));
                                }
                                break;
                            // JO, JU and JA give the iotated vowels that cyrillicCharToLatin
                            // spells the same way.
                            case 'O':
                                sb.append(applyCase('\u0401', lowerCase));
                                break;
                            case 'U':
                                sb.append(applyCase('\u042e', lowerCase));
                        }
                        break;
                    // KH gives KHA, the same letter as a lone H, which matches
                    // cyrillicCharToLatin's "KH".
                    case 'K':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0425', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041a', lowerCase));
                        }
                        break;
                    case 'L':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u041b', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041b', lowerCase));
                        }
                        break;
                    case 'M':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u041c', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041c', lowerCase));
                        }
                        break;
                    case 'N':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u041d', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041d', lowerCase));
                        }
                        break;
                    case 'O':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u041e', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041e', lowerCase));
                        }
                        break;
                    case 'P':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u041f', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u041f', lowerCase));
                        }
                        break;
                    case 'R':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0420', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0420', lowerCase));
                        }
                        break;
                    // There are three outcomes: S, SH and SHH. In a trace of "shh", both
                    // look-aheads match and pos goes 0 to 1 to 2. The loop step makes it 3, and
                    // one lowercase SHCHA is appended.
                    case 'S':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            if (pos + 2 < ch.length() && Character.toUpperCase(ch.charAt(pos + 2)) == 'H') {
                                sb.append(applyCase('\u0429', lowerCase));
                                ++pos;
                            } else {
                                sb.append(applyCase('\u0428', lowerCase));
                            }
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0421', lowerCase));
                        }
                        break;
                    case 'T':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0422', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0422', lowerCase));
                        }
                        break;
                    case 'U':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0423', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0423', lowerCase));
                        }
                        break;
                    case 'V':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0412', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0412', lowerCase));
                        }
                        break;
                    case 'W':
                    case 'X':
                    // Also reached by Q, digits, punctuation and any non-Latin char, which are
                    // copied with their case restored. Only W and X go on to swallow a following
                    // H, logging an error, so "wh" gives just "w".
                    default:
                        if ((key == 'W' || key == 'X') && pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            Logger2.error("StringUtil", "Illegal transliterated symbol '" + key + "' at position " + pos);
                            sb.append(applyCase(key, lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase(key, lowerCase));
                        }
                        break;
                    case 'Y':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0419', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0419', lowerCase));
                        }
                        break;
                    // ZH gives ZHE, the same letter a trailing J gives, and a lone Z gives ZE.
                    case 'Z':
                        if (pos + 1 < ch.length() && Character.toUpperCase(ch.charAt(pos + 1)) == 'H') {
                            sb.append(applyCase('\u0416', lowerCase));
                            ++pos;
                        } else {
                            sb.append(applyCase('\u0417', lowerCase));
                        }
                }
            }

            // any Latin h/H left over becomes Cyrillic KHA
            for(int i = 0; i < sb.length(); ++i) {
                // Since the HH branch is the only one that appends a Latin H, "hh" ends here as a
                // single lowercase KHA.
                if (sb.charAt(i) == 'h') {
                    sb.replace(i, i + 1, "\u0445");
                } else if (sb.charAt(i) == 'H') {
                    sb.replace(i, i + 1, "\u0425");
                }
            }

            return sb.toString();
        }

        /**
         * Expects an uppercase char. Lowercase Cyrillic letters reach the default and come back
         * unchanged, which is why cyrillicToLatin uppercases first.
         */
        public static String cyrillicCharToLatin(char ch) {
            switch(ch) {
                case '\u0410':
                    return "A";
                case '\u0411':
                    return "B";
                case '\u0412':
                    return "V";
                case '\u0413':
                    return "G";
                case '\u0414':
                    return "D";
                case '\u0415':
                    return "E";
                case '\u0416':
                    return "ZH";
                case '\u0417':
                    return "Z";
                case '\u0418':
                    return "I";
                case '\u0419':
                    return "Y";
                case '\u041a':
                    return "K";
                case '\u041b':
                    return "L";
                case '\u041c':
                    return "M";
                case '\u041d':
                    return "N";
                case '\u041e':
                    return "O";
                case '\u041f':
                    return "P";
                case '\u0420':
                    return "R";
                case '\u0421':
                    return "S";
                case '\u0422':
                    return "T";
                case '\u0423':
                    return "U";
                case '\u0424':
                    return "F";
                case '\u0425':
                    return "KH";
                case '\u0426':
                    return "C";
                case '\u0427':
                    return "CH";
                case '\u0428':
                    return "SH";
                case '\u0429':
                    return "SHH";
                case '\u042a':
                    return "JHH";
                case '\u042b':
                    return "IH";
                case '\u042c':
                    return "JH";
                case '\u042d':
                    return "EH";
                case '\u042e':
                    return "JU";
                case '\u042f':
                    return "JA";
                case '\u0401':
                    return "JO";
                default:
                    // Any unlisted char, including Latin letters and digits, is returned as a
                    // one-char string of itself.
                    return String.valueOf(ch);
            }
        }

        public static String cyrillicToLatin(String ch) {
            // The capacity is only a starting size. Three-letter spellings such as SHH can make
            // the result more than twice the input's length.
            StringBuilder sb = new StringBuilder(ch.length() * 2);

            for (char aChar : ch.toCharArray()) {
                char charToUpper = Character.toUpperCase(aChar);
                String latinEq = cyrillicCharToLatin(charToUpper);
                // A char counts as lowercase only if toUpperCase changes it, and then the whole
                // spelling is lowercased. For example, lowercase ZHE gives "zh", which
                // latinToCyrillic turns back into lowercase ZHE.
                if (aChar != charToUpper) {
                    latinEq = latinEq.toLowerCase();
                }

                sb.append(latinEq);
            }

            return sb.toString();
        }

        private static char applyCase(char ch, boolean toLowerCase) {
            // It only lowers and never raises. Callers pass uppercase letters, so the result stays
            // uppercase unless the source char was lowercase.
            return toLowerCase ? Character.toLowerCase(ch) : ch;
        }
    }
}
