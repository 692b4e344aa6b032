package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.common.Config;

/**
 * M2 : API访问的SDK包，用来和后台Api服务器通信
 *
 */
public class M2 {

    /**
     * Built once when the class loads, from Config.m2c; build(), send() and get() all share this
     * one instance.
     */
    public static M2Obj m2o = new M2Obj(Config.m2c);

    /**
     * 这个方法使用了默认的配置文件
     * 
     * @return M2Obj 这个M2Obj可以直接使用来访问后台服务
     */
    public static M2Obj build(){
        return m2o;
    }
    /**
     * 调用API时使用指定的配置文件,这个方法使用了指定的配置文件
     * 
     * @param m2_config_filepath 配置文件
     * @return M2Obj 这个M2Obj可以直接使用来访问后台服务
     */
    public static M2Obj build(String m2_config_filepath) {
        // Every call reads the file again and returns a new M2Obj; nothing is cached per path.
        return new M2Obj(new M2Config(m2_config_filepath));
    }

    /**
     * 调用API时使用指定的配置数据
     * 
     * @param m2c M2Config指定数据
     * @return M2Obj 这个M2Obj可以直接使用来访问后台服务
     */
    public static M2Obj build(M2Config m2c) {
        return new M2Obj(m2c);
    }

    /**
     * 传递调用方式,及参数调用API
     *
     * @param api_id String 待调用的接口id
     * @param data String 参数数据
     * @return ReturnObj
     */
    public static ReturnObj send(String api_id, String data) {
        // Always uses the shared default instance, whatever config other callers passed to build.
        return m2o.send(api_id, data);
    }

    /**
     * 传递调用方式，和参数调用api并且直接返回数据结果
     *
     * @param api_code String API编码
     * @param data String json格式的参数数据
     * @return String 如果成功直接是API返回数据的json字符串，失败就是异常内容的json字符串
     */
    public static String get(String api_code, String data) {
        return m2o.get(api_code, data);
    }

    /**
     * 命令行调用：打印 get(api_id, data) 的结果，配置取自 m2.properties 或 -Dm2_config_filepath=FILE
     *
     * @param args api_id 和 json格式的参数数据
     */
    public static void main(String[] args) {
        System.out.println(get(args[0], args[1]));
    }
}
