/*
 * Holds a token identifier with a creation timestamp and a lifetime in milliseconds, and also
 * works as a map of attached values. Each constructor fills in whatever of id, start time and
 * lifetime it is not given, using a generated id, the current clock and the ten-minute default.
 * is_failure then compares start plus lifetime against the current time.
 */
package com.vallevan.m2.sdk;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

 /**
  * M2 接入SDK-Token实例验证码对象
  */
public class TokenObj extends HashMap implements Serializable{

	public static final int	DEFAULT_TIME_OUT	= 600000;			// 缺省超时时间-10分钟
	public static final int	ACCESS_TOKEN_TIME_OUT	= 7200000;	// access token 超时时间-2小时
	
	public String token_id;				// 验证码ID
	public long created_time = 0;		// 创建时间
	public long time_long = -1;			// 超时时间长度 毫秒
	
	public TokenObj(){
		this.token_id = create_token_id();
		this.created_time = new Date().getTime();
		this.time_long = DEFAULT_TIME_OUT;
	}
	public TokenObj(String token_id){
		this.token_id = token_id;
		this.created_time = new Date().getTime();
		this.time_long = DEFAULT_TIME_OUT;
	}
	public TokenObj(String token_id, long time_long){
		this.token_id = token_id;
		this.created_time = new Date().getTime();
		this.time_long = time_long;
	}
	public TokenObj(int time_long){
		this.token_id = create_token_id();
		this.created_time = new Date().getTime();
		this.time_long = time_long;
	}
	public TokenObj(long created_time, int time_long){
		this.token_id = create_token_id();
		this.created_time = created_time;
		this.time_long = time_long;
	}
	
	/**
	 * 获取 属性值对象
	 * @param key ...
	 * @return 返回 属性值对象 ...
	 */
	public Object get_obj(String key){
		return super.get(key);
	}
	
	/**
	 * 检测是否超时
	 * @return 是否超时 ...
	 */
	public boolean is_failure(){
		// Expiry is inclusive: a token created at 1000 with the 600000 default fails from 601000
		// on.
		return created_time+time_long <= new Date().getTime();
	}

	/**
	 * 获取 属性值字符串
	 * @param key ...
	 * @return 返回 属性值字符串 ...
	 */
	public String get(String key){
		// Concatenating with an empty string turns a missing key or null value into the text
		// "null" rather than returning null.
		return ""+super.get(key);
	}
	
	/*=====================
	 *  H E L P E R
	 *=====================*/
	public static String create_token_id(){
		// Joins two random UUIDs around the current millisecond time, then strips every hyphen,
		// giving 32 hex digits, the decimal time, then 32 more hex digits.
		String token_id = "";
		token_id += UUID.randomUUID().toString();
		token_id += new Date().getTime();
		token_id += UUID.randomUUID().toString();
		token_id = token_id.replace("-", "");
		return token_id;
	}
	public String toString() {
		StringBuilder str_buld = new StringBuilder();
		str_buld.append("{");
		str_buld.append("token_id:").append(this.token_id).append(";");
		str_buld.append("time_long:").append(this.time_long).append(";");
		str_buld.append("created_time:").append(this.created_time).append(";");
		str_buld.append("data:").append(super.toString()).append("");
		str_buld.append("}");
		return str_buld.toString();
	}
}
