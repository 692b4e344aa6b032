package com.vallevan.m2.sdk.cache;

import com.vallevan.m2.sdk.M2Config;

import org.jcoreplus.cache.CacheBuilder;

public class CacheFactory {

    /**
     * 按配置创建缓存：开启memcached_open时存入memcached_server，否则存在内存中；键都在cache_namespace之下
     * The cache for that config: in memcached at memcached_server when memcached_open is on,
     * otherwise in memory; keys under cache_namespace.
     *
     * @param m2c M2Config 配置
     * @return CacheBuilder
     */
    public static CacheBuilder get_cache(M2Config m2c) {
        if (m2c.memcached_open) {
            return new CacheBuilder(m2c.cache_namespace, m2c.memcached_server);
        }
        return new CacheBuilder(m2c.cache_namespace);
    }
}
