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

/**
 * M2 接入SDK-请求对象
 */
public class RequestObj extends HashMap implements Serializable{
	private static final Logger logger = Logger.getLogger(RequestObj.class.getName());
	
	private String encoding = "UTF-8";
	public HttpServletRequest request;
	public String data;

	public RequestObj(){}
	public RequestObj(HttpServletRequest request){
		this.request = request;
		init();
	}

	public RequestObj(HttpServletRequest request, String encoding){
		this.request = request;
		// encoding is set before init so the body is read and decoded with it.
		this.encoding = encoding;
		init();
	}

	private void init() {
		this.set_data(this.request);
		Map<String,Object> map = null;
		// The map is filled only when data parses as JSON. Plain strings and null data leave it
		// empty.
		if("JSON".equalsIgnoreCase(this.get_data_type())){
			map = JsonUtil.to_map(this.get_data());
		}
		
		if(map != null){
			this.putAll(map);
		}
	}
	
	/**
	 * 设置 data 字符串
	 * @param request ...
	 */
	public void set_data(HttpServletRequest request) {
		// The body is read first, and the "data" request parameter is used only when the body is
		// empty. Either source is then URL-decoded with encoding, so "+" becomes a space. Any
		// exception is swallowed, leaving data as far as it got.
		if (request != null) {
			try {
				InputStream is = request.getInputStream();
				this.data = InputStreamUtils.InputStreamTOString(is, encoding);
				if(this.data == null || this.data.equals("")){
					String data_tmp = request.getParameter("data");
					if(data_tmp != null){
						this.data = data_tmp;
					}
				}
				
				if(this.data!=null){
					this.data = URLDecoder.decode(this.data, encoding);
				}
				is.close();
				is = null;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * 设置 data 字符串
	 * @param data ...
	 */
	public void set_data(String data) {
		this.data = data;
	}

	/**
	 * 获取 data 字符串
	 * @return 返回 data ...
	 */
	public String get_data() {
		return data;
	}

	/**
	 * 获取 data 数据类型
	 * @return 返回 data 数据类型 [JSON,STRING] ...
	 */
	public String get_data_type() {
		String d = get_data();
		if(d!=null && JsonUtil.is_json(d)){
			return "JSON";
		}else{
			return "STRING";
		}
	}
	
	/**
	 * 获取 属性值 字符串
	 * @param key ...
	 * @return 返回 属性值 字符串 ...
	 */
	public String get(String key){
		// Casts the value to String, so a non-string value throws ClassCastException. Use get_obj
		// for those.
		return (String) super.get(key);
	}
	
	/**
	 * 获取 属性值 对象
	 * @param key ...
	 * @return 返回 属性值 对象 ...
	 */
	public Object get_obj(String key){
		return super.get(key);
	}	

	/**
	 * 获取 返回对象转换为JSON
	 * @return 返回对象JSON ...
	 */
	public String to_json() {
		return JsonUtil.to_json(this);
	}
	
	/**
	 * 输出对象内容-字符串
	 * @return 对象内容-字符串 ...
	 */
	public String toString() {
		StringBuilder str_buld = new StringBuilder();
		str_buld.append("{");
		str_buld.append("request:{");
			if(this.request != null){
				str_buld.append(this.request.getQueryString());
			}
		str_buld.append("};");
		str_buld.append("data:").append(super.toString());
		str_buld.append("}");
		return str_buld.toString();
	}
}
