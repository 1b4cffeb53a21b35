/*
 * Checks how ConfigureUtils builds request addresses with the key, the token and extra parameters.
 * It also checks how it finds values, colours and numbers by slash-separated path with defaults,
 * and that a broken partner configuration is reported while the loaded one is kept. It ends with
 * ValidateHelper's rule for server answers.
 */
package com.zenbefen.android.factory.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenbefen.android.factory.TestServer;
import com.zenbefen.android.factory.variable.Variable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigureUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Variable's fields are process-wide statics, so a key, token or partner id set here would
     * leak into the next test's addresses.
     */
    @After
    public void tearDown() {
        Variable.MODULE_API_KEY = null;
        Variable.SETTING_USER_TOKEN = "";
        Variable.MULTI_APP_ID = null;
    }

    @Test
    public void urlsCarryTheKeyTheTokenAndTheParams() {
        Map<String, String> api = ConfigureUtils.toMap("{\"list\":\"http://a.example/l\",\"user\":{\"about\":\"http://a.example/u?x=1\"}}");
        // With no module key and no token, only the origin app's key is added, after "?" because
        // the address has no query.
        assertEquals("http://a.example/l?appkey=zb-origin-key", ConfigureUtils.getUrl(api, "list"));

        Variable.MODULE_API_KEY = "mod";
        Variable.SETTING_USER_TOKEN = "t k";
        // "user/about" walks into the nested object. Because the address already has "?x=1", the
        // extras follow with "&". The module key "mod" replaces the app's key, and the space and
        // "&" become "%20" and "%26".
        assertEquals("http://a.example/u?x=1&appkey=mod&access_token=t%20k&q=a%26b",
                ConfigureUtils.getUrl(api, "user/about", Collections.singletonMap("q", "a&b")));
    }

    @Test
    public void valuesAreFoundByPathWithDefaults() {
        Map<String, String> module = ConfigureUtils.toMap("{\"attrs\":{\"a\":{\"b\":\"#ff0000\"},\"empty\":\"\"},\"n\":\"12\"}");
        assertEquals("#ff0000", ConfigureUtils.getMultiValue(module, "attrs/a/b", "d"));
        // An empty value, a path below a plain string and a null map each give the default.
        assertEquals("d", ConfigureUtils.getMultiValue(module, "attrs/empty", "d"));
        assertEquals("d", ConfigureUtils.getMultiValue(module, "attrs/a/b/c", "d"));
        assertEquals("d", ConfigureUtils.getMultiValue(null, "attrs", "d"));
        // "#ff0000" with full alpha added is 0xffff0000.
        assertEquals(0xffff0000, ConfigureUtils.getMultiColor(module, "attrs/a/b", "#000000"));
        // "12" is not colour text and gives -1, not the default's colour.
        assertEquals(-1, ConfigureUtils.getMultiColor(module, "n", "#000000"));
        assertEquals(12, ConfigureUtils.getMultiNum(module, "n", 3));
        // "attrs" holds an object, not a number, so the default 3 comes back.
        assertEquals(3, ConfigureUtils.getMultiNum(module, "attrs", 3));
        assertTrue(ConfigureUtils.toMap("not json").isEmpty());
    }

    @Test
    public void aBrokenConfigurationIsReportedAndTheLoadedOneKept() throws Exception {
        final String[] result = new String[1];
        Map<String, String> before = ConfigureUtils.config_map;
        // loadPartnerConfig writes "not json" for uuid "broken" and already runs init once.
        TestServer.loadPartnerConfig(app, "broken", "not json");
        ConfigureUtils.init(app, str -> result[0] = str);
        assertFalse(result[0].isEmpty());
        assertEquals(before, ConfigureUtils.config_map);
        // The name still comes from the configuration loaded before.
        assertEquals("Zenbefen", ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "app_name", ""));

        // With no partner id the origin configuration is read, and success is reported as "".
        Variable.MULTI_APP_ID = null;
        ConfigureUtils.init(app, str -> result[0] = str);
        assertEquals("", result[0]);
    }

    @Test
    public void answersAreValidUnlessNotJsonOrAnError() {
        // An array is valid without being looked into, and ErrorCode "0" is not an error.
        assertTrue(ValidateHelper.isValidData(app, "[]"));
        assertTrue(ValidateHelper.isValidData(app, "{\"ErrorCode\":\"0\"}"));
        // A non-zero ErrorCode is invalid and shows its ErrorText "no" as a toast. "<html>" fails
        // as JSON, and empty text is rejected before parsing.
        assertFalse(ValidateHelper.isValidData(app, "{\"ErrorCode\":\"5\",\"ErrorText\":\"no\"}"));
        assertFalse(ValidateHelper.isValidData(app, "<html>"));
        assertFalse(ValidateHelper.isValidData(app, ""));
    }
}
