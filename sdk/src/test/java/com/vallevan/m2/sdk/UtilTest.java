/*
 * Checks that JsonUtil keeps value types and nesting and survives a round trip. It checks that
 * SignUtil's digest ignores order and nulls, and the shape of the timestamp and the nonce. It also
 * checks that create_url puts data_sign, timestamp, nonce and signature into its query.
 */
package com.vallevan.m2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.util.JsonUtil;
import com.vallevan.m2.sdk.util.SignUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UtilTest {

    @Test
    public void json_keeps_nested_objects_lists_and_types() {
        String json = "{\"a\":\"x\",\"n\":7,\"o\":{\"b\":\"y\"},\"l\":[{\"api_id\":\"s@c\"},\"z\"]}";
        assertTrue(JsonUtil.is_json(json));
        Map<String, Object> map = JsonUtil.to_map(json);
        assertEquals("x", map.get("a"));
        // Jackson maps a number that fits an int to Integer, so 7 equals the boxed 7. A number
        // past the int range would come back as Long.
        assertEquals(7, map.get("n"));
        assertEquals("y", ((Map) map.get("o")).get("b"));
        List list = (List) map.get("l");
        assertEquals("s@c", ((Map) list.get(0)).get("api_id"));
        assertEquals("z", list.get(1));
        // Writing the map out and parsing it again gives an equal map, nested parts included.
        assertEquals(map, JsonUtil.to_map(JsonUtil.to_json(map)));

        // An array is valid JSON but not an object, so is_json rejects it.
        assertFalse(JsonUtil.is_json("[1,2]"));
        assertFalse(JsonUtil.is_json("plain text"));
        assertNull(JsonUtil.to_map("plain text"));
    }

    @Test
    public void signature_sorts_values_and_leaves_out_nulls() throws Exception {
        // SHA-1 of "abc"
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SignUtil.getSignature("abc"));
        // Dropping null and sorting "b", "c", "a" gives "abc", the same text as the first call.
        assertEquals(SignUtil.getSignature("abc"), SignUtil.getSignature("b", null, "c", "a"));
        // Both calls sort to "a1kt".
        assertEquals(SignUtil.getSignature("k", "a1", "t"), SignUtil.getSignature("t", "k", "a1"));
        assertNotEquals(SignUtil.getSignature("a", "b"), SignUtil.getSignature("a", "c"));
        assertTrue(SignUtil.getTimestamp().matches("\\d{10}"));
        assertNotEquals(SignUtil.getNonce(), SignUtil.getNonce());
    }

    @Test
    public void create_url_signs_the_key_and_the_data_sign() throws Exception {
        M2Obj m2o = M2.build("m2.properties");
        Map<String, String> p = new HashMap<String, String>();
        // Splitting on '?' and '&' makes the base URL the first piece. It has no '=', so Math.max
        // turns the -1 into 0, and the whole URL is stored under the empty key. Values are not
        // URL-decoded, so this relies on them carrying no escapes.
        for (String pair : m2o.create_url("demo@echo", "{\"a\":\"1\"}").split("[?&]")) {
            p.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
        }
        // data_sign is the digest of the data alone, which then stands in for the data in the main
        // signature.
        String data_sign = SignUtil.getSignature("{\"a\":\"1\"}");
        assertEquals(data_sign, p.get("data_sign"));
        // The main signature covers aid, api_id, app key, timestamp, nonce and data_sign. Order
        // does not matter because the values are sorted.
        assertEquals(SignUtil.getSignature("T01", "demo@echo", "test-key", p.get("timestamp"), p.get("nonce"), data_sign),
                p.get("signature"));
        // With data_sign off, the parameter is left out of the URL altogether.
        m2o.m2c.data_sign = false;
        assertFalse(m2o.create_url("demo@echo", "{}").contains("data_sign"));
    }
}
