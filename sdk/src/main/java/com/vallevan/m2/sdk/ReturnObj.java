package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.common.Constants;
import com.vallevan.m2.sdk.common.IErrCode;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * M2 接入SDK-返回对象
 */
public class ReturnObj extends HashMap implements IErrCode,Serializable{
	
	public static final String key_err_code = "err_code";
	public static final String key_err_text = "err_text";
	public static final String key_err_msg = "err_msg";
	public static final String key_warn = "warn";
	
	private String data;

	public ReturnObj(){
		init();
	}
	
	public ReturnObj(String data){
		this.data = data;
		init();
	}

	private void init() {
		Map<String,Object> map = null;
		// Null or non-JSON data adds nothing to the map.
		if("JSON".equalsIgnoreCase(this.get_data_type())){
			map = JsonUtil.to_map(this.get_data());
		}
		
		if(map != null){
			this.putAll(map);
		}
	}


	/**
	 * 设置 data
	 * @param data ...
	 */
	public void set_data(String data) {
		// init runs again and putAll writes over existing keys. Keys from earlier data that are
		// missing from the new data remain.
		this.data = data;
		init();
	}

	/**
	 * 获取 data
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
		String data_str = get_data();
		if(data_str!=null && JsonUtil.is_json(data_str)){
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
	 * 判断请求结果是否错误 true:否 false:是
	 * @return 返回错误标记 boolean...
	 */
	public boolean is_ok(){
		// Ok when err_code is absent, null or empty, or is three or more zeros: "000" is ok, while
		// "00" and "0" are not. The right side runs only with a non-empty code, so length() never
		// sees null.
		return !(this.containsKey(key_err_code) && this.get_err_code() != null && !"".equals(this.get_err_code()))
			|| (this.get_err_code().length() > 2 && this.get_err_code().matches("[0]+"));
	}

	/**
	 * 设置错误码
	 * @param err_code 错误码 ...
	 */
	public void set_err_code(String err_code){
		// A null or empty code is ignored, and any earlier code stays. err_text is always set
		// together with the code.
		if (err_code != null && !err_code.equals("")) {
			this.put(key_err_code, err_code);
			this.put(key_err_text, Constants.getErrCodeName(err_code));
		}
	}

	/**
	 * 设置错误码以及错误描述
	 * @param err_code 错误码 ...
	 * @param err_msg 描述 ...
	 */
	public void set_err_code(String err_code, String err_msg){
		set_err_code(err_code);
		// err_msg is stored even when the code was ignored.
		this.put(key_err_msg, err_msg);
	}

	/**
	 * 设置响应结果警告提示信息
	 * @param warn_msg 提示信息 ...
	 */
	public void set_warn(String warn_msg){
		this.put(key_warn, warn_msg);
	}

	
	/**
	 * 获取错误码
	 * @return 错误码 ...
	 */
	public String get_err_code(){
		return this.get(key_err_code);
	}

	/**
	 * 获取错误码
	 * @return 错误码 描述 ...
	 */
	public String get_err_text(){
		return this.get(key_err_text);
	}

	/**
	 * 获取错误码
	 * @return 错误码 描述 ...
	 */
	public String get_err_msg(){
		return this.get(key_err_msg);
	}
	
	/**
	 * 获取响应结果警告提示信息
	 * @return 警告提示信息 ...
	 */
	public String get_warn(){
		return this.get(key_warn);
	}
	
	/**
	 * 显示错误信息
	 * @return 错误提示信息 描述 ...
	 */
	public String show_err_text(){
		String err_text = "";
		// Empty string whenever is_ok holds.
		if(!this.is_ok()){
			err_text = "["+this.get(key_err_code)+"]:"+this.get(key_err_text)+"|"+this.get(key_err_msg);
		}
		return err_text;
	}
	
	/**
	 * 获取 返回对象转换为JSON
	 * @return 返回对象JSON ...
	 */
	public String to_json() {
		return JsonUtil.to_json(this);
	}
	
	/**
	 * 获取 返回结果 字符串 规则：true = data, false = ReturnObjJSON
	 * @return 返回结果 字符串 ...
	 */
	public String result(){
		String ret_data = this.get_data();
		if(!this.is_ok()){
			ret_data = this.to_json();
		}
		return ret_data;
	}
}
