package com.vallevan.m2.sdk.util;

import com.vallevan.m2.sdk.common.Config;
import com.vallevan.m2.sdk.common.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPUtil {

    /**
     * 以POST方式发送数据并返回响应内容
     * POSTs the data (null: an empty body) in UTF-8 and returns the answer's body. URL and
     * connection exceptions go to the caller; a 404 answer throws FileNotFoundException.
     *
     * @param url String 请求地址
     * @param data String 请求数据
     * @return String 响应内容
     */
    public static String do_http_post(String url, String data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(Config.http_connect_timeout() * 1000);
            conn.setReadTimeout(Config.http_read_timeout() * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + Constants.default_charset);
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            if (data != null) {
                out.write(data.getBytes(Constants.default_charset));
            }
            out.close();
            InputStream in = conn.getInputStream();
            try {
                return InputStreamUtils.InputStreamTOString(in, Constants.default_charset);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
