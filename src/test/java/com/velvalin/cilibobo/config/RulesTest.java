/*
 * Checks the plain rules the screens depend on. Configuration comes from the app's properties,
 * with fallbacks for a missing file, key or Properties. DTO has a read-only flag and empty-value
 * removal. The application's global data is capped, and durations have a fixed format.
 */
package com.velvalin.cilibobo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velvalin.cilibobo.AppTestBase;
import com.velvalin.cilibobo.data.DTO;
import com.velvalin.cilibobo.tool.MApplication;
import com.velvalin.cilibobo.tool.ToolDate;
import com.velvalin.cilibobo.tool.ToolProperty;

import java.util.Properties;

import org.junit.Test;

/** The rules the jobs rest on: configuration with its defaults, DTO, the global data's cap, durations. */
public class RulesTest extends AppTestBase {

    @Test
    public void configReadsAppPropertiesAndFallsBackToDefaults() {
        assertEquals("cilibobo", SysEnv.getAppCurName());
        assertEquals("cilibobo-android", SysEnv.getAppCode());
        // Two different server roots are configured: a general remote address, and an app address
        // on which the player builds file links.
        assertEquals("http://203.0.113.1/", SysEnv.getRemoteUrl());
        assertEquals("http://203.0.113.10/", UrlManager.appRemoteUrl);
        assertEquals("1.0", SysEnv.APP_VERSION);
        assertEquals(1, SysEnv.getAppCurVersionNum());
        assertTrue(SysEnv.getRunTimes() >= 1);

        assertNull(ToolProperty.getPropertiesFile("missing.properties"));
        // A missing file, a missing key and a null Properties all give the supplied default, not
        // null or an exception.
        assertEquals("fallback", ToolProperty.getPropertyValue("missing.properties", "appCurName", "fallback"));
        assertEquals("fallback", ToolProperty.getPropertyValue(SysEnv.getAppProperties(), "absent", "fallback"));
        assertEquals("fallback", ToolProperty.getPropertyValue((Properties) null, "appCurName", "fallback"));
    }

    @Test
    public void dtoRefusesWritesWhenReadOnlyAndDropsEmptyValues() {
        DTO<String, Object> dto = new DTO<String, Object>();
        dto.put("none", null);
        dto.put("empty", "");
        dto.put("text", "null");
        dto.put("zero", 0);
        dto.removeEmptyValueItem();
        // Null and "" are dropped while the text "null" and the number 0 stay, so four entries
        // become two.
        assertEquals(2, dto.size());
        assertTrue(dto.containsKey("text") && dto.containsKey("zero"));

        dto.setReadonly(true);
        try {
            dto.put("text", "changed");
            fail("a read-only DTO took a value");
        } catch (RuntimeException expected) {
            // The refused put leaves the earlier value in place.
            assertEquals("null", dto.get("text"));
        }
    }

    @Test
    public void globalDataHoldsAtMostSixKeys() {
        for (int i = 0; i < 6; i++) {
            MApplication.assignData("key" + i, i);
        }
        try {
            // With six keys held, even reassigning an existing key is refused, and the held value
            // stays 0.
            MApplication.assignData("key0", "again");
            fail("a seventh assignment was taken");
        } catch (RuntimeException expected) {
            assertEquals(0, MApplication.gainData("key0"));
        } finally {
            for (int i = 0; i < 6; i++) {
                MApplication.removeData("key" + i);
            }
        }
        assertNull(MApplication.gainData("key0"));
        // Once the six keys are removed there is room again. key0 is removed at once so that the
        // static data is empty for later tests.
        MApplication.assignData("key0", "room again");
        MApplication.removeData("key0");
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        assertEquals("00:00", ToolDate.getDuration(0));
        assertEquals("02:05", ToolDate.getDuration(125));
        // 3725 s is 1 h 2 min 5 s. Under an hour only minutes and seconds show, and 90000 s gives
        // 25 hours because hours are not wrapped at 24.
        assertEquals("01:02:05", ToolDate.getDuration(3725));
        assertEquals("25:00:00", ToolDate.getDuration(90000));
    }
}
