/*
 * Runs one shared routine against an in-memory cache and a memcached cache from CacheFactory. The
 * routine checks add, a refused second add, get, expiry after one second, and a fresh 60-second
 * add. The memcached case also shows that a builder under another namespace cannot see the key.
 */
package com.vallevan.m2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.cache.CacheFactory;

import java.util.UUID;

import org.jcoreplus.cache.CacheBuilder;
import org.junit.Test;

public class CacheFactoryTest {

    @Test
    public void memory_cache() throws Exception {
        check(CacheFactory.get_cache(new M2Config("m2.properties")));
    }

    /** Against the memcached that .ci/run starts on localhost:11211. */
    @Test
    public void memcached_cache() throws Exception {
        M2Config m2c = new M2Config("m2.properties");
        // get_cache reads these fields when it is called, so changing the loaded config beforehand
        // is enough.
        m2c.memcached_open = true;
        m2c.memcached_server = "localhost:11211";
        CacheBuilder cache = CacheFactory.get_cache(m2c);
        String key = check(cache);
        // Keys live under cache_namespace.
        m2c.cache_namespace = "other@";
        // The cache built earlier keeps its namespace. Only the new builder uses "other@", and it
        // gets null for the same key.
        assertNull(CacheFactory.get_cache(m2c).get(key));
        assertEquals("A01", ((TokenObj) cache.get(key)).get("aid"));
    }

    /** add, add on a key that is there, get, expiry; returns the key, stored for 60 s. */
    private static String check(CacheBuilder cache) throws Exception {
        // A random key keeps runs that share one memcached clear of leftover entries.
        String key = UUID.randomUUID().toString();
        TokenObj token = new TokenObj(key);
        token.put("aid", "A01");
        assertTrue(cache.add(key, token, 1));
        // A second add on a live key returns false and leaves the first value, as the next line
        // confirms with "A01".
        assertFalse(cache.add(key, new TokenObj(), 60));
        assertEquals("A01", ((TokenObj) cache.get(key)).get("aid"));
        // 2100 ms waits past the one-second lifetime with room to spare.
        Thread.sleep(2100);
        assertNull(cache.get(key));
        assertTrue(cache.add(key, token, 60));
        return key;
    }
}
