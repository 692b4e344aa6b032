package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.base.M2Base;
import com.vallevan.m2.sdk.common.Config;
import com.vallevan.m2.sdk.util.GetInfo;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * M2 接入SDK-对象
 */

public class M2Obj extends M2Base {
	private final Logger logger = Logger.getLogger(M2Obj.class.getName());

	public M2Config m2c;

	public M2Obj(M2Config m2c) {
		// M2Obj declares its own m2c, which hides the inherited field. Both are assigned so base
		// and subclass code use the same config.
		super.m2c = this.m2c = m2c;
	}

	private TokenObj access_token_obj;

	/**
	 * 清理 AccessToken
	 */
	public void clear_access_token(){
		// The next token-mode call then fetches a new token.
		access_token_obj = null;
	}

	/**
	 * 调用接口-返回字符串内容
	 */
	public String get(String api_code, String data) {
		long s_time = System.currentTimeMillis();
		String ret_data;
		logger.info("api_code:"+api_code);
		logger.info("    data:"+data);
		ReturnObj ret_obj = send(api_code, data);
		if(ret_obj.is_ok()){
			ret_data = ret_obj.get_data();
		}else{
			// On failure the caller gets the ReturnObj as JSON instead of the data, through the
			// same String return.
			ret_data = ret_obj.to_json();
		}
		long e_time = System.currentTimeMillis();
		logger.info("["+s_time+"].["+(e_time-s_time)+"] "+ret_data);
		return ret_data;
	}
	
	/**
	 * 调用接口-返回ReturnObj
	 */
	public ReturnObj send(String service_code, String api_code, String data) {
		// api_id takes the form service_code@api_code.
		return send(service_code+"@"+api_code, data);
	}

	/**
	 * 调用接口-返回ReturnObj
	 */
	public ReturnObj send(String api_id, String data) {
		logger.info("【 M2.SDK.send.START 】 mode:"+m2c.mode+",aid:"+m2c.aid+",api_id:"+api_id);
		logger.debug("data:"+data);
		
		ReturnObj ret_obj = new ReturnObj();
		// Mode "1" sends with an access token unless api_id is listed in the cached token's
		// lost_api_ids. With no cached token nothing counts as lost, so the token path is taken.
		if("1".equals(m2c.mode) && !is_api_id_lost(api_id)){
			ret_obj = send_access_token(api_id, data);
		}else{
			ret_obj = send_request(api_id, data);
		}
		
		logger.info("【 M2.SDK.send.END 】");
		logger.debug("ret_obj:"+ret_obj);
		return ret_obj;
	}

	/**
	 * 获取调用接口连接
	 */
	public String get_url(String service_code, String api_code, String data, String forward) {
		return get_url(service_code+"@"+api_code, data, forward);
	}
	public String get_url(String service_code, String api_code, String data, String forward, String error_url, String method) {
		return get_url(service_code+"@"+api_code, data, forward, error_url, method);
	}
	
	/**
	 * 获取调用接口连接
	 */
	public String get_url(String api_id, String data, String forward) {
		return get_url(api_id, data, forward, null, null);
	}

	/**
	 * 获取调用接口连接
	 */
	public String get_url(String api_id, String data, String forward, String error_url, String method) {
		logger.info("【 M2.SDK.get_url.START 】 mode:"+m2c.mode+",aid:"+m2c.aid+",api_id:"+api_id);
		logger.debug("     data:"+data);
		logger.debug("  forward:"+forward);
		logger.debug("error_url:"+error_url);
		logger.debug("   method:"+method);
		String url="";
		if("1".equals(m2c.mode) && !is_api_id_lost(api_id)){
			ReturnObj ret_obj = new ReturnObj();
			
			refresh_access_token();
			// Checked again after the refresh, since a newly fetched token may bring a
			// lost_api_ids list that contains api_id.
			if(is_api_id_lost(api_id)){
				url = create_url(api_id, data, forward, error_url, method);
			}else{
				String access_token = "";
				// With no usable token the URL is still built, with an empty access token.
				if(this.access_token_obj!=null && this.access_token_obj.token_id != null){
					access_token = access_token_obj.token_id;
				}
				url = create_access_token_url(api_id, access_token, data, forward, error_url, method);
			}
		}else{
			// Checks in first when terminal mode is on and no tid is held yet.
			if(m2c.open_termianl && (m2c.tid==null || m2c.tid.equals(""))){
				refresh_terminal();
			}
			
			url = create_url(api_id, data, forward, error_url, method);
		}
		logger.info("url:"+url);
		logger.info("【 M2.SDK.get_url.END 】");
		return  url;
	}

	/*
	 调用接口-M2.SDK内部
	 */
	private ReturnObj send_request(String api_id, String data){
		ReturnObj ret_obj = new ReturnObj();
		
		if(m2c.open_termianl){
			if(m2c.tid==null || m2c.tid.equals("")){
				refresh_terminal();
			}
			
			ret_obj = do_send(create_url(api_id, data), data);
			if("402".equals(ret_obj.get_err_code())){
				refresh_terminal();
				ret_obj = do_send(create_url(api_id, data), data);
			}
		}else{
			ret_obj = do_send(create_url(api_id, data), data);
		}
		
		return  ret_obj;
	}
	
	/*
	 刷新终端-M2.SDK内部
	 */
	private void refresh_terminal(){
		ReturnObj ret_obj = new ReturnObj();
		String api_id = m2c.api_id_terminal_checkin;
		String data = create_terminal_checkin_data();
		
		ret_obj = do_send(create_url(m2c.url, m2c.aid, null, m2c.app_key, api_id, data), data);
		// Tid, tkey and the terminal times are stored only when the call succeeds and carries no
		// op_err_code. Otherwise the earlier values stay.
		if(ret_obj.is_ok() && ret_obj.get("op_err_code")==null){
			m2c.setTid(ret_obj.get("tid"));
			m2c.setTkey(ret_obj.get("tkey"));
			
			m2c.setTermianl_key_end_time(ret_obj.get("key_end_time"));
			m2c.setTermianl_deadline_time(ret_obj.get("deadline_time"));
			m2c.setTermianl_register_time(ret_obj.get("register_time"));
			
			Config.set("tid", ret_obj.get("tid"));
			Config.set("tkey", ret_obj.get("tkey"));
			
			Config.set("termianl_key_end_time", ret_obj.get("key_end_time"));
			Config.set("termianl_deadline_time", ret_obj.get("deadline_time"));
			Config.set("termianl_register_time", ret_obj.get("register_time"));
		}
	}
	
	/*
	 创建终端认证数据-M2.SDK内部
	 */
	private String create_terminal_checkin_data(){
		// 封装参数
		Map<String,String> map = new HashMap<String,String>();
		
		// imei is the MAC and the IP joined by an underscore.
		map.put("imei", GetInfo.get_mac()+"_"+GetInfo.get_ip());
		map.put("tname", GetInfo.get_user_name());
		
		map.put("source_os", GetInfo.get_os_name());
		map.put("source_version", GetInfo.get_os_version());
		
		map.put("source_model", GetInfo.get_os_arch());
		map.put("source_mac", GetInfo.get_mac());
		map.put("source_ip", GetInfo.get_ip());
		map.put("source_more", GetInfo.get_os_more());
		
		map.put("app_code", m2c.app_code);
		map.put("app_version", m2c.app_version);
		map.put("app_more", m2c.get_app_more());
		
		return JsonUtil.to_json(map);
	}

	/*
	 辅助发送接口方法-M2.SDK内部
	 */
	private ReturnObj do_filter_send(ReturnObj ret_obj, String api_id, String data){
		String url;
		if(is_api_id_lost(api_id)){
			url = create_url(api_id, data);
			ret_obj = do_send(url, data);
		}else{
			// Only reached with access_token_obj non-null, because both callers check it first.
			// The incoming ret_obj is discarded and replaced by the response.
			url = create_access_token_url(api_id, access_token_obj.token_id);
			ret_obj = do_send(url, data);
		}
		
		return  ret_obj;
	}
	
	/*
	 调用接口 基于AccessToken模式-M2.SDK内部
	 */
	private ReturnObj send_access_token(String api_id, String data){
		logger.info("【 M2.SDK.send_access_token.START 】");
		logger.debug("api_id:"+api_id);
		logger.debug("  data:"+data);
		
		ReturnObj ret_obj = new ReturnObj();
		ReturnObj ret_obj_n = refresh_access_token();
		if(this.access_token_obj!=null && ret_obj_n.is_ok()){
			// A token that has already expired after the refresh yields 406 without sending
			// anything.
			if(access_token_obj.is_failure()){
				ret_obj.set_err_code("406");
			}else{
				ret_obj = do_filter_send(ret_obj, api_id, data);
				logger.debug("ret_obj:"+ret_obj);
				
				// On 406 or 407 the token is dropped and fetched again, and the call is retried
				// once. A second failure is returned as it is.
				if("406".equals(ret_obj.get_err_code()) || "407".equals(ret_obj.get_err_code())){
					this.access_token_obj = null;
					ret_obj_n = refresh_access_token();
					if(this.access_token_obj!=null && ret_obj_n.is_ok()){
						ret_obj = do_filter_send(ret_obj, api_id, data);
					}else{
						ret_obj.set_err_code("407", ret_obj_n.show_err_text());
					}
				}
			}
		}else{
			ret_obj.set_err_code("407", ret_obj_n.show_err_text());
		}
		
		logger.info("【 M2.SDK.send_access_token.END 】");
		logger.debug("ret_obj:"+ret_obj);
		return  ret_obj;
	}

	/*
	 刷新AccessToken数据-M2.SDK内部
	 */
	private synchronized ReturnObj refresh_access_token(){
		// Synchronized, so a second concurrent caller waits and then finds the token the first one
		// cached. A token is requested only when none is cached or the cached one has expired.
		// Otherwise an empty ReturnObj is returned, which is_ok treats as success.
		ReturnObj ret_obj = new ReturnObj();
		if(this.access_token_obj != null && this.access_token_obj.is_failure()){
			this.access_token_obj = null;
		}
		if(this.access_token_obj == null){
			if(m2c.open_termianl){
				if(m2c.tid==null || m2c.tid.equals("")){
					refresh_terminal();
				}
				ret_obj = do_send(create_get_access_token_url(), null);
				// A 402 leads to a new terminal check-in and exactly one retry of the token
				// request.
				if("402".equals(ret_obj.get_err_code())){
					refresh_terminal();
					ret_obj = do_send(create_get_access_token_url(), null);
				}
			}else{
				ret_obj = do_send(create_get_access_token_url(), null);
			}
			
			logger.info("ret_obj:"+ret_obj);
			if(ret_obj.is_ok()){
				String access_token = ret_obj.get("access_token");
				if(access_token!=null && !access_token.equals("")){
					int expire = TokenObj.ACCESS_TOKEN_TIME_OUT;
					try {
						// Multiplies expire by 950, not 1000, so the local lifetime ends early:
						// expire "7200" gives 6,840,000 ms, 360,000 short of 7,200,000. A missing
						// or non-numeric expire throws, and ACCESS_TOKEN_TIME_OUT is kept.
						expire = Integer.parseInt(ret_obj.get("expire"))*950;
					} catch (Exception e) {}
					
					this.access_token_obj = new TokenObj(access_token, expire);
					this.access_token_obj.put("expire", ret_obj.get("expire"));
					this.access_token_obj.put("start_time", ret_obj.get("start_time"));
					this.access_token_obj.put("lost_api_ids", ret_obj.get_obj("lost_api_ids"));
				}
			}
		}
		return  ret_obj;
	}

	/**
	 * 检测token
	 */
	public ReturnObj check_token(String sid, String aid, String tid, String api_id, String token) {
		logger.info("【 M2.SDK.check_token.START 】");
		logger.debug("   sid:"+sid);
		logger.debug("   aid:"+aid);
		logger.debug("   tid:"+tid);
		logger.debug("api_id:"+api_id);
		logger.debug(" token:"+token);
		ReturnObj ret_obj = do_send(create_token_url(sid, aid, tid, api_id, token), null);
		logger.info("ret_obj:"+ret_obj);
		logger.info("【 M2.SDK.check_token.END 】");
		return  ret_obj;
	}
	
	/**
	 * 判断api_id 是否属于 access_token_obj 所描述的 lost_api_ids
	 */
	public boolean is_api_id_lost(String api_id){
		boolean is_lost_flag = false;
		if(this.access_token_obj!=null && !this.access_token_obj.is_failure()){
			List<String> lost_api_ids = (List<String>) this.access_token_obj.get_obj("lost_api_ids");
			if(lost_api_ids != null && lost_api_ids.contains(api_id)){
				is_lost_flag = true;
			}
		}
		
		logger.info("api_id:"+api_id+" is lost > "+is_lost_flag);
		return  is_lost_flag;
	}

}
