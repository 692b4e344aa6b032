package com.vallevan.m2.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamUtils {

    /**
     * 读取输入流的全部内容并转换为字符串
     * Reads the stream to its end and decodes it with the given encoding.
     *
     * @param is InputStream 输入流
     * @param encoding String 字符编码
     * @return String
     */
    public static String InputStreamTOString(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), encoding);
    }
}
