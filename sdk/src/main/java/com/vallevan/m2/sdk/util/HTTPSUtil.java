package com.vallevan.m2.sdk.util;

import java.io.IOException;

public class HTTPSUtil {

    /**
     * 以POST方式发送HTTPS请求，使用JVM自身的信任证书库
     * An https url opens an HttpsURLConnection, which checks the server against the JVM's own
     * trust store (javax.net.ssl.trustStore).
     */
    public static String do_https_post(String url, String data) throws IOException {
        return HTTPUtil.do_http_post(url, data);
    }
}
