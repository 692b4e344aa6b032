/*
 * Tests CA mode: clients built from m2-ca configs sign their calls with the app's private key, and
 * the echo service checks calls signed with the m2.p12 key. It covers send, get and get_url,
 * terminal check-in in CA mode, and the service's answers for unsigned, unsigned-for, or
 * unverifiable calls.
 */
package com.vallevan.m2.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vallevan.m2.sdk.M2;
import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.util.MerchantSignUtil;

import java.net.URLEncoder;
import java.security.PublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

/** CA mode: calls signed with the app's private key, and the service verifying M2's signature. */
public class CaModeTest {
    private static final String DATA = "{\"msg\":\"hello\"}";

    @BeforeClass
    public static void start() throws Exception {
        Env.start();
    }

    @Test
    public void ca_calls_reach_the_service() throws Exception {
        M2Obj m2o = Env.client("m2-ca.properties");
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        assertEquals("{\"api_code\":\"echo\",\"data\":\"{\\\"msg\\\":\\\"hello\\\"}\"}", m2o.get("demo@echo", DATA));
        assertEquals(DATA, Env.get(m2o.get_url("demo@echo", DATA, null, null, "GET")).get("data"));
        // A client with another config's keys is refused with 400.
        assertEquals("400", Env.client("m2-ca-other.properties").send("demo@echo", DATA).get_err_code());

        // Turning terminal mode on with no tid makes the next send check in first through this api
        // id.
        m2o.m2c.open_termianl = true;
        m2o.m2c.api_id_terminal_checkin = "dp@v1.terminal.checkin";
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        assertNotNull(m2o.m2c.tid);
        assertEquals(DATA, Env.get(m2o.get_url("demo@echo", DATA, null, null, "GET")).get("data"));
    }

    @Test
    public void service_checks_the_ca_call() throws Exception {
        String svc = "http://localhost:18081/svc?request_ca=1";
        // The signature covers DATA, and it is URL-encoded so that it survives in the query.
        String sign = "&sign=" + URLEncoder.encode(new MerchantSignUtil().sign("src/main/resources/keys/m2.p12", DATA, "m2pass"), "UTF-8");
        assertEquals(DATA, Env.post(svc + "&api_code=echo" + sign, DATA).get("data"));
        assertEquals("510", Env.post(svc + "&api_code=echo", DATA).get_err_code());
        assertEquals("510", Env.post(svc + "&api_code=echo" + sign, "").get_err_code());
        assertEquals("510", Env.post(svc + sign, DATA).get_err_code());
        // The signature does not match a different body, and the service answers 500.
        assertEquals("500", Env.post(svc + "&api_code=echo" + sign, "{\"msg\":\"bye\"}").get_err_code());
        // M2.m2o is shared, so its public key is put back in the finally block for the other
        // tests.
        PublicKey publicKey = M2.m2o.getPublicKey();
        M2.m2o.setPublicKey(null);
        try {
            assertEquals("510", Env.post(svc + "&api_code=echo" + sign, DATA).get_err_code());
        } finally {
            M2.m2o.setPublicKey(publicKey);
        }
    }
}
