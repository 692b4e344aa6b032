/*
 * Client that sends API calls through the base class's url builders and do_send, choosing one of
 * three paths for each call: CA mode passes this object, with its loaded keys, to create_url;
 * access-token mode first gets and caches a token; plain mode builds the url without a token. When
 * terminal mode is on, an empty tid triggers a check-in that writes tid, tkey and the key times
 * into the config object and through Config.set. On the send paths, a 402 answer triggers a second
 * check-in and one retry. All senders of one instance share the cached token: only
 * refresh_access_token replaces it under a lock, and readers copy it into a local first. Api ids
 * listed in the token's lost_api_ids skip the token and go the plain way.
 */
package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.base.M2Base;
import com.vallevan.m2.sdk.common.Config;
import com.vallevan.m2.sdk.common.Constants;
import com.vallevan.m2.sdk.util.GetInfo;
import com.vallevan.m2.sdk.util.JsonUtil;
import com.vallevan.m2.sdk.util.MerchantSignUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class M2Obj extends M2Base {

    private final Logger logger = Logger.getLogger(M2Obj.class.getName());
    // Senders read it once into a local: another sender may drop it at any time.
    private volatile TokenObj access_token_obj;
    /**
     * Both keys stay null when open_ca is off, or when loading fails, since the load methods only
     * log the error.
     */
    private PublicKey publicKey;
    private PrivateKey privateKey;

    /**
     * Same object as the base class's m2c, which the constructor sets to the same value;
     * refresh_terminal writes terminal values into it.
     */
    public M2Config m2c;
    /**
     * Created only when open_ca is on, otherwise null.
     */
    public MerchantSignUtil merchantSignUtil;

    public M2Obj(M2Config m2c){
        this.m2c =  m2c;
        super.m2c = m2c;
        // The private key loads before the public key and the sign util; a missing key file is
        // logged, not thrown, so the object is built even with a null key.
        if(m2c.getOpen_ca()){
            loadPrivateKey();
            loadPublicKey();
            merchantSignUtil = new MerchantSignUtil();
        }
    }

    //清除缓存的access_token
    public void clear_access_token(){
        // The next token-mode call then fetches a new token in refresh_access_token.
        this.access_token_obj = null;
    }

    public void loadPublicKey() {
        try {
            // The name is looked up on the classpath; getResource returns null for a missing
            // resource, and the resulting NullPointerException lands in the catch, so setPublicKey
            // is never called.
            String new_file = MerchantSignUtil.class.getClassLoader().getResource(m2c.getPublic_key_file()).getPath();
            setPublicKey(MerchantSignUtil.getPublicKey(new_file));
        }catch (Exception e){
            logger.error("应用加载M2公钥失败!" + e.getMessage());
        }
    }
    public void loadPrivateKey() {
        try {
            // Looked up the same way as the public key, and opened with the password from the
            // config.
            String new_file = MerchantSignUtil.class.getClassLoader().getResource(m2c.getPrivate_key_file()).getPath();
            setPrivateKey(MerchantSignUtil.getPrivateKey(new_file, m2c.getPrivate_key_pwd()));
        }catch (Exception e){
            logger.error("应用加载私钥失败!" + e.getMessage());
        }
    }

    /**
     * <p>获取数据</p>
     * @param api_code  接口
     * @param data      数据
     * @return          接口返回数据<String>
     */
    public String get(String api_code, String data) {
        // Returns the payload on success and the whole ReturnObj as JSON on failure, so callers
        // get a string either way; the last log line holds the start time and the elapsed
        // milliseconds.
        long s_time = System.currentTimeMillis();
        logger.info("api_code:"+api_code);
        logger.info("    data:"+data);
        ReturnObj ret_obj = send(api_code, data);
        String ret_data;
        if (ret_obj.is_ok()) {
            ret_data = ret_obj.get_data();
        } else {
            ret_data = ret_obj.to_json();
        }
        long e_time = System.currentTimeMillis();
        logger.info("[" + s_time + "].[" + (e_time - s_time) +"] " + ret_data);
        return ret_data;
    }


    /**
     * <p>发送请求</p>
     * @param api_id    接口
     * @param data      数据
     * @return          接口返回数据<ReturnObj>
     */
    public ReturnObj send(String api_id, String data) {
        // Order of checks matters: open_ca wins over the token mode, and in token mode an api_id
        // listed as lost goes the plain way.
        logger.info("【 M2.SDK.send.START 】 mode:"+m2c.mode+",aid:"+m2c.aid + ",api_id:" + api_id);
        ReturnObj ret_obj = new ReturnObj();
        if(m2c.getOpen_ca()){
            ret_obj =  send_ca_request(api_id,data);
        }else {
            if(Constants.mode_access_token.equals(m2c.mode) && !is_api_id_lost(api_id)){
                ret_obj =  send_access_token( api_id, data);
            }else {
                ret_obj =  send_request( api_id, data);
            }
        }
        logger.info("【 M2.SDK.send.END 】" );
        return ret_obj;
    }

    /**
     * <p>发送请求</p>
     * @param service_code  服务编码
     * @param api_code      接口编码
     * @param data          数据
     * @return              接口返回数据<ReturnObj>
     */
    public ReturnObj send(String service_code, String api_code, String data) {
        // Joins the two codes with the default link flag into one api_id, so this equals
        // send(service_code + flag + api_code, data).
        return send(service_code+Constants.default_api_id_link_flag+api_code, data);
    }

    /**
     * <p>获取调用接口连接</p>
     */
    public String get_url(String service_code, String api_code, String data, String forward) {
        return get_url(service_code+Constants.default_api_id_link_flag+api_code, data, forward);
    }

    /**
     * <p>获取调用接口连接</p>
     */
    public String get_url(String service_code, String api_code, String data, String forward, String error_url, String method) {
        return get_url(service_code+Constants.default_api_id_link_flag+api_code, data, forward, error_url, method);
    }

    /**
     * <p>获取调用接口连接</p>
     */
    public String get_url(String api_id, String data, String forward) {
        // Passes null for both error_url and method.
        return get_url(api_id, data, forward, null, null);
    }

    /**
     * <p>获取调用接口连接</p>
     * @param api_id    接口
     * @param data      数据，method为GET时放入连接
     * @param forward   跳转地址
     * @param error_url 错误跳转地址
     * @param method    GET或POST
     * @return          调用接口连接
     */
    public String get_url(String api_id, String data, String forward, String error_url, String method) {
        logger.info("【 M2.SDK.get_url.START 】 mode:"+m2c.mode+",aid:"+m2c.aid+",api_id:"+api_id);
        logger.debug("     data:"+data);
        logger.debug("  forward:"+forward);
        logger.debug("error_url:"+error_url);
        logger.debug("   method:"+method);
        String url="";
        if(m2c.getOpen_ca()){
            // As in send(), CA mode signs the url with the private key.
            if(m2c.open_termianl && (m2c.tid==null || m2c.tid.equals(""))){
                refresh_terminal();
            }
            url = create_url(this, api_id, data, forward, error_url, method);
        }else if(Constants.mode_access_token.equals(m2c.mode) && !is_api_id_lost(api_id)){
            // The refresh may fetch a new token whose lost_api_ids now list this api_id, so the
            // check is repeated after it.
            refresh_access_token();
            if(is_api_id_lost(api_id)){
                url = create_url(api_id, data, forward, error_url, method);
            }else{
                // If the refresh failed or gave no token, the url is built with an empty token.
                String access_token = "";
                TokenObj token_obj = this.access_token_obj;
                if(token_obj!=null && token_obj.token_id != null){
                    access_token = token_obj.token_id;
                }
                url = create_access_token_url(api_id, access_token, data, forward, error_url, method);
            }
        }else{
            if(m2c.open_termianl && (m2c.tid==null || m2c.tid.equals(""))){
                refresh_terminal();
            }

            url = create_url(api_id, data, forward, error_url, method);
        }
        logger.info("url:"+url);
        logger.info("【 M2.SDK.get_url.END 】");
        return  url;
    }

    /**
     * <p>明文模式，发送请求</p>
     * @param api_id    接口
     * @param data      数据
     * @return
     */
    private ReturnObj send_request(String api_id, String data) {
        // With terminal mode on, a missing tid is filled by a check-in first, and a 402 answer
        // causes one more check-in and one retry; the url is rebuilt after the check-in rather
        // than reused.
        ReturnObj ret_obj = new ReturnObj();
        if (m2c.open_termianl) {
            if (m2c.tid == null || m2c.tid.equals("")) {
                refresh_terminal();
            }
            ret_obj = do_send(create_url(api_id,data),data);
            if ("402".equals(ret_obj.get_err_code())) {
                refresh_terminal();
                ret_obj = do_send(create_url(api_id,data),data);
            }
        } else {
            ret_obj = do_send(create_url(api_id,data),data);
        }
        return ret_obj;
    }

    /**
     * @param api_id    接口
     * @param data      数据
     * @return
     */
    private ReturnObj send_ca_request(String api_id, String data) {
        // Same check-in and single 402 retry as send_request, but each url comes from the
        // create_url overload that takes this object.
        ReturnObj ret_obj = new ReturnObj();
            if (m2c.open_termianl) {
                if (m2c.tid == null || m2c.tid.equals("")) {
                    refresh_terminal();
                }
                ret_obj = do_send(create_url(this,api_id,data),data);
                if ("402".equals(ret_obj.get_err_code())) {
                    refresh_terminal();
                    ret_obj = do_send(create_url(this,api_id,data),data);
                }
            } else {
                ret_obj = do_send(create_url(this,api_id,data),data);
            }
        return ret_obj;
    }



    /**
     * <p>密文模式，获取Token并发送请求</>
     * @param api_id
     * @param data
     * @return
     */
    private ReturnObj send_access_token(String api_id, String data) {
        logger.info("【 M2.SDK.send_access_token.START 】");
        logger.debug("api_id:"+api_id);
        logger.debug("  data:"+data);
        ReturnObj ret_obj = new ReturnObj();
        // No token, or a failed fetch, gives 407 with the fetch's error text; a token that expired
        // between the refresh and this read gives 406 without any request.
        ReturnObj ret_obj_n = refresh_access_token() ;
        TokenObj token_obj = access_token_obj;
        if (token_obj == null || !ret_obj_n.is_ok()) {
            ret_obj.set_err_code("407",ret_obj_n.show_err_text());
        } else {
            if (token_obj.is_failure()) {
                ret_obj.set_err_code("406");
            } else {
                ret_obj = do_filter_send(ret_obj,api_id,data) ;
                logger.debug("ret_obj:"+ret_obj);
                // A 406 or 407 answer drops the cached token and fetches a new one once; a second
                // rejection is returned as it is, so this never loops.
                if ("406".equals(ret_obj.get_err_code()) || "407".equals(ret_obj.get_err_code())) {
                    access_token_obj = null;

                    ret_obj_n = refresh_access_token() ;
                    if (access_token_obj == null || !ret_obj_n.is_ok()) {
                        ret_obj.set_err_code("407",ret_obj_n.show_err_text());
                    } else {
                        ret_obj = do_filter_send(ret_obj,api_id,data) ;
                    }
                }
            }
        }
        logger.info("【 M2.SDK.send_access_token.END 】");
        logger.debug("ret_obj:"+ret_obj);
        return ret_obj;
    }

    private ReturnObj do_filter_send(ReturnObj ret_obj,String api_id, String data) {
        // The incoming ret_obj is overwritten in both branches, so only the new answer is
        // returned.
        if(is_api_id_lost(api_id)){
            ret_obj = do_send(create_url(api_id,data),data);
        }else {
            TokenObj token_obj = access_token_obj;
            // A token that another sender dropped meanwhile goes as an empty one: the service
            // answers 407, as for any rejected token.
            ret_obj = do_send( create_access_token_url(api_id,token_obj == null ? "" : token_obj.token_id),data);
        }
        return ret_obj;
    }

    /**
     * Synchronized so that concurrent senders fetch at most one token at a time; while the cached
     * token is still valid, the new empty ReturnObj comes back without any request.
     */
    private synchronized ReturnObj refresh_access_token() {
        ReturnObj ret_obj = new ReturnObj();
        // An expired token is dropped first so that the fetch below runs.
        if(access_token_obj != null && access_token_obj.is_failure()){
            access_token_obj = null;
        }
        if (access_token_obj == null){
            if (m2c.open_termianl) {
                if (m2c.tid == null || m2c.tid.equals("")) {
                    refresh_terminal();
                }
                ret_obj = do_send( create_get_access_token_url(),null);
                if ("402".equals(ret_obj.get_err_code())) {
                    refresh_terminal();
                    ret_obj = do_send( create_get_access_token_url(),null);
                }
            } else {
                ret_obj = do_send( create_get_access_token_url(),null);
            }
            logger.info("ret_obj:"+ret_obj);
            if (ret_obj.is_ok()) {

                String access_token = ret_obj.get("access_token");
                // An ok answer without an access_token leaves the cache empty, and the caller then
                // finds a null token.
                if(access_token != null && !access_token.equals("")){
                    long expire =  TokenObj.ACCESS_TOKEN_TIME_OUT; // 默认有效期 2H
                    try {
                        // With expire in seconds, 950 ms per second gives 95% of the term, for
                        // example 7200 gives 6,840,000 ms; a missing or non-numeric value throws
                        // in parseInt and keeps the default, and the long product cannot overflow.
                        expire = 950L * Integer.parseInt(ret_obj.get("expire"));// 按有效期的95%提前更新
                    }catch (Exception e){
                        // ignore ...
                    }
                    access_token_obj = new TokenObj(access_token ,expire);
                    // The raw expire, start_time and lost_api_ids stay on the token;
                    // is_api_id_lost reads lost_api_ids from here.
                    access_token_obj.put("expire",ret_obj.get("expire"));
                    access_token_obj.put("start_time",ret_obj.get("start_time"));
                    access_token_obj.put("lost_api_ids",ret_obj.get_obj("lost_api_ids"));
                }
            }
        }
        return ret_obj;
    }

    /**
     * 检验token是否合法
     * @param sid
     * @param aid
     * @param tid
     * @param api_id
     * @param token
     * @return
     */
    public ReturnObj check_token(String sid, String aid, String tid,String api_id,String token) {
        logger.info("【 M2.SDK.check_token.START 】");
        logger.debug("   sid:"+sid);
        logger.debug("   aid:"+aid);
        logger.debug("   tid:"+tid);
        logger.debug("api_id:"+api_id);
        logger.debug(" token:"+token);
        // Builds the check url only from the given values, without reading the cached token or the
        // terminal state.
        ReturnObj ret_obj = do_send(create_token_url(sid,aid,tid,api_id,token),null);
        logger.info("ret_obj:"+ret_obj);
        logger.info("【 M2.SDK.check_token.END 】");
        return ret_obj;
    }

    /**
     * No retry here: on failure, or when the answer carries op_err_code, tid keeps its old value,
     * so an empty tid makes the next call check in again.
     */
    private void refresh_terminal() {
        ReturnObj ret_obj = new ReturnObj();
        String api_id = m2c.api_id_terminal_checkin;
        String data = create_terminal_checkin_data();
        ret_obj = do_send( create_url(m2c.url,m2c.aid,null,null,api_id,data),data);
        if (ret_obj.is_ok() && ret_obj.get("op_err_code") == null) {
            // Each value goes into the live config and also to Config.set under the keys spelled
            // as they stand.
            m2c.setTid(ret_obj.get("tid"));
            m2c.setTkey(ret_obj.get("tkey"));
            m2c.setTermianl_key_end_time(ret_obj.get("key_end_time"));
            m2c.setTermianl_deadline_time(ret_obj.get("deadline_time"));
            m2c.setTermianl_register_time(ret_obj.get("register_time"));

            Config.set("tid",ret_obj.get("tid"));
            Config.set("tkey",ret_obj.get("tkey"));
            Config.set("termianl_key_end_time",ret_obj.get("key_end_time"));
            Config.set("termianl_deadline_time",ret_obj.get("deadline_time"));
            Config.set("termianl_register_time",ret_obj.get("register_time"));
        }
    }

    private String create_terminal_checkin_data() {
        Map<String, String> map = new HashMap<String, String>();
        // imei joins the MAC and the IP with an underscore; the same two values are also sent on
        // their own.
        map.put("imei", GetInfo.get_mac()+"_"+GetInfo.get_ip());
        map.put("tname", GetInfo.get_user_name());
        map.put("source_os", GetInfo.get_os_name());
        map.put("source_version",GetInfo.get_os_version());
        map.put("source_model",GetInfo.get_os_arch());
        map.put("source_mac",GetInfo.get_mac());
        map.put("source_ip",GetInfo.get_ip());
        map.put("source_more",GetInfo.get_os_more());
        map.put("app_code",this.m2c.aid);
        map.put("app_version",this.m2c.app_version);
        map.put("app_more",this.m2c.get_app_more());
        return JsonUtil.to_json(map);
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Without a valid token nothing counts as lost, so before the first fetch every api_id takes
     * the token route, and an expired token's list is ignored until a refresh replaces it.
     */
    public boolean is_api_id_lost(String api_id) {
        boolean is_lost_flag =  false;
        TokenObj token_obj = access_token_obj;
        if(token_obj != null && !token_obj.is_failure()){
            // A stored value that is not a List throws ClassCastException here.
            List<String> lost_api_ids = (List<String>)token_obj.get_obj("lost_api_ids");
            if(lost_api_ids != null) {
                if (lost_api_ids.contains(api_id)) {
                    is_lost_flag  = true;
                }
            }
        }
        logger.info("api_id:"+api_id + " is lost > " + is_lost_flag);
        return  is_lost_flag;
    }
}
