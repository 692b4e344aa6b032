/*
 * Tests plain and terminal modes through M2Obj. Calls go from the client to the M2 server and on
 * to the echo service, and the tests check that signed data, signed forward URLs, app keys and
 * terminal keys are enforced. One test captures the service's log to replay the one-use token it
 * received. Another rewrites the client URL to reach the server over HTTPS.
 */
package com.vallevan.m2.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.ReturnObj;
import com.vallevan.m2.sdk.service.AbsCoreServlet;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plain and terminal modes, from the client through the M2 server to the service and back. */
public class PlainModeTest {
    private static final String DATA = "{\"msg\":\"hello\"}";

    @BeforeClass
    public static void start() throws Exception {
        Env.start();
    }

    @Test
    public void send_and_get_answer_the_service_result() {
        M2Obj m2o = Env.client("m2.properties");
        assertEquals("{\"api_code\":\"echo\",\"data\":\"{\\\"msg\\\":\\\"hello\\\"}\"}", m2o.get("demo@echo", DATA));
        // The three-argument send joins service code and api code with the link flag, giving
        // demo@echo.
        ReturnObj ret_obj = m2o.send("demo", "echo", DATA);
        assertTrue(ret_obj.is_ok());
        assertEquals(DATA, ret_obj.get("data"));
        // The call still succeeds with data signing off and debug on.
        m2o.m2c.data_sign = false;
        m2o.m2c.debug = true;
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
    }

    @Test
    public void server_refuses_bad_signatures_and_unknown_api_ids() {
        M2Obj m2o = Env.client("m2.properties");
        assertEquals("404", m2o.send("demo@none", DATA).get_err_code());
        // data_sign covers the data
        assertEquals("400", m2o.do_send(m2o.create_url("demo@echo", DATA), "{}").get_err_code());
        // get returns the whole error ReturnObj as JSON, which is why err_code is read from the
        // parsed map.
        m2o.m2c.app_key = "wrong";
        assertEquals("400", JsonUtil.to_map(m2o.get("demo@echo", DATA)).get("err_code"));
    }

    @Test
    public void terminal_mode_checks_in_and_again_for_an_unknown_tid() {
        M2Obj m2o = Env.client("m2-terminal.properties");
        // The tid is empty until the first send checks in, and the second send keeps the same tid.
        assertNull(m2o.m2c.tid);
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        String tid = m2o.m2c.tid;
        assertNotNull(m2o.m2c.tkey);
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        assertEquals(tid, m2o.m2c.tid);

        // send_request checks in again only on 402, so the new tid shows that the server answered
        // 402 for the unknown one and the single retry then succeeded.
        m2o.m2c.tid = "unknown";
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        assertNotEquals("unknown", m2o.m2c.tid);
        // the tkey signs the calls
        m2o.m2c.tkey = "wrong";
        // A wrong tkey gives 400, which is not retried.
        assertEquals("400", m2o.send("demo@echo", DATA).get_err_code());
    }

    @Test
    public void service_answers_408_for_a_token_used_twice_or_made_up() throws Exception {
        // The service logs the forwarded URL, including its &token= parameter, and capturing that
        // log gives a token to replay.
        StringWriter log = new StringWriter();
        Logger logger = Logger.getLogger(AbsCoreServlet.class.getName());
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        logger.addAppender(appender);
        logger.setLevel(Level.INFO);
        try {
            assertEquals(DATA, Env.client("m2.properties").send("demo@echo", DATA).get("data"));
        } finally {
            logger.removeAppender(appender);
        }
        Matcher token = Pattern.compile("&token=(\\w+)").matcher(log.toString());
        assertTrue(log.toString(), token.find());
        String url = "http://localhost:18081/svc?aid=A01&api_id=demo%40echo&token=";
        // Replaying a token that has already been used gets the same 408 as a made-up one.
        assertEquals("408", Env.post(url + token.group(1), DATA).get_err_code());
        assertEquals("408", Env.post(url + "madeup", DATA).get_err_code());
    }

    @Test
    public void get_url_answers_when_opened() throws Exception {
        M2Obj m2o = Env.client("m2.properties");
        assertEquals(DATA, Env.get(m2o.get_url("demo@echo", DATA, null, null, "GET")).get("data"));
        assertEquals(DATA, Env.get(m2o.get_url("demo", "echo", DATA, "http://localhost/ok?a=1", "http://localhost/err", "GET")).get("data"));
        // with the POST flag the data goes in the body
        assertEquals(DATA, Env.post(m2o.get_url("demo@echo", DATA, null, null, "POST"), DATA).get("data"));
        // This four-argument get_url passes null for data, error_url and method.
        assertEquals("echo", Env.get(m2o.get_url("demo", "echo", null, "http://localhost/ok")).get("api_code"));
        // forward is signed
        String url = m2o.get_url("demo@echo", DATA, "http://localhost/ok", null, "GET");
        // Changing the signed forward URL breaks the signature, and the server answers 400.
        assertEquals("400", Env.get(url.replace("%2Fok", "%2Fevil")).get_err_code());
    }

    @Test
    public void https_call_with_the_jvm_trusting_the_server() {
        // The trust store is set JVM-wide through system properties, so the client accepts the
        // server's localhost certificate.
        System.setProperty("javax.net.ssl.trustStore", "src/main/resources/keys/localhost.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "localhostpass");
        M2Obj m2o = Env.client("m2.properties");
        m2o.m2c.url = m2o.m2c.url.replace("http://localhost:18080", "https://localhost:18443");
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
    }
}
