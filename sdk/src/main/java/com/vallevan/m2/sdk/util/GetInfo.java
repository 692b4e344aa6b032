/*
 * Reads JVM system properties, the local host address and the hardware address of the interface
 * bound to it, and returns each as a string. get_os_more joins several properties into one summary
 * line, and main prints every property, the address helpers and environment-variable figures to
 * standard output. Every method is static and reads fresh values on each call, so they share no
 * state. The two network helpers catch their exceptions and return an empty string instead of
 * throwing.
 */
package com.vallevan.m2.sdk.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings("all")
public class GetInfo {
    /**
     * *********************************************************************************************
     * @函数名称: get_os_name 
     * @功能说明: 得到操作系统的名称
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_os_name(){
    	// The key is looked up in the live system properties on each call, so a later
    	// System.setProperty change is seen; a key that is not defined gives null.
    	Properties props = System.getProperties(); //系统属性
    	String os_name = props.getProperty("os.name"); //操作系统的名称
    	return os_name;
	}
	
	/**
     * *********************************************************************************************
     * @函数名称: get_os_arch 
     * @功能说明: 得到该操作系统的构架
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_os_arch(){
    	Properties props = System.getProperties(); //系统属性
    	String os_arch = props.getProperty("os.arch"); //该操作系统的构架
    	return os_arch;
	}
	
	/**
     * *********************************************************************************************
     * @函数名称: get_os_version 
     * @功能说明: 得到操作系统的版本
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_os_version(){
    	Properties props = System.getProperties(); //系统属性
    	String os_version = props.getProperty("os.version"); //操作系统的版本
    	return os_version;
	}
	
	/**
     * *********************************************************************************************
     * @函数名称: get_os_more 
     * @功能说明: 得到操作系统的主要信息摘要
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_os_more(){
    	// Builds three semicolon-terminated groups with values separated by spaces, in the form
    	// "os:<name> <version> <arch>;java:<version>;user:<name> <home> <dir>;". An absent
    	// property is appended by StringBuilder as the text null.
    	StringBuilder str = new StringBuilder();
    	
    	str.append( "os:" ).append(System.getProperties().getProperty("os.name")).append(" "); //操作系统的名称
    	str.append( System.getProperties().getProperty("os.version")).append(" "); //操作系统的版本
    	str.append( System.getProperties().getProperty("os.arch")).append(";"); //该操作系统的构架
    	
    	str.append( "java:" ).append(System.getProperties().getProperty("java.version")).append(";"); //Java的运行环境版本
    	
    	
    	str.append("user:").append( System.getProperties().getProperty("user.name")).append(" "); //用户的账户名称
    	str.append( System.getProperties().getProperty("user.home")).append(" ");  //用户的主目录
    	str.append( System.getProperties().getProperty("user.dir")).append(";"); //用户的当前工作目录
    	
    	return str.toString();
	}	

	/**
     * *********************************************************************************************
     * @函数名称:  get_user_name
     * @功能说明: 得到系统账号:user.name
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_user_name(){
    	Properties props = System.getProperties(); //系统属性
    	String user_name = props.getProperty("user.name"); //得到系统账号:user.name
    	return user_name;
	}
	
	/**
     * *********************************************************************************************
     * @函数名称: get_ip 
     * @功能说明: 得到IP地址
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_ip(){
    	// getLocalHost resolves this machine's configured host name, so the result is whatever
    	// address that name maps to, which may be a loopback address. A host name that cannot be
    	// resolved yields an empty string rather than an exception.
    	try {
    		String ip = InetAddress.getLocalHost().getHostAddress(); // 得到IP地址
    		return ip;
    		
		} catch (UnknownHostException e) {
			return "";
		}

	}
	
	/**
     * *********************************************************************************************
     * @函数名称: get_mac 
     * @功能说明: 得到MAC地址
     * @返回结果: String
     ***********************************************************************************************
     */
	public static String get_mac(){
        // Starts empty and is returned unchanged on every early exit and on either caught
        // exception, so callers get an empty string whenever no MAC can be read.
        String MAC = "";
        try {
        	//得到本地对象
            InetAddress current_ip = InetAddress.getLocalHost();
            //通过InetAddress得到网络接口NetworkInterface
            NetworkInterface network = NetworkInterface.getByInetAddress(current_ip); 
            // getByInetAddress returns null when no local interface carries the resolved host
            // address.
            if (network == null) {
                return MAC;
            }
            
            //取网络接口上绑定的第一个IP（结果未使用）
            network.getInetAddresses().nextElement().getAddress();
            //取得MAC地址的字节，逐字节转换为16进制并以"-"分隔
            byte[] mac = network.getHardwareAddress();
            // getHardwareAddress gives null when the interface has no hardware address or it
            // cannot be read.
            if (mac == null) {
                return MAC;
            }
            // One Formatter accumulates every byte, so each toString returns the whole text so far
            // and the last pass leaves the full address. For bytes 0x00, 0x1A, 0xFF the result is
            // 00-1A-FF, and a negative byte prints as its unsigned two-digit hex value. An empty
            // array skips the loop and leaves the empty string.
            Formatter formatter = new Formatter();
            for( int i = 0;i < mac.length; i++){
            	// The ternary adds "-" after every byte except the last, so n bytes give n-1
            	// separators.
            	MAC = formatter.format(Locale.getDefault(), "%02X%s", mac[i], (i < mac.length - 1) ? "-" : "").toString();
            }
        } catch (SocketException | UnknownHostException e) {
        }
        
        return MAC;
	}
	
	/**
     * *********************************************************************************************
     * @函数名称: main 
     * @功能说明: Java获取系统相关的属性
     * @返回结果: void
     ***********************************************************************************************
     */
	public static void main(String[] args) {
    	//获取系统属性
    	Properties props = System.getProperties(); //系统属性
    	
    	
    	// Each line joins a label to a property value; a key that the running JVM does not define
    	// prints as null.
    	System.out.println("Java的运行环境版本：" + props.getProperty("java.version"));
    	System.out.println("Java的运行环境供应商：" + props.getProperty("java.vendor"));
    	System.out.println("Java供应商的URL：" + props.getProperty("java.vendor.url"));
    	System.out.println("Java的安装路径：" + props.getProperty("java.home"));
    	System.out.println("Java的虚拟机规范版本：" + props.getProperty("java.vm.specification.version"));
    	System.out.println("Java的虚拟机规范供应商：" + props.getProperty("java.vm.specification.vendor"));
    	System.out.println("Java的虚拟机规范名称：" + props.getProperty("java.vm.specification.name"));
    	System.out.println("Java的虚拟机实现版本：" + props.getProperty("java.vm.version"));
    	System.out.println("Java的虚拟机实现供应商：" + props.getProperty("java.vm.vendor"));
    	System.out.println("Java的虚拟机实现名称：" + props.getProperty("java.vm.name"));
    	System.out.println("Java运行时环境规范版本：" + props.getProperty("java.specification.version"));
    	System.out.println("Java运行时环境规范供应商：" + props.getProperty("java.specification.vendor"));
    	System.out.println("Java运行时环境规范名称：" + props.getProperty("java.specification.name"));
    	System.out.println("Java的类格式版本号：" + props.getProperty("java.class.version"));
    	System.out.println("Java的类路径：" + props.getProperty("java.class.path"));
    	System.out.println("加载库时搜索的路径列表：" + props.getProperty("java.library.path"));
    	System.out.println("默认的临时文件路径：" + props.getProperty("java.io.tmpdir"));
    	System.out.println("一个或多个扩展目录的路径：" + props.getProperty("java.ext.dirs"));
    	System.out.println("操作系统的名称：" + props.getProperty("os.name"));
    	System.out.println("操作系统的构架：" + props.getProperty("os.arch"));
    	System.out.println("操作系统的版本：" + props.getProperty("os.version"));
    	System.out.println("文件分隔符：" + props.getProperty("file.separator"));   //在 unix 系统中是＂／＂
    	System.out.println("路径分隔符：" + props.getProperty("path.separator"));   //在 unix 系统中是＂:＂
    	System.out.println("行分隔符：" + props.getProperty("line.separator"));   //在 unix 系统中是＂\n＂
    	System.out.println("用户的账户名称：" + props.getProperty("user.name"));
    	System.out.println("用户的主目录：" + props.getProperty("user.home"));
    	System.out.println("用户的当前工作目录：" + props.getProperty("user.dir"));
    	
    	/*
    	 * 获得IP地址、MAC地址及信息摘要
    	 */
    	System.out.println("得到IP地址："+get_ip());
    	System.out.println("得到MAC地址："+get_mac());
    	System.out.println("主要信息摘要："+get_os_more());
    	/*
    	 * 获得环境变量
    	 */
    	System.out.println("System.getenv()：" + System.getenv());
    	// size counts environment entries. The next two lines measure the map's toString text,
    	// first in characters and then in bytes under the platform default charset, and the two
    	// differ whenever a name or value holds non-ASCII characters.
    	System.out.println("System.getenv().size()：" + System.getenv().size());
    	System.out.println("System.getenv().length()：" + System.getenv().toString().length());
    	System.out.println("System.getenv().length：" + System.getenv().toString().getBytes().length);
   	}
	

}
