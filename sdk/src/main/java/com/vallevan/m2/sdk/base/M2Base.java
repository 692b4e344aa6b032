/*
 * Builds request URLs for an HTTP API and sends POST requests. URL templates from the shared m2c
 * config carry uppercase placeholders (AID, TID, API_ID, SIGNATURE, TIMESTAMP, NONCE,
 * ACCESS_TOKEN, SID, TOKEN), which the builders replace before appending query parameters.
 * Overloads with fewer parameters read the URL, keys and flags from m2c, using tid and tkey when
 * open_termianl is set and app_key or no key otherwise. Each family of overloads ends in one full
 * overload that does the work. The short overloads read m2c outside any try block, so m2c must be
 * assigned before they are called. do_send never throws; it maps each failure to a string error
 * code on the returned ReturnObj.
 */
package com.vallevan.m2.sdk.base;

import com.vallevan.m2.sdk.M2Config;
import com.vallevan.m2.sdk.M2Obj;
import com.vallevan.m2.sdk.ReturnObj;
import com.vallevan.m2.sdk.util.HTTPSUtil;
import com.vallevan.m2.sdk.util.HTTPUtil;
import com.vallevan.m2.sdk.util.SignUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.apache.log4j.Logger;

public class M2Base {

    /**
     * One logger per instance, named after this class; every builder and do_send write to it.
     */
    private final Logger logger = Logger.getLogger(M2Base.class.getName());
    /**
     * Shared configuration read by every overload that does not take the URL and keys as
     * arguments; nothing in this class assigns it.
     */
    public M2Config m2c;

    /**
     * 发送http/https请求，异常时设置对应错误码
     */
    public ReturnObj do_send(String url, String data) {
        // Both the response data and any error travel in this object, so callers check is_ok()
        // instead of catching exceptions.
        ReturnObj ret_obj = new ReturnObj();
        try {
            // The length check rejects null and any url shorter than 15 characters with code 502,
            // the same code used for a malformed URL. The scheme test is a case-insensitive prefix
            // match on HTTPS; every other url goes through the plain HTTP helper.
            if (url != null && url.length() >= 15) {
                if (url.toUpperCase().startsWith("HTTPS")) {
                    ret_obj.set_data(HTTPSUtil.do_https_post(url, data));
                } else {
                    ret_obj.set_data(HTTPUtil.do_http_post(url, data));
                }
            } else {
                ret_obj.set_err_code("502", "url=" + url);
            }
        } catch (MalformedURLException ex) {
            ret_obj.set_err_code("502", ex.toString());
        } catch (ConnectException ex) {
            ret_obj.set_err_code("503", ex.toString());
        } catch (SocketTimeoutException ex) {
            ret_obj.set_err_code("504", ex.toString());
        } catch (FileNotFoundException ex) {
            ret_obj.set_err_code("509", ex.toString());
        } catch (UnknownHostException ex) {
            ret_obj.set_err_code("506", ex.toString());
        } catch (UnknownServiceException ex) {
            ret_obj.set_err_code("507", ex.toString());
        } catch (UnsupportedEncodingException ex) {
            ret_obj.set_err_code("508", ex.toString());
        } catch (IOException ex) {
            ret_obj.set_err_code("501", ex.toString());
        } catch (Exception ex) {
            ret_obj.set_err_code("500", ex.toString());
            logger.error(ex.getMessage(), ex);
        }

        // Covers every failure path, including the short-url case that never made a request.
        if (!ret_obj.is_ok()) {
            logger.error(ret_obj.get_err_code() + "|" + ret_obj.get_err_msg() + "|" + url);
        }

        // Logs the whole result object at debug level, response data included.
        logger.debug("ret_obj=" + ret_obj);
        return ret_obj;
    }

    /**
     * 生成请求地址
     */
    public String create_url(String api_id) {
        // In terminal mode the request is signed with tid and tkey; otherwise tid is null and
        // app_key is the key.
        if (m2c.open_termianl) {
            // In terminal mode the URL is signed with tid and tkey; otherwise tid is null and
            // app_key is the key. Data, forward, error_url and method are all null.
            return create_url(m2c.url, m2c.aid, m2c.tid, m2c.tkey, api_id, null);
        } else {
            return create_url(m2c.url, m2c.aid, null, m2c.app_key, api_id, null);
        }
    }

    /**
     * 生成请求地址
     */
    public String create_url(String api_id, String data) {
        // With method null, data is never put into the url; it only affects the result through the
        // data signature, and only when data signing is enabled.
        if (m2c.open_termianl) {
            return create_url(m2c.url, m2c.aid, m2c.tid, m2c.tkey, api_id, data);
        } else {
            return create_url(m2c.url, m2c.aid, null, m2c.app_key, api_id, data);
        }
    }

    /**
     * 生成请求地址
     */
    public String create_url(String api_id, String data, String forward, String error_url, String method) {
        // The only short form that passes forward, error_url and method through, so it is the one
        // to use for a GET that carries data in the url.
        if (m2c.open_termianl) {
            return create_url(m2c.url, m2c.aid, m2c.tid, m2c.tkey, api_id, data, forward, error_url, method);
        } else {
            return create_url(m2c.url, m2c.aid, null, m2c.app_key, api_id, data, forward, error_url, method);
        }
    }

    /**
     * 生成请求地址
     */
    public String create_url(String url, String aid, String tid, String keys, String api_id, String data) {
        // Passing null for forward, error_url and method means none of those parameters, and no
        // data parameter, is appended.
        return create_url(url, aid, tid, keys, api_id, data, null, null, null);
    }

    /**
     * 生成请求地址
     */
    public String create_url(String url, String aid, String tid, String keys, String api_id, String data, String forward, String error_url, String method) {
        // Whether data is signed and whether debug is set come from m2c, not from the caller.
        return create_url(url, aid, tid, keys, api_id, data, forward, error_url, method, m2c.data_sign, m2c.debug);
    }

    /**
     * 生成请求地址
     */
    public String create_url(String url, String aid, String tid, String keys, String api_id, String data, String forward, String error_url, String method, boolean is_data_sign, boolean is_debug) {
        try {
            // A fresh timestamp and nonce on each call are what make successive urls differ.
            String timestamp = SignUtil.getTimestamp();
            String nonce = SignUtil.getNonce();
            // A null data is treated as empty, so the data signature and the GET check below never
            // see null.
            if (data == null) {
                data = "";
            }

            String data_sign = "";
            logger.debug("is_data_sign=" + is_data_sign);
            // When data signing is off, data_sign stays empty and that empty value goes into the
            // main signature.
            if (is_data_sign) {
                data_sign = SignUtil.getSignature(data);
            }

            // The signature is computed from the raw values before any placeholder is replaced.
            // Changing a value after this line would make the url disagree with its signature.
            String signature = SignUtil.getSignature(aid, tid, api_id, keys, timestamp, nonce, data_sign, forward, error_url);

            // String.replace is literal and replaces every occurrence, in the path as well as the
            // query.
            if (aid != null) {
                // Replacements run one after another on the same string, so if a substituted value
                // itself contains text such as TID or API_ID, a later replace rewrites it too.
                url = url.replace("AID", aid);
            }
            // An empty tid is skipped. Without a TID placeholder it is appended with "&", which
            // assumes the template already has a query string.
            if (tid != null && !tid.equals("")) {
                if (url.contains("TID")) {
                    url = url.replace("TID", tid);
                } else {
                    url += "&tid=" + tid;
                }
            }
            if (api_id != null) {
                url = url.replace("API_ID", api_id);
            }
            // Every url built with this template gets a fresh timestamp and nonce, so two calls
            // never return the same url.
            url = url.replace("SIGNATURE", signature).replace("TIMESTAMP", timestamp).replace("NONCE", nonce);
            // When is_debug is true and the template already has "debug=", true is inserted right
            // after every occurrence; otherwise "&debug=true" is appended. When is_debug is false,
            // the template's own debug text is left untouched.
            if (is_debug) {
                if (url.contains("debug=")) {
                    url = url.replace("debug=", "debug=" + is_debug);
                } else {
                    url += "&debug=true";
                }
            }

            // The data signature is appended without URL encoding, and it is the same value that
            // went into the main signature.
            if (is_data_sign) {
                url += "&data_sign=" + data_sign;
            }

            // forward and error_url are URL-encoded only in the url; the signature above was
            // computed from their raw values.
            if (forward != null && !forward.equals("")) {
                url += "&forward=" + URLEncoder.encode(forward, "UTF-8");
            }
            if (error_url != null && !error_url.equals("")) {
                url += "&error_url=" + URLEncoder.encode(error_url, "UTF-8");
            }

            // Data goes into the url only for GET, URL-encoded as UTF-8. For POST only the method
            // flag is added. Any other method, including null, adds neither.
            if ("GET".equalsIgnoreCase(method)) {
                if (!data.equals("")) {
                    url += "&data=" + URLEncoder.encode(data, "UTF-8");
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                url += "&method=" + method;
            }

        } catch (Exception ex) {
            // Any failure, such as a null url template reaching replace, is logged rather than
            // thrown. The caller gets back the url in whatever state it had reached, which may be
            // null.
            logger.error(ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * 生成使用access_token请求地址
     */
    public String create_access_token_url(String api_id, String access_token) {
        // A null data means no data parameter is appended, whatever the method.
        return create_access_token_url(api_id, access_token, null);
    }

    /**
     * 生成使用access_token请求地址
     */
    public String create_access_token_url(String api_id, String access_token, String data) {
        // The access-token overloads carry no signature, timestamp or nonce, so no key is passed.
        if (m2c.open_termianl) {
            // url_ac is used here, and tid is passed only in terminal mode; no key is needed
            // because this URL is not signed.
            return create_access_token_url(m2c.url_ac, m2c.aid, m2c.tid, api_id, access_token, data, null, null, null);
        } else {
            return create_access_token_url(m2c.url_ac, m2c.aid, null, api_id, access_token, data, null, null, null);
        }
    }

    /**
     * 生成使用access_token请求地址
     */
    public String create_access_token_url(String api_id, String access_token, String data, String forward, String error_url, String method) {
        if (m2c.open_termianl) {
            return create_access_token_url(m2c.url_ac, m2c.aid, m2c.tid, api_id, access_token, data, forward, error_url, method);
        } else {
            return create_access_token_url(m2c.url_ac, m2c.aid, null, api_id, access_token, data, forward, error_url, method);
        }
    }

    /**
     * 生成使用access_token请求地址
     */
    public String create_access_token_url(String url, String aid, String tid, String api_id, String access_token, String data, String forward, String error_url, String method) {
        // Only the debug flag is taken from m2c; the data-signing flag plays no part in token
        // URLs.
        return create_access_token_url(url, aid, tid, api_id, access_token, data, forward, error_url, method, m2c.debug);
    }

    /**
     * 生成使用access_token请求地址
     */
    public String create_access_token_url(String url, String aid, String tid, String api_id, String access_token, String data, String forward, String error_url, String method, boolean is_debug) {
        try {
            // Nothing here is signed, so the order of substitution cannot invalidate a signature.
            // The access token and aid are inserted as given, without URL encoding.
            if (aid != null) {
                url = url.replace("AID", aid);
            }
            if (tid != null && !tid.equals("")) {
                if (url.contains("TID")) {
                    url = url.replace("TID", tid);
                } else {
                    url += "&tid=" + tid;
                }
            }
            if (api_id != null) {
                url = url.replace("API_ID", api_id);
            }
            if (access_token != null) {
                url = url.replace("ACCESS_TOKEN", access_token);
            }
            // Same debug handling as in the signed builders.
            if (is_debug) {
                if (url.contains("debug=")) {
                    url = url.replace("debug=", "debug=" + is_debug);
                } else {
                    url += "&debug=true";
                }
            }

            if (forward != null && !forward.equals("")) {
                url += "&forward=" + URLEncoder.encode(forward, "UTF-8");
            }
            if (error_url != null && !error_url.equals("")) {
                url += "&error_url=" + URLEncoder.encode(error_url, "UTF-8");
            }
            // Unlike the signed builders, any non-null method other than GET is appended here, not
            // only POST. Data is checked for null because it is not defaulted here.
            if ("GET".equalsIgnoreCase(method)) {
                // A null data is possible here, so both null and empty skip the data parameter.
                // For example, GET with data "a b" appends "&data=a+b".
                if (data != null && !data.equals("")) {
                    url += "&data=" + URLEncoder.encode(data, "UTF-8");
                }
            } else if (method != null) {
                url += "&method=" + method;
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * 生成access_token请求地址
     */
    public String create_get_access_token_url() {
        // Chooses tid and tkey in terminal mode, and otherwise no tid with app_key, as the signed
        // builders do.
        if (m2c.open_termianl) {
            return create_get_access_token_url(m2c.url_ac_token, m2c.aid, m2c.tid, m2c.tkey);
        } else {
            return create_get_access_token_url(m2c.url_ac_token, m2c.aid, null, m2c.app_key);
        }
    }

    /**
     * 生成access_token请求地址
     */
    public String create_get_access_token_url(String url, String aid, String tid, String keys) {
        // The debug flag comes from m2c.
        return create_get_access_token_url(url, aid, tid, keys, m2c.debug);
    }

    /**
     * 生成access_token请求地址
     */
    public String create_get_access_token_url(String url, String aid, String tid, String keys, boolean is_debug) {
        try {
            // The token request is signed with an empty api_id and a null in the data-signature
            // slot.
            String api_id = "";
            String timestamp = SignUtil.getTimestamp();
            String nonce = SignUtil.getNonce();
            // The seven-argument getSignature takes no forward or error_url values.
            String signature = SignUtil.getSignature(aid, tid, api_id, keys, timestamp, nonce, null);

            // Only AID, TID, SIGNATURE, TIMESTAMP and NONCE are substituted; any API_ID text in
            // the template stays as it is. This builder adds no forward, error_url, data or method
            // parameters.
            if (aid != null) {
                url = url.replace("AID", aid);
            }
            if (tid != null && !tid.equals("")) {
                if (url.contains("TID")) {
                    url = url.replace("TID", tid);
                } else {
                    url += "&tid=" + tid;
                }
            }
            url = url.replace("SIGNATURE", signature).replace("TIMESTAMP", timestamp).replace("NONCE", nonce);
            if (is_debug) {
                if (url.contains("debug=")) {
                    url = url.replace("debug=", "debug=" + is_debug);
                } else {
                    url += "&debug=true";
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * 生成token请求地址
     */
    public String create_token_url(String sid, String aid, String tid, String api_id, String token) {
        // Reads only url_token from m2c. No key, timestamp or nonce takes part, so the URL carries
        // no signature.
        return create_token_url(m2c.url_token, sid, aid, tid, api_id, token);
    }

    /**
     * 生成token请求地址
     */
    public String create_token_url(String url, String sid, String aid, String tid, String api_id, String token) {
        try {
            // Each replace is literal and affects every occurrence. For instance, a non-null token
            // also rewrites the TOKEN part of any ACCESS_TOKEN text in the template.
            if (sid != null) {
                url = url.replace("SID", sid);
            }
            if (aid != null) {
                url = url.replace("AID", aid);
            }
            if (api_id != null) {
                url = url.replace("API_ID", api_id);
            }
            if (token != null) {
                url = url.replace("TOKEN", token);
            }
            // tid is handled last, after SID, AID, API_ID and TOKEN have been replaced.
            if (tid != null && !tid.equals("")) {
                if (url.contains("TID")) {
                    url = url.replace("TID", tid);
                } else {
                    url += "&tid=" + tid;
                }
            }
        } catch (Exception ex) {
            // As in the other builders, a failure returns the url as far as it had been built.
            logger.error(ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * 生成请求地址
     */
    public String create_url(M2Obj m2Obj, String api_id, String data) {
        // This overload uses url_ca, while the six-argument M2Obj overload below uses url. Outside
        // terminal mode the keys are null.
        if (m2c.open_termianl) {
            // This overload uses url_ca, while the six-argument M2Obj overload uses url. Outside
            // terminal mode both tid and keys are null.
            return create_url(m2Obj, m2c.url_ca, m2c.aid, m2c.tid, m2c.tkey, api_id, data);
        } else {
            return create_url(m2Obj, m2c.url_ca, m2c.aid, null, null, api_id, data);
        }
    }

    /**
     * 生成请求地址
     */
    public String create_url(M2Obj m2Obj, String api_id, String data, String forward, String error_url, String method) {
        if (m2c.open_termianl) {
            // Passes forward, error_url and method through, so GET data and the POST method flag
            // can reach the url.
            return create_url(m2Obj, m2c.url, m2c.aid, m2c.tid, m2c.tkey, api_id, data, forward, error_url, method);
        } else {
            return create_url(m2Obj, m2c.url, m2c.aid, null, null, api_id, data, forward, error_url, method);
        }
    }

    /**
     * 生成请求地址
     */
    public String create_url(M2Obj m2Obj, String url, String aid, String tid, String keys, String api_id, String data) {
        // Passing null for forward, error_url and method means only the placeholders, debug and
        // nothing else are added.
        return create_url(m2Obj, url, aid, tid, keys, api_id, data, null, null, null);
    }

    /**
     * 生成请求地址
     */
    public String create_url(M2Obj m2Obj, String url, String aid, String tid, String keys, String api_id, String data, String forward, String error_url, String method) {
        // Only debug comes from m2c; this family ignores the data_sign setting.
        return create_url(m2Obj, url, aid, tid, keys, api_id, data, forward, error_url, method, m2c.debug);
    }

    /**
     * 生成请求地址
     */
    public String create_url(M2Obj m2Obj, String url, String aid, String tid, String keys, String api_id, String data, String forward, String error_url, String method, boolean is_debug) {
        try {
            // Unlike the other signed builder, the raw data itself goes to getSignature together
            // with m2Obj, and no data_sign parameter is ever appended.
            String timestamp = SignUtil.getTimestamp();
            String nonce = SignUtil.getNonce();
            // Defaulting null to empty keeps the data.equals check in the GET branch from
            // throwing.
            if (data == null) {
                data = "";
            }

            // As in the other signed builder, the signature is computed before placeholders are
            // replaced.
            String signature = SignUtil.getSignature(m2Obj, aid, tid, api_id, keys, timestamp, nonce, data, forward, error_url);

            if (aid != null) {
                url = url.replace("AID", aid);
            }
            if (tid != null && !tid.equals("")) {
                if (url.contains("TID")) {
                    url = url.replace("TID", tid);
                } else {
                    url += "&tid=" + tid;
                }
            }
            if (api_id != null) {
                url = url.replace("API_ID", api_id);
            }
            // The substitution order matches the other signed builder: AID, then TID, then API_ID,
            // then signature, timestamp and nonce.
            url = url.replace("SIGNATURE", signature).replace("TIMESTAMP", timestamp).replace("NONCE", nonce);
            if (is_debug) {
                if (url.contains("debug=")) {
                    url = url.replace("debug=", "debug=" + is_debug);
                } else {
                    url += "&debug=true";
                }
            }

            if (forward != null && !forward.equals("")) {
                url += "&forward=" + URLEncoder.encode(forward, "UTF-8");
            }
            if (error_url != null && !error_url.equals("")) {
                url += "&error_url=" + URLEncoder.encode(error_url, "UTF-8");
            }
            // Only GET puts the data into the url and only POST adds the method flag; a null or
            // any other method adds neither.
            if ("GET".equalsIgnoreCase(method)) {
                if (!data.equals("")) {
                    url += "&data=" + URLEncoder.encode(data, "UTF-8");
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                url += "&method=" + method;
            }
        } catch (Exception ex) {
            // The url is returned even on failure, possibly with placeholders still unreplaced.
            logger.error(ex.getMessage(), ex);
        }
        return url;
    }
}
