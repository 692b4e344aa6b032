/*
 * Tests access-token mode end to end: a client built from m2-ac.properties fetches a token from
 * the M2 server, and the echo service on port 18081 checks each call made with it. Some tests go
 * through M2Obj's send, get and get_url; others post hand-built URLs straight to the service to
 * see which calls it refuses. Env.start runs once, and every test shares that server and service.
 * A test that restarts the service or changes the M2Obj logger puts things back in a finally
 * block, so later tests find them as before.
 */
package com.vallevan.m2.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.TokenObj;
import com.vallevan.m2.sdk.service.AbsCoreServlet;

import java.lang.reflect.Field;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jcoreplus.cache.CacheBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mode 1: the access token from the server, its registration at the service, calls with it. */
public class AccessTokenTest {
    /**
     * The echo service returns the body as "data", so comparing against DATA shows that the
     * request made the whole round trip.
     */
    private static final String DATA = "{\"msg\":\"hello\"}";
    /**
     * Posting to this URL reaches the service directly, with no client in between, so each test
     * builds the rest of the query by hand.
     */
    private static final String SVC = "http://localhost:18081/svc?access_token=";

    @BeforeClass
    public static void start() throws Exception {
        Env.start();
    }

    /**
     * Keeps only the run of word characters after access_token=, because \w stops at the next &.
     * For example, "...svc?access_token=ab12&aid=A01" gives "ab12".
     */
    private static String token_of(String url) {
        return url.replaceAll(".*access_token=(\\w+).*", "$1");
    }

    @Test
    public void mode_1_calls_the_service_with_the_token_and_lost_ids_the_plain_way() {
        M2Obj m2o = Env.client("m2-ac.properties");
        // This send fetches and caches the token, and the token carries the lost list. Before it,
        // both lost checks below would be false.
        assertEquals("echo", m2o.send("demo@echo", DATA).get("api_code"));
        assertFalse(m2o.is_api_id_lost("demo@echo"));
        assertTrue(m2o.is_api_id_lost("demo@lost"));
        // A lost id takes the plain path, so the service still echoes it, here with api_code
        // "lost".
        assertEquals("{\"api_code\":\"lost\",\"data\":\"{\\\"msg\\\":\\\"hello\\\"}\"}", m2o.get("demo@lost", DATA));
    }

    @Test
    public void a_rejected_or_cleared_token_is_fetched_again() throws Exception {
        M2Obj m2o = Env.client("m2-ac.properties");
        String token = token_of(m2o.get_url("demo@echo", DATA, null, null, "GET"));
        // While the token is cached and still valid, get_url reuses it rather than fetching a new
        // one.
        assertEquals(token, token_of(m2o.get_url("demo@echo", DATA, null, null, "GET")));
        // The new service holds no token: it answers 407, the client fetches a new one and retries.
        Env.restart_service(null);
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        String url = m2o.get_url("demo@echo", DATA, null, null, "GET");
        assertNotEquals(token, token_of(url));
        // Dropping the cached token makes the next get_url fetch a different one.
        m2o.clear_access_token();
        String new_url = m2o.get_url("demo@echo", DATA, null, null, "GET");
        assertNotEquals(token_of(url), token_of(new_url));
        assertEquals(DATA, Env.get(new_url).get("data"));
    }

    @Test
    public void a_token_that_another_sender_drops_while_a_call_is_sent_is_fetched_again() {
        final M2Obj m2o = Env.client("m2-ac.properties");
        // The token is now cached, so the next send goes straight to do_filter_send.
        assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        // The call's last look at the token before its url is built is logged: another sender
        // drops the token just then, as after a 406 or 407 of its own.
        Logger logger = Logger.getLogger(M2Obj.class.getName());
        AppenderSkeleton other_sender = new AppenderSkeleton() {
            int looks = 0;
            protected void append(LoggingEvent event) {
                // The first look is in send() and the second is in do_filter_send. Clearing the
                // token on the second look makes that call go out with an empty token and get 407,
                // after which the client fetches a new token and retries. The retry is the third
                // look, so it does not clear anything.
                if (String.valueOf(event.getMessage()).contains(" is lost > ") && ++looks == 2) {
                    m2o.clear_access_token();
                }
            }
            public void close() {}
            public boolean requiresLayout() { return false; }
        };
        // The INFO level lets is_api_id_lost's message reach the appender, and turning additivity
        // off keeps the events out of the parent appenders.
        logger.setLevel(Level.INFO);
        logger.setAdditivity(false);
        logger.addAppender(other_sender);
        try {
            assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
        } finally {
            logger.removeAppender(other_sender);
            logger.setAdditivity(true);
            // A null level makes the logger inherit its level again.
            logger.setLevel(null);
        }
    }

    @Test
    public void service_refuses_calls_that_the_token_does_not_cover() throws Exception {
        String token = token_of(Env.client("m2-ac.properties").get_url("demo@echo", DATA, null, null, "GET"));
        // A call is accepted only when both the aid and the api_id the token was issued for are
        // present and match.
        assertEquals("echo", Env.post(SVC + token + "&aid=A01&api_id=demo%40echo", DATA).get("api_code"));
        assertEquals("510", Env.post(SVC + token + "&api_id=demo%40echo", DATA).get_err_code());
        assertEquals("510", Env.post(SVC + token + "&aid=A01", DATA).get_err_code());
        assertEquals("407", Env.post(SVC + "unknown&aid=A01&api_id=demo%40echo", DATA).get_err_code());
        assertEquals("510", Env.post(SVC + token + "&aid=A02&api_id=demo%40echo", DATA).get_err_code());
        // A lost api_id is refused with 404, even though the token itself is valid.
        assertEquals("404", Env.post(SVC + token + "&aid=A01&api_id=demo%40lost", DATA).get_err_code());

        // Reflection reaches the private cache of the running servlet, which is the context's only
        // servlet, so that a token with a lifetime of 0 can be planted under the key "expired".
        AbsCoreServlet servlet = (AbsCoreServlet) ((ServletContextHandler) Env.service.getHandler())
                .getServletHandler().getServlets()[0].getServlet();
        Field cache = AbsCoreServlet.class.getDeclaredField("cache");
        cache.setAccessible(true);
        TokenObj expired = new TokenObj("expired", 0);
        expired.put("aid", "A01");
        ((CacheBuilder) cache.get(servlet)).add("expired", expired, 60);
        assertEquals("406", Env.post(SVC + "expired&aid=A01&api_id=demo%40echo", DATA).get_err_code());
    }

    /** Against the memcached that .ci/run starts on localhost:11211. */
    @Test
    public void service_keeps_tokens_in_memcached() throws Exception {
        // The finally block puts back the in-memory service that the other tests expect.
        Env.restart_service("service-memcached.properties");
        try {
            M2Obj m2o = Env.client("m2-ac.properties");
            assertEquals(DATA, m2o.send("demo@echo", DATA).get("data"));
            // A new servlet has an empty memory; the token is still in memcached.
            Env.restart_service("service-memcached.properties");
            assertEquals(DATA, Env.get(m2o.get_url("demo@echo", DATA, null, null, "GET")).get("data"));
        } finally {
            Env.restart_service(null);
        }
    }
}
