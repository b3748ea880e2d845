/*
 * Checks MD5U's hex digests and its parameter signatures, which sort a JSON object's keys and hash
 * the pairs. Also checks simpleSign, which adds a timestamp and a sign to a request body using the
 * device UUID from NetU.
 */
package com.velvibex.baselib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MD5UTest {

    @Test
    public void md5AndSortedSigns() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5U.encrypt("abc"));
        // An empty input gives an empty string rather than a digest.
        assertEquals("", MD5U.encrypt(""));

        JsonObject params = new JsonObject();
        params.addProperty("b", "2");
        params.addProperty("a", "1");
        // 按 key 排序拼接 key+value，前后缀包住
        assertEquals(MD5U.encrypt("pa1b2s"), MD5U.sortJOParamsAndMD5Sign(params, "p", "s"));
        // With a null prefix and suffix, & between pairs and = inside them, the signed text is
        // a=1&b=2.
        assertEquals(MD5U.encrypt("a=1&b=2"), MD5U.sortJOParamsAndMD5SignHaveSeparator(params, null, null, "&", "="));
        // An object with no keys signs to an empty string, even with a prefix and a suffix.
        assertEquals("", MD5U.sortJOParamsAndMD5Sign(new JsonObject(), "p", "s"));
    }

    @Test
    public void simpleSignAddsTimestampAndDeviceSign() {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject body = new JsonObject();
        body.addProperty("jwt", "j");

        MD5U.simpleSign(body, Map.of("uid", "7"), app);

        long ts = body.get("timestamp").getAsLong();
        // The sign covers device_num, timestamp and the extra uid, sorted by key and joined as
        // key=value with &. The jwt already in the body is left out of it and left unchanged.
        String expected = MD5U.encrypt("device_num=" + NetU.getAppUUID(app) + "&timestamp=" + ts + "&uid=7");
        assertEquals(expected, body.get("sign").getAsString());
        assertEquals("j", body.get("jwt").getAsString());
    }
}
