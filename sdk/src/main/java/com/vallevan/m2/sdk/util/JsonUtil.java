package com.vallevan.m2.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.log4j.Logger;

public class JsonUtil {
    private static final Logger logger = Logger.getLogger(JsonUtil.class.getName());
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * 判断字符串是否为JSON对象
     * True when the text parses as a JSON object; arrays and scalars are not.
     */
    public static boolean is_json(String str) {
        try {
            return mapper.readTree(str).isObject();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * JSON对象转换为Map，值保留JSON类型：字符串、数字、Map、List
     * Each value keeps its JSON type: String, Number, Boolean, Map or List. Null when the text is
     * not a JSON object.
     */
    public static Map<String, Object> to_map(String json) {
        try {
            return mapper.readValue(json, Map.class);
        } catch (Exception e) {
            logger.debug("not a JSON object: " + json);
            return null;
        }
    }

    /**
     * 对象转换为JSON字符串
     */
    public static String to_json(Object obj) {
        try {
            return mapper.writeValueAsString(obj);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }
}
