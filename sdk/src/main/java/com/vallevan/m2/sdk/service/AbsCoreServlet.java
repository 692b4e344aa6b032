/*
 * Abstract servlet base that answers GET and POST the same way: it authorises each call by one of
 * three routes, then hands the work to the subclass's do_request with the resolved api_code. A
 * request_ca parameter selects signature checking with the M2 public key. An access_token
 * parameter selects a lookup of a token object in the cache. Otherwise the token is checked
 * through M2.m2o.check_token, and the access_token.register api_code stores a new access token
 * that the second route finds later. Config and cache are set up lazily on the first request, and
 * destroy stops the cache monitor thread.
 */
package com.vallevan.m2.sdk.service;

import com.vallevan.m2.sdk.M2;
import com.vallevan.m2.sdk.M2Config;
import com.vallevan.m2.sdk.RequestObj;
import com.vallevan.m2.sdk.ReturnObj;
import com.vallevan.m2.sdk.TokenObj;
import com.vallevan.m2.sdk.cache.CacheFactory;
import com.vallevan.m2.sdk.common.Config;
import com.vallevan.m2.sdk.common.Constants;
import com.vallevan.m2.sdk.util.CacheMonitor;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jcoreplus.cache.CacheBuilder;

public abstract class AbsCoreServlet extends HttpServlet
{
	private final static Logger logger = Logger.getLogger(AbsCoreServlet.class.getName());
	
	/**
	 * Per-servlet cache of TokenObj entries keyed by the access token string; do_access_token
	 * writes it and do_req_access_token reads it.
	 */
	private CacheBuilder cache = null;
	private CacheMonitor cacheMonitor = null;
	public M2Config m2c = null;
	
	/**
	 * Once m2c is set, later calls return at once; synchronized so concurrent first requests
	 * cannot build two configs or start two monitor threads. A non-blank init parameter overrides
	 * the shared Config.m2c.
	 */
	public synchronized void init_obj(){
		if(m2c != null)
			return;
		String config_filepath = this.getInitParameter(Constants.key_m2_config_filepath);
		if(config_filepath == null || config_filepath.trim().equals("")){
			m2c = Config.m2c;
		}else{
			m2c = Config.load(config_filepath);
		}
		// The cache is built from whichever config was chosen above, and its monitor thread starts
		// only with it, so destroy has at most one thread to interrupt.
		if(cache == null){
			cache = CacheFactory.get_cache(m2c);
			cacheMonitor = new CacheMonitor(cache);
			cacheMonitor.start();
		}
	}
	
	@Override
	public void destroy(){
		// 停止缓存监控
		if(cacheMonitor != null){
			cacheMonitor.interrupt();
		}
	}
	
	/**
	 * GET is served exactly like POST.
	 */
	@Override
	public void doGet(
		HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		this.doPost(request, response);
	}
	
	@Override
	public void doPost(
		HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		logger.info("【 M2.SDK.ABS." + request.getMethod() + ".START 】");
		// Millisecond timestamp used only to tag this request's timing lines; two requests in the
		// same millisecond share it.
		long no = System.currentTimeMillis();
		System.out.println("[req_no:"+no+" init_obj() start_time]:"+System.currentTimeMillis());
		init_obj();
		System.out.println("[req_no:"+no+" init_obj() start_end]:"+System.currentTimeMillis());
		ReturnObj ret_obj = new ReturnObj();
		RequestObj req_obj = new RequestObj(request);
		logger.info("req_obj:" + req_obj);
		try
		{
			// request_ca takes priority over access_token, and its mere presence, even with an
			// empty value, selects signature checking.
			if(null != request.getParameter("request_ca")) {
				System.out.println("[req_no:"+no+" getPublicKey() start_time]:"+System.currentTimeMillis());
				PublicKey publicKey = M2.m2o.getPublicKey();
				System.out.println("[req_no:"+no+" getPublicKey() end_time]:"+System.currentTimeMillis());
				String data = req_obj.get_data();
				String sign = request.getParameter("sign");
				String api_code = request.getParameter("api_code");
				// Checks run in this order and the first failure wins, each reported as 510; the
				// signature is verified over the request data only when all four values are
				// present.
				if(null == publicKey) {
					ret_obj.set_err_code("510", "publicKey is null!");
				} else if(sign == null || "".equals(sign)) {
					ret_obj.set_err_code("510", "sign is null!");
				} else if(data == null || "".equals(data)) {
					ret_obj.set_err_code("510", "data is null!");
				} else if(api_code == null || "".equals(api_code)) {
					ret_obj.set_err_code("510", "api_code is null!");
				} else {
					System.out.println("[req_no:"+no+" verifySign() start_time]:"+System.currentTimeMillis());
					boolean validate = M2.m2o.merchantSignUtil.verifySign(publicKey, data, sign);
					if(!validate) {  //验签失败
						ret_obj.set_err_code("500", "请求数据签名错误！");
						System.out.println("[req_no:"+no+" verifySign() end_time]:"+System.currentTimeMillis());
					} else {
						System.out.println("[req_no:"+no+" verifySign() end_time]:"+System.currentTimeMillis());
						System.out.println("[req_no:"+no+" do_request() start_time]:"+System.currentTimeMillis());
						ret_obj.set_data(this.do_request(api_code, req_obj));
						System.out.println("[req_no:"+no+" do_request() end_time]:"+System.currentTimeMillis());
					}
				}
			} else if(null != request.getParameter("access_token")) {
				ret_obj = this.do_req_access_token(request.getParameter("access_token")
						, request.getParameter("aid")
						, request.getParameter("api_id")
						, req_obj);
			} else {
				// The sid comes from this servlet's config, not from the request; aid, tid, api_id
				// and token are passed as received, possibly null.
				ret_obj = this.do_req_token(m2c.sid
						, request.getParameter("aid")
						, request.getParameter("tid")
						, request.getParameter("api_id")
						, request.getParameter("token")
						, req_obj);
			}			
		} catch (Exception ex) {
			// 缺省为以下错误信息
			ret_obj.set_err_code("500"
					, ex.getMessage() + "|" + ex.toString());
			logger.error(ex.getMessage(), ex);
		}
		logger.info("ret_obj:" + ret_obj);
		response.setContentType("text/json; charset=utf-8");
		PrintWriter out = response.getWriter();
		// On success the subclass's data string is written as is, with no ReturnObj wrapper; only
		// errors are serialised with to_json.
		if (ret_obj.is_ok()){
			out.print(ret_obj.get_data());
		}else{
			out.print(ret_obj.to_json());
		}
		out.close();
		out = null;
		logger.info("【 M2.SDK.ABS." + request.getMethod() + ".END 】");
	}
	
	private ReturnObj do_req_access_token(String access_token, String aid, String api_id, RequestObj req_obj){
		logger.debug("access_token:" + access_token);
		logger.debug("         aid:" + aid);
		logger.debug("      api_id:" + api_id);
		ReturnObj ret_obj = new ReturnObj();
		// aid and api_id are required here; access_token is non-null because this method is
		// reached only when that parameter exists.
		if(aid == null || aid.equals("")){
			ret_obj.set_err_code("510", "aid is null!");
			return ret_obj;
		}
		if(api_id == null || api_id.equals("")){
			ret_obj.set_err_code("510", "api_id is null!");
			return ret_obj;
		}
		// 加载 Aceess_toke 对象
		TokenObj at_obj = (TokenObj)cache.get(access_token);
		// Outcomes: no cached token gives 407, an expired one 406, a token issued for another aid
		// 510, and an api_id not registered on the token 404.
		if(at_obj == null){
			ret_obj.set_err_code("407", "无法获得“服务”中访问令牌！");
		}else{
			// 检测是否失效
			if(at_obj.is_failure()){
				ret_obj.set_err_code("406");
			}else{
				// 检测aid是否一致
				if(!aid.equals(at_obj.get("aid"))){
					ret_obj.set_err_code("510", "aid is error!");
				}else{
					// Resolves api_id to the api_code that do_access_token stored on the token
					// under that api_id.
					String api_code = (String) at_obj.get_obj(api_id);
					if(api_code == null || api_code.equals("")){
						ret_obj.set_err_code("404", "api_code is not fonud! api_id:" + api_id);
					}else{
						ret_obj.set_data(this.do_request(api_code , req_obj));
					}
				}
			}
		}
		return ret_obj;
	}
	private ReturnObj do_req_token(String sid, String aid, String tid, String api_id, String token, RequestObj req_obj){
		ReturnObj ret_obj = new ReturnObj();
		// Any failure from the remote token check is reported as 408 and carries its message.
		ReturnObj ret_obj_n = M2.m2o.check_token(sid, aid, tid, api_id, token);
		if(!ret_obj_n.is_ok()){
			ret_obj.set_err_code("408", ret_obj_n.get_err_msg());
			return ret_obj;
		}
		String api_code = ret_obj_n.get("api_code");
		if(api_code == null || api_code.equals("")){
			ret_obj.set_err_code("404", "api_code is not fonud! api_id:" + api_id);
			return ret_obj;
		}
		// Access token registration is handled here rather than by the subclass, and its ReturnObj
		// replaces the one built above.
		if(Constants.api_code_access_token_register.equals(api_code)){
			ret_obj = this.do_access_token(req_obj);
		}else{
			ret_obj.set_data(this.do_request(api_code , req_obj));
		}
		return ret_obj;
	}
	/**
	request_data : 
	{
"aid":"<aid>",
"access_token":"<access_token>",
"expire":604800,
"api_list":[
	{"api_id":"<api_id>","api_code":"<api_code>"}
	]
	}
	*/
	private ReturnObj do_access_token(RequestObj req_obj) {
		logger.info("【 M2.SDK.ABS.do_access_token.START 】");
		logger.debug("req_obj:" + req_obj);
		ReturnObj ret_obj = new ReturnObj();
		String aid = req_obj.get("aid");
		String access_token = req_obj.get("access_token");
		List<Map<String, String>> api_list = (List) req_obj.get_obj("api_list");
		int expire = 0;
		try{
			// A missing expire gives String.valueOf(null), i.e. "null", which fails to parse and
			// leaves 0; that, like a zero or negative value, fails the check below with 510.
			expire = Integer.parseInt(String.valueOf(req_obj.get_obj("expire")));
		}catch(Exception ex){}
		if(aid == null || aid.equals("")
				|| access_token == null || access_token.equals("") 
				|| api_list == null || api_list.isEmpty() || expire <= 0){
			ret_obj.set_err_code("510", aid + "|" + access_token + "|" + api_list + "|" + expire);
		}else{
			// The TokenObj receives the lifetime in milliseconds, computed in long so a large
			// expire cannot overflow int: 604800 becomes 604800000. The cache add below receives
			// expire unscaled.
			TokenObj token_obj = new TokenObj(access_token, expire * 1000L);
			token_obj.put("aid", aid);
			token_obj.put("start_time", req_obj.get("start_time"));
			String api_id, api_code;
			// Entries lacking api_id or api_code are skipped silently, so a list whose entries are
			// all incomplete still succeeds with no mappings.
			for (Map<String, String> map : api_list) {
				api_id = map.get("api_id");
				api_code = map.get("api_code");
				if(api_id == null || api_id.equals("") || api_code == null || api_code.equals("")){
					continue;
				}
				token_obj.put(api_id, api_code);
			}
			Map<String, String> access_token_map = new HashMap<String, String>();
			access_token_map.put("access_token", access_token);
			// The response only echoes the access token back as {"access_token": ...}.
			ret_obj.set_data(JsonUtil.to_json(access_token_map));
			logger.debug("token_obj:" + token_obj);
			cache.add(access_token, token_obj, expire);
		}
		logger.debug("ret_obj:" + ret_obj);
		logger.info("【 M2.SDK.ABS.do_access_token.END 】");
		return ret_obj;
	}
	// 需子类实现
	public abstract String do_request(String api_code, RequestObj req_obj);
}
