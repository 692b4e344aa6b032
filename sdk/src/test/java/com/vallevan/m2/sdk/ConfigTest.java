/*
 * Checks that the configuration loads both by classpath name and by file path. It also checks that
 * M2.main prints an error answer as JSON when nothing answers the request.
 */
package com.vallevan.m2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vallevan.m2.sdk.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void reads_config_from_classpath_and_from_file_path() throws Exception {
        // These values come from the test resources' m2.properties, which must hold aid T01 and
        // app key test-key.
        assertEquals("T01", Config.m2c.aid);
        assertEquals("test-key", Config.app_key());
        assertEquals("T01", M2.build("m2.properties").m2c.aid);

        File file = File.createTempFile("m2config", ".properties");
        // A temp file is not on the classpath, so it can only be found by its path. mode stays the
        // string "1", and debug "yes" is read as true.
        Files.write(file.toPath(), "aid=F01\nmode=1\ndebug=yes\n".getBytes("UTF-8"));
        M2Config m2c = M2.build(file.getPath()).m2c;
        assertEquals("F01", m2c.aid);
        assertEquals("1", m2c.mode);
        assertTrue(m2c.debug);
        assertEquals("F01", Config.load(file.getPath()).aid);
        // A missing file yields a config whose fields are null rather than an exception.
        assertNull(M2.build(file.getPath() + ".missing").m2c.aid);
    }

    @Test
    public void main_prints_the_error_json_when_no_server_listens() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so the answer is captured here with autoflush and UTF-8.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            M2.main(new String[]{"demo@echo", "{\"msg\":\"hello\"}"});
        } finally {
            // Restoring in finally keeps a throwing main from leaving System.out redirected for
            // later tests.
            System.setOut(out);
        }
        Map<String, Object> answer = com.vallevan.m2.sdk.util.JsonUtil.to_map(printed.toString("UTF-8"));
        // err_code is the string "503", the code that M2BaseTest shows for a refused connection.
        assertEquals("503", answer.get("err_code"));
    }
}
