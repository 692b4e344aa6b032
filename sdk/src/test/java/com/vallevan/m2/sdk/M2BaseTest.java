/*
 * Checks how do_send turns failures into error codes. 502 covers a bad host or an unknown scheme,
 * 503 a refused connection, and 509 a 404 answer from a live server.
 */
package com.vallevan.m2.sdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class M2BaseTest {
    private final M2Obj m2o = M2.build("m2.properties");

    @Test
    public void do_send_maps_url_and_connection_failures_to_codes() throws Exception {
        assertEquals("502", m2o.do_send("http://x", "{}").get_err_code());
        assertEquals("502", m2o.do_send("nosuchscheme://localhost/m2", "{}").get_err_code());
        // Nothing listens on port 1 locally, so the connection is refused.
        assertEquals("503", m2o.do_send("http://localhost:1/m2/api", "{}").get_err_code());

        // A server with no contexts answers every path with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/m2/api";
            assertEquals("509", m2o.do_send(url, "{}").get_err_code());
        } finally {
            server.stop(0);
        }
    }
}
