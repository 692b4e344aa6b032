/*
 * Map-backed wrapper around one incoming request body: init reads the body from the request
 * stream, falls back to the data parameter when the body is empty, and URL-decodes the result.
 * When the text passes JsonUtil.is_json, the map from JsonUtil.to_map is copied into this map
 * itself. get casts values to String, while get_obj returns them as stored.
 */
package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.util.InputStreamUtils;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class RequestObj extends HashMap implements Serializable {
    private static final Logger logger = Logger.getLogger(RequestObj.class.getName());
    public String data;
    public HttpServletRequest request;
    /**
     * Used both to read the stream and to URL-decode; the two-argument constructor sets it before
     * init for this reason.
     */
    private  String encoding = "UTF-8";
    /**
     * Reads nothing; call init(String) to fill it.
     */
    public RequestObj(){

    }

    public RequestObj(HttpServletRequest request){

        this.request = request ;
        init();
    }

    public  RequestObj(HttpServletRequest request, String encoding){
        this.request = request ;
        this.encoding = encoding;
        init();
    }

    /**
     * Entries are added with putAll, so calling init again adds or overwrites keys but never
     * removes old ones.
     */
    public void init(){
        set_data(request);
        Map<String,Object> map = null ;
        if ("JSON".equalsIgnoreCase(get_data_type())) {
            map = JsonUtil.to_map(get_data());
        }
        if (map != null) {
            putAll(map);
        }
    }

    /**
     * The data is used as given, with no URL-decoding, unlike the request form.
     */
    public void init(String data){
        set_data(data);
        Map<String,Object> map = null ;
        if ("JSON".equalsIgnoreCase(get_data_type())) {
            map = JsonUtil.to_map(get_data());
        }
        if (map != null) {
            putAll(map);
        }
    }


    public void set_data(HttpServletRequest request) {
        if (request != null) {
            try {
                InputStream is = request.getInputStream();
                this.data = InputStreamUtils.InputStreamTOString(is, this.encoding);
                // The data parameter is read only when the body is null or empty.
                if (this.data == null || this.data.equals("")) {
                    String data_tmp = request.getParameter("data");
                    if (data_tmp != null) {
                        this.data = data_tmp;
                    }
                }
                if (this.data != null) {
                    // URLDecoder also turns + into a space, and a bad % sequence throws into the
                    // catch, leaving the undecoded text in data.
                    this.data = URLDecoder.decode(this.data, this.encoding); // 解码，兼容16进制
                }
                is.close();
                is = null;
            }catch (Exception e){
                logger.error(e.getMessage(), e);
            }
        }
    }

    public void set_data(String data) {
        this.data = data;
    }


    public String get_data() {
        return this.data;
    }

    public String get_data_type(){
        String d = get_data();
        // Null data counts as STRING, so init then adds nothing.
        if (d != null && JsonUtil.is_json(d)) {
            return "JSON";
        } else {
            return "STRING";
        }
    }


    /**
     * A non-String value, such as a nested JSON object, throws ClassCastException here; get_obj
     * returns such values.
     */
    public String get(String key){
        return (String)super.get(key);
    }

    public Object get_obj(String key){
        return super.get(key);
    }

    public String to_json(){
        return JsonUtil.to_json(this);
    }

    @Override
    public String toString() {
        StringBuilder str_buld = new StringBuilder();
        str_buld.append("{");
        str_buld.append("request:{");
        if(request != null) {
            str_buld.append(request.getQueryString());
        }
        str_buld.append("};");
        str_buld.append("data:").append(super.toString());
        str_buld.append("}");
        return str_buld.toString();
    }
}
