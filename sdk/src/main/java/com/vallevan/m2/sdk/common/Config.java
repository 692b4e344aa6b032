/*
 * Loads one shared Properties set when the class is first used, from the file named by the
 * m2_config_filepath system property or from m2.properties when that property is absent or empty,
 * and builds the shared M2Config from the same path. Every accessor reads that single conf object,
 * so a set call is seen by all later reads in the JVM. String accessors return null for missing
 * keys, while flag and number accessors turn missing or malformed values into fixed defaults.
 */
package com.vallevan.m2.sdk.common;

import com.vallevan.m2.sdk.M2Config;
import com.vallevan.m2.sdk.util.PropertiesUtil;

import java.util.Properties;

public class Config
{
	/**
	 * Default M2Config built from the same file as conf; AbsCoreServlet reuses it when no init
	 * parameter names another file.
	 */
	public static M2Config m2c = null;
	// 配置1：用于获取Configuration配置文件参数信息
	public static Properties conf;
	static
	{
		conf = null;
		String m2_config_filepath = System.getProperty(Constants.key_m2_config_filepath);
		if (m2_config_filepath == null || m2_config_filepath.equals("")){
			m2_config_filepath = Constants.default_config_file_path;
		}
		conf = PropertiesUtil.loadProperties(m2_config_filepath);
		// Falls back to an empty Properties when loading yields null, so get returns null for
		// every key instead of throwing.
		if (conf == null)
		{
			conf = new Properties();
		}
		m2c = load(m2_config_filepath);
	}
	
	public static M2Config load(String m2_config_filepath){
		return new M2Config(m2_config_filepath);
	}
	public static String get(String key)
	{
		return conf.getProperty(key);
	}
	public static void set(String key, String value)
	{
		conf.setProperty(key, value);
	}
	public static String app_key()
	{
		return get("app_key");
	}
	public static String mode()
	{
		return get("mode");
	}
	public static String url_ac()
	{
		return get("url_ac");
	}
	public static String url_ac_token()
	{
		return get("url_ac_token");
	}
	public static String url_token()
	{
		return get("url_token");
	}
	public static String app_code()
	{
		return get("app_code");
	}
	/**
	 * Opt-out flag: only false, f, no, n or 0 (any case) turn it off, so a missing key yields
	 * true.
	 */
	public static boolean is_data_sign()
	{
		String data_sign = get("data_sign");
		if ("false".equalsIgnoreCase(data_sign) || "f".equalsIgnoreCase(data_sign)
				|| "no".equalsIgnoreCase(data_sign) || "n".equalsIgnoreCase(data_sign)
				|| "0".equalsIgnoreCase(data_sign))
		{
			return false;
		}
		return true;
	}
	/**
	 * Same opt-out parsing as is_data_sign: a missing or unrecognised value counts as true.
	 */
	public static boolean is_open_ca()
	{
		String open_ca = get("open_ca");
		if ("false".equalsIgnoreCase(open_ca) || "f".equalsIgnoreCase(open_ca)
				|| "no".equalsIgnoreCase(open_ca) || "n".equalsIgnoreCase(open_ca)
				|| "0".equalsIgnoreCase(open_ca))
		{
			return false;
		}
		return true;
	}
	public static String aid()
	{
		return get("aid");
	}
	public static String url()
	{
		return get("url");
	}
	public static String sid()
	{
		return get("sid");
	}
	public static String app_version()
	{
		return get("app_version");
	}
	/**
	 * Opt-in flag: only true, t, yes, y or 1 (any case) turn it on, and a missing or other value
	 * yields false; memcached_open and open_termianl parse the same way.
	 */
	public static boolean debug()
	{
		String debug = get("debug");
		if ("true".equalsIgnoreCase(debug) || "t".equalsIgnoreCase(debug)
				|| "yes".equalsIgnoreCase(debug) || "y".equalsIgnoreCase(debug)
				|| "1".equalsIgnoreCase(debug))
		{
			return true;
		}
		return false;
	}
	public static int http_connect_timeout()
	{
		try{
			// A missing key concatenates to the text "null", which fails to parse, so 60 is
			// returned; any non-integer text ends the same way.
			return Integer.parseInt(conf.get("http_connect_timeout")+"");
		}catch(NumberFormatException e){}
		return 60;
	}
	public static int http_read_timeout()
	{
		try{
			return Integer.parseInt(conf.get("http_read_timeout")+"");
		}catch(NumberFormatException e){}
		return 300;
	}
	public static String cache_namespace(){
		String cache_namespace = get("cache_namespace");
		if(cache_namespace == null){
			cache_namespace = Constants.default_cache_namespace;
		}
		return cache_namespace;
	}
	public static boolean memcached_open()
	{
		String memcached_open = get("memcached_open");
		if ("true".equalsIgnoreCase(memcached_open) || "t".equalsIgnoreCase(memcached_open)
				|| "yes".equalsIgnoreCase(memcached_open) || "y".equalsIgnoreCase(memcached_open)
				|| "1".equalsIgnoreCase(memcached_open))
		{
			return true;
		}
		return false;
	}
	public static String memcached_server()
	{
		return get("memcached_server");
	}
	public static String api_id_terminal_checkin(){
		String api_id_tci = get("api_id.terminal_checkin");
		// The built-in check-in API id is used only when open_termianl is on and the key is blank;
		// otherwise the stored value, possibly null, is returned.
		if(open_termianl() && (api_id_tci == null || api_id_tci.equals("")))
			api_id_tci = Constants.api_id_dp_terminal_checkin;
		return api_id_tci;
	}
	public static boolean open_termianl(){
		String open = get("open_termianl");
		if ("true".equalsIgnoreCase(open) || "t".equalsIgnoreCase(open) 
				|| "yes".equalsIgnoreCase(open) || "y".equalsIgnoreCase(open) 
				|| "1".equalsIgnoreCase(open))
			return true;
		return false;
	}
	public static String tid(){
		return get("tid");
	}
	public static String tkey(){
		return get("tkey");
	}
	public static String public_key_file() {
		return get("public_key_file");
	}
	public static String private_key_file() {
		return get("private_key_file");
	}
	public static String to_string()
	{
		// Properties prints as {a=1, b=2}, so replacing each ", " puts one a=1 pair per line; the
		// braces stay.
		return (conf + "").replaceAll(", ", "\r\n");
	}
}
