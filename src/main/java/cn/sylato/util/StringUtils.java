package cn.sylato.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * String checks and conversions, and the table that maps ISO country codes to the numeric
 * country index the app stores (as hex) under "COUNTRYCODE": China is 0x2D, Nigeria 0x9C,
 * the United States 0xE2. Index 0 is no country: country_code_list and country_name_list hold
 * country n at n - 1, as the callers read them.
 */
public class StringUtils {

    private static final List<String> ISO_COUNTRIES = Arrays.asList(
            null, "AD", "AE", "AF", "AG", "AI", "AL", "AM", "AO", "AR", "AS", "AT", "AU", "AW", "AX", "AZ",
            "BA", "BB", "BD", "BE", "BF", "BG", "BH", "BI", "BJ", "BM", "BN", "BO", "BR", "BS", "BT", "BV",
            "BW", "BY", "BZ", "CA", "CC", "CD", "CF", "CG", "CH", "CI", "CK", "CL", "CM", "CN", "CO", "CR",
            "CU", "CV", "CX", "CY", "CZ", "DE", "DJ", "DK", "DM", "DO", "DZ", "EC", "EE", "EG", "EH", "ER",
            "ES", "ET", "FI", "FJ", "FK", "FM", "FO", "FR", "GA", "GB", "GD", "GE", "GF", "GH", "GI", "GL",
            "GM", "GN", "GP", "GQ", "GR", "GS", "GT", "GU", "GW", "GY", "HK", "HM", "HN", "HR", "HT", "HU",
            "ID", "IE", "IL", "IN", "IO", "IQ", "IR", "IS", "IT", "JE", "JM", "JO", "JP", "KE", "KG", "KH",
            "KI", "KM", "KN", "KP", "KR", "KW", "KY", "KZ", "LA", "LB", "LC", "LI", "LK", "LR", "LS", "LT",
            "LU", "LV", "LY", "MA", "MC", "MD", "MG", "MH", "MK", "ML", "MM", "MN", "MO", "MP", "MQ", "MR",
            "MS", "MT", "MU", "MV", "MW", "MX", "MY", "MZ", "NA", "NC", "NE", "NF", "NG", "NI", "NL", "NO",
            "NP", "NR", "NU", "NZ", "OM", "PA", "PE", "PF", "PG", "PH", "PK", "PL", "PM", "PN", "PR", "PS",
            "PT", "PW", "PY", "QA", "RE", "RO", "RS", "RU", "RW", "SA", "SB", "SC", "SD", "SE", "SG", "SH",
            "SI", "SJ", "SK", "SL", "SM", "SN", "SO", "SR", "SS", "ST", "SV", "SX", "SY", "SZ", "TC", "TD",
            "TF", "TG", "TH", "TJ", "TK", "TL", "TM", "TN", "TO", "TP", "TR", "TT", "TV", "TW", "TZ", "UA",
            "UG", "UM", "US", "UY", "UZ", "VA", "VC", "VE", "VG", "VI", "VN", "VU", "WF", "WS", "YE", "YT",
            "ZA", "ZM", "ZW");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null || a.length() != b.length()) return false;
        return a.toString().equals(b.toString());
    }

    /** True for a non-empty string of ASCII digits only. */
    public static boolean isDigital(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /** True for a whole number, with an optional leading minus sign. */
    public static boolean isNumber(String str) {
        return str != null && str.matches("-?[0-9]+");
    }

    /** The text of a zero-padded byte field: up to the first 0 byte, trimmed. */
    public static String getStringFromByte(byte[] bytes) {
        if (bytes == null) return "";
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) len++;
        return new String(bytes, 0, len, StandardCharsets.UTF_8).trim();
    }

    /** Lower-case hex of the first len bytes. */
    public static String getHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len && i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /** Removes carriage returns, line feeds and tabs. */
    public static String replaceNewLine(String str) {
        if (str == null) return null;
        return str.replaceAll("[\\r\\n\\t]", "");
    }

    public static String replaceStr(String str, String target, String replacement) {
        if (str == null) return null;
        return str.replace(target, replacement);
    }

    /** Index of the first comma, ASCII or full-width; -1 when there is none. */
    public static int findFirstCommaIndex(String str) {
        if (str == null) return -1;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ',' || c == '，') return i;
        }
        return -1;
    }

    /** The country index of an ISO 3166 alpha-2 code (any case); -1 when the code is unknown. */
    public static int getCurrentLocaltionISOCountryCodeNumber(String isoCode) {
        if (isoCode == null) return -1;
        return ISO_COUNTRIES.indexOf(isoCode.trim().toUpperCase(java.util.Locale.US));
    }

    /** The ISO 3166 alpha-2 code of a country index; "" when the index is out of range. */
    public static String getCurrentLocaltionISOCountryCodeString(int index) {
        if (index < 0 || index >= ISO_COUNTRIES.size()) return "";
        return ISO_COUNTRIES.get(index);
    }

    /**
     * The language a text is written in, told from its characters: "ja" for kana, "ko" for Hangul,
     * "zh" for Han characters, else "en".
     */
    public static String detectLanguageByCharRange(String text) {
        if (text == null) return "en";
        boolean han = false;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return "ja";
            }
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO
                    || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO) {
                return "ko";
            }
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                han = true;
            }
        }
        return han ? "zh" : "en";
    }
}
