/*
 * Stand-in for the jcoreplus cache's org.jcoreplus.cache.CacheBuilder, which no registry serves:
 * a cache whose keys live under a namespace, in memory or, given memcached servers, in memcached
 * through spymemcached.
 */
package org.jcoreplus.cache;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

public class CacheBuilder {
    private final String namespace;
    private final MemcachedClient memcached;
    private final Map<String, Entry> memory = new ConcurrentHashMap<String, Entry>();

    /** In memory. */
    public CacheBuilder(String namespace) {
        this.namespace = namespace;
        this.memcached = null;
    }

    /** In memcached, at servers such as "localhost:11211" (several separated by spaces). */
    public CacheBuilder(String namespace, String servers) {
        this.namespace = namespace;
        try {
            this.memcached = new MemcachedClient(AddrUtil.getAddresses(servers));
        } catch (IOException e) {
            throw new IllegalStateException("memcached " + servers, e);
        }
    }

    /** The value under key, or null when there is none or it has expired. */
    public Object get(String key) {
        if (memcached != null) {
            return memcached.get(namespace + key);
        }
        Entry entry = memory.get(namespace + key);
        return entry == null || entry.expired() ? null : entry.value;
    }

    /** Stores value for expire seconds, only where the key is absent; true when it was stored. */
    public boolean add(String key, Object value, int expire) {
        if (memcached != null) {
            try {
                return memcached.add(namespace + key, expire, value).get();
            } catch (Exception e) {
                throw new IllegalStateException("memcached add " + key, e);
            }
        }
        Entry entry = new Entry(value, System.currentTimeMillis() + expire * 1000L);
        return memory.merge(namespace + key, entry, (old, added) -> old.expired() ? added : old) == entry;
    }

    private static class Entry {
        final Object value;
        final long expires_at;

        Entry(Object value, long expires_at) {
            this.value = value;
            this.expires_at = expires_at;
        }

        boolean expired() {
            return expires_at <= System.currentTimeMillis();
        }
    }
}
