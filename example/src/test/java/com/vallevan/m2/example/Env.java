package com.vallevan.m2.example;

import com.vallevan.m2.sdk.M2;
import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.ReturnObj;
import com.vallevan.m2.sdk.util.HTTPUtil;
import com.vallevan.m2.stub.M2Server;

import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;

/** The example's M2 server stand-in and service, started once on their ports, and its clients. */
class Env {
    static Server service;

    static synchronized void start() throws Exception {
        if (service == null) {
            new M2Server("m2-server.properties").start();
            service = EchoServlet.start(18081, null);
        }
    }

    /** A new service servlet, so a new cache: in memory, or as the given service config says. */
    static void restart_service(String config_filepath) throws Exception {
        service.stop();
        service = EchoServlet.start(18081, config_filepath);
    }

    static M2Obj client(String config) {
        return M2.build("client/" + config);
    }

    static ReturnObj post(String url, String data) throws Exception {
        return new ReturnObj(HTTPUtil.do_http_post(url, data));
    }

    /** Opens the url by an HTTP GET, as a browser would. */
    static ReturnObj get(String url) throws Exception {
        return new ReturnObj(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
