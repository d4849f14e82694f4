package cn.sylato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void countryIndexMatchesTheCodesTheAppStores() {
        // The app stores China as "2D", Nigeria as "9C" and the United States as "E2".
        assertEquals(0x2D, StringUtils.getCurrentLocaltionISOCountryCodeNumber("cn"));
        assertEquals(0x9C, StringUtils.getCurrentLocaltionISOCountryCodeNumber("NG"));
        assertEquals("US", StringUtils.getCurrentLocaltionISOCountryCodeString(0xE2));
        assertEquals(-1, StringUtils.getCurrentLocaltionISOCountryCodeNumber("ZZ"));
    }

    @Test
    public void digitalMeansDigitsOnly() {
        assertTrue(StringUtils.isDigital("13800138000"));
        assertFalse(StringUtils.isDigital("a@b.c"));
        assertFalse(StringUtils.isDigital(""));
    }

    @Test
    public void byteFieldEndsAtTheFirstZero() {
        assertEquals("ssid", StringUtils.getStringFromByte(new byte[]{'s', 's', 'i', 'd', 0, 'x'}));
    }

    @Test
    public void firstCommaMayBeFullWidth() {
        assertEquals(2, StringUtils.findFirstCommaIndex("ab，c,d"));
        assertEquals(-1, StringUtils.findFirstCommaIndex("abc"));
    }

    @Test
    public void languageIsToldByScript() {
        assertEquals("ja", StringUtils.detectLanguageByCharRange("こんにちは"));
        assertEquals("zh", StringUtils.detectLanguageByCharRange("设备离线"));
        assertEquals("en", StringUtils.detectLanguageByCharRange("offline"));
    }

    @Test
    public void timeOfDayIsTwoDigitsEach() {
        assertEquals("07:05", FormatUtils.formatTime(7, 5));
    }

    @Test
    public void distanceSwitchesToKilometresAtOneThousandMetres() {
        assertEquals("850m", FormatUtils.formatMetersToDistance(850.4));
        assertEquals("1.2km", FormatUtils.formatMetersToDistance(1234));
    }

    @Test
    public void twelveHourCameraShowsMidnightAsTwelve() {
        // Model 1 keeps a 12-hour clock; five past midnight, no daylight saving.
        assertEquals("12:05 AM", DateUtil.formatToDeviceTimeZoneTime(5 * 60 * 1000L, 0, 1, false));
    }
}
