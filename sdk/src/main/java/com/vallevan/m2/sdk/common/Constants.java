/*
 * Holds fixed string settings for the SDK (config file name, cache namespace, charset, sign type,
 * data formats, access modes, key file names) and a table from error code strings to Chinese
 * descriptions. The table is filled once in the static block and read through getErrCodeName,
 * which never returns null.
 */
package com.vallevan.m2.sdk.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Constants  implements IErrCode,Serializable
{
	/**
	 * Used by Config when the m2_config_filepath system property is absent or empty.
	 */
	public static final String default_config_file_path = "m2.properties";
	public static final String default_cache_namespace = "m2.sdk@";
	public static final String default_api_id_link_flag = "@";
	
	public static final String default_charset = "UTF-8";
	public static final String default_sign_type = "SHA-1";
	public static final String default_format = "JSON";
	public static final String mode_plain = "0";
	public static final String mode_access_token = "1";
	
	public static final String data_type_json = "JSON";
	public static final String data_type_xml = "XML";
	public static final String data_type_string = "STRING";
	
	/**
	 * Name of both the system property read by Config and the servlet init parameter read by
	 * AbsCoreServlet.init_obj.
	 */
	public static final String key_m2_config_filepath = "m2_config_filepath";
	/**
	 * Check-in API id that Config.api_id_terminal_checkin falls back to when terminals are open.
	 */
	public static final String api_id_dp_terminal_checkin = "dp@v1.terminal.checkin";
	
	/**
	 * api_code that makes AbsCoreServlet register an access token itself instead of calling
	 * do_request.
	 */
	public static final String api_code_access_token_register = "access_token.register";
	
	public static final String default_private_key_filepath = "privateKey.keystore";
	public static final String default_public_key_filepath = "publicKey.keystore";
	
	/**
	 * Keys are three-digit code strings such as "404"; values are the messages. It is written only
	 * in the static block below.
	 */
	private static final Map<String, String> err_code_map = new HashMap<String, String>();
	static
	{
		// 签名错误
		err_code_map.put("400", "签名错误");
		// 访问被拒绝（未进行授权或授权已过期）
		err_code_map.put("401", "访问被拒绝（未进行授权或授权已过期）");
		// 密钥失效
		err_code_map.put("402", "密钥失效");
		// 禁止访问（不允许访问的资源）
		err_code_map.put("403", "禁止访问（不允许访问的资源）");
		// 未找到请求的内容（如：接口ID错误，地址错误，页面丢失）
		err_code_map.put("404", "未找到请求的内容（如：接口ID错误，地址错误，页面丢失）");
		// Token已失效
		err_code_map.put("405", "Token已失效");
		// Access_Token已失效
		err_code_map.put("406", "Access_Token已失效");
		// 未找到访问令牌
		err_code_map.put("407", "未找到访问令牌");
		// 服务向M2验证token有效性失败
		err_code_map.put("408", "服务向M2验证token有效性失败");
		// 缺少必要参数
		err_code_map.put("410", "缺少必要参数");
		// 非法访问
		err_code_map.put("450", "非法访问");
		// 非法访问，重复发送超限
		err_code_map.put("451", "非法访问，重复发送超限");
		// 非法访问，请求频次超限
		err_code_map.put("452", "非法访问，请求频次超限");
		// 非法访问，黑名单
		err_code_map.put("453", "非法访问，黑名单");
		// 非法访问，数据超出允许最大值
		err_code_map.put("454", "非法访问，数据超出允许最大值");
		// 服务器内部错误（如：系统错误，其他未知错误）
		err_code_map.put("500", "服务器内部错误（如：系统错误，其他未知错误）");
		// 服务器无法完成请求的功能（如：功能未实现）
		err_code_map.put("501", "服务器无法完成请求的功能（如：功能未实现）");
		// 错误的URL地址
		err_code_map.put("502", "错误的URL地址");
		// 服务器请求超时
		err_code_map.put("503", "服务器请求超时");
		// 服务器响应超时
		err_code_map.put("504", "服务器响应超时");
		// 请求版本不受支持（如：版本太低）
		err_code_map.put("505", "请求版本不受支持（如：版本太低）");
		// 主机IP地址无法确定
		err_code_map.put("506", "主机IP地址无法确定");
		// 请求出现未知服务异常
		err_code_map.put("507", "请求出现未知服务异常");
		// 不支持字符编码
		err_code_map.put("508", "不支持字符编码");
		// URL连接未找到
		err_code_map.put("509", "URL连接未找到");
		// 校验参数错误
		err_code_map.put("510", "校验参数错误");
	}
	/**
	 * Returns "" both for a null code and for one not in the table: "999", for example, gets null
	 * from the map, which is turned into "". Callers can therefore concatenate the result without
	 * a null check.
	 */
	public static String getErrCodeName(String errCode)
	{
		String name = "";
		if (errCode != null)
		{
			name = err_code_map.get(errCode);
		}
		if (name == null)
		{
			name = "";
		}
		return name;
	}
	/**
	 * Hands out the live map itself, not a copy, so a put or remove by any caller changes what
	 * getErrCodeName returns everywhere.
	 */
	public static Map<String, String> getErrCodeMap()
	{
		return err_code_map;
	}
}
