/*
 * Loads a properties file as UTF-8 from a file path, or, when that path names no regular file,
 * from the classpath resource of the same name. It hands back null for a null path, for a missing
 * resource and for a read failure, so callers see one result for all three.
 */
package com.vallevan.m2.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtil {
    private static final Logger logger = Logger.getLogger(PropertiesUtil.class.getName());

    /**
     * 加载配置文件：先按文件路径查找，找不到再按类路径资源查找
     * Loads the file at that path or, failing that, the classpath resource of that name.
     *
     * @param path String 文件路径或类路径资源名
     * @return Properties 两者都没有时返回null
     */
    public static Properties loadProperties(String path) {
        if (path == null) {
            return null;
        }
        try {
            File file = new File(path);
            // A directory or a missing file also falls through to the classpath lookup, whose null
            // result for an unknown name is caught just below.
            InputStream is = file.isFile() ? new FileInputStream(file)
                    : PropertiesUtil.class.getClassLoader().getResourceAsStream(path);
            if (is == null) {
                return null;
            }
            try {
                Properties props = new Properties();
                // The UTF-8 reader matters: Properties.load on a bare InputStream reads
                // ISO-8859-1, which would garble Chinese values.
                props.load(new InputStreamReader(is, "UTF-8"));
                return props;
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // Only the message is logged, not the stack trace, and the caller cannot tell this
            // failure from a missing file.
            logger.error("加载配置文件失败! " + path + " " + e.getMessage());
            return null;
        }
    }
}
