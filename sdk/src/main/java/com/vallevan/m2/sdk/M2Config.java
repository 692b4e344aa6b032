/*
 * Holds the settings the SDK needs to reach its backend API service, filled either by hand through
 * the public fields and setters or from a properties file through load. load reads the file into
 * conf once, then copies each key into a typed field. Along the way it turns flag strings into
 * booleans, timeout strings into ints with fallbacks, and blank key-file paths into defaults from
 * Constants. The parsing helpers such as debug() and http_connect_timeout() re-read conf on every
 * call, while the getters return the copied fields, so later setter calls change only what the
 * getters report. equals and hashCode compare the copied fields other than url_ca, and never look
 * at conf.
 */
package com.vallevan.m2.sdk;

import com.vallevan.m2.sdk.common.Constants;
import com.vallevan.m2.sdk.util.PropertiesUtil;

import java.util.Properties;

/**
 * 配置数据对象，同时可以传递
 */
public class M2Config {

    /**
     * 应用ID
     */
    public String aid;
    /**
     * 组织编号
     */
    public String sid;
    /**
     * 用来加密数据内容及签名
     */
    public String app_key;
    /**
     * 请求路径
     */
    public String url;
    /**
     * 模式运行环境
     */
    public String mode = Constants.mode_plain;
    /**
     * 认证服务器地址
     */
    public String url_ac;
    /**
     * 认证服务器获取token地址
     */
    public String url_ac_token;
    /**
     * token服务器获取token地址
     */
    public String url_token;
    /**
     * 应用编码
     */
    public String app_code;
    /**
     * 对接应用版本
     */
    public String app_version;
    /**
     * 是否打开调试模式
     */
    public boolean debug = false;
    /**
     * 是否开启数据签名
     */
    public boolean data_sign = true;
    /**
     * 访问后台api服务web超时时间
     */
    public int http_connect_timeout = 60;
    /**
     * 读取后台数据超时时间
     */
    public int http_read_timeout = 300;
    /**
     * 缓存的命名空间
     */
    public String cache_namespace;
    /**
     * 是否开启memcached服务器存储
     */
    public boolean memcached_open = false;
    /**
     * Memcached服务器,当打开时才生效
     */
    public String memcached_server;
    /**
     * API对应的签到接口id
     */
    public String api_id_terminal_checkin = Constants.api_id_dp_terminal_checkin;
    /**
     * 是否开启终端持有
     */
    public boolean open_termianl = false;
    /**
     * 持有终端终端id
     */
    public String tid;
    /**
     * 持有终端的密钥
     */
    public String tkey;
    /**
     * 持有终端的密钥有效期
     */
    public String termianl_key_end_time;
    /**
     * 持有终端SDK截至时间
     */
    public String termianl_deadline_time;
    /**
     * 持有终端的注册时间
     */
    public String termianl_register_time;

    /**
     * 数据签名，加密密钥文件
     */
    public String private_key_file;
    /**
     * 数据解密，解密密钥文件
     */
    public String public_key_file;
    /**
     * 加密密钥密码
     */
    public String private_key_pwd;
    /**
     * 是否开启ca_server
     */
    public boolean open_ca = false;
    /**
     * 第三方认证后台服务地址
     */
    public String url_ca;

    /**
     * 配置存储器
     */
    public Properties conf;

    /**
     * Leaves conf null, so get, set and every helper built on them throw NullPointerException
     * until load runs; the fields keep their declared defaults, such as plain mode, data signing
     * on and timeouts of 60 and 300.
     */
    public M2Config() {

    }

    /**
     * Loads immediately, so the object is fully populated when construction returns.
     */
    public M2Config(String m2_config_filepath) {
        // 加载配置文件
        this.load(m2_config_filepath);
    }

    /**
     * 加载配置文件
     *
     * @param m2_config_filepath String
     */
    public void load(String m2_config_filepath) {
        // Whatever PropertiesUtil returns becomes the backing store for get and set; a null result
        // is replaced by an empty Properties, so every lookup below yields null and each helper
        // falls back to its own default.
        conf = PropertiesUtil.loadProperties(m2_config_filepath);
        if (conf == null) {
            conf = new Properties();
        }
        // Plain string keys are copied as they are, so a missing key sets the field to null; for
        // mode this replaces the Constants.mode_plain initial value with null.
        this.setAid(this.get("aid"));
        this.setSid(this.get("sid"));
        this.setUrl(this.get("url"));
        this.setApp_key(this.get("app_key"));
        this.setMode(this.get("mode"));
        this.setUrl_ac(this.get("url_ac"));
        this.setUrl_ac_token(this.get("url_ac_token"));
        this.setUrl_token(this.get("url_token"));
        this.setApp_code(this.get("app_code"));
        this.setApp_version(this.get("app_version"));

        // Each helper applies its own parsing and fallback to the raw string from conf, e.g. a
        // missing http_connect_timeout becomes 60.
        this.setData_sign(this.is_data_sign());
        // Flags come from conf, not from the current field values, so a flag set by hand before
        // load is overwritten here.
        this.setDebug(this.debug());
        this.setHttp_connect_timeout(this.http_connect_timeout());
        this.setHttp_read_timeout(this.http_read_timeout());
        this.setCache_namespace(this.cache_namespace());
        this.setMemcached_open(this.memcached_open());
        this.setMemcached_server(this.memcached_server());
        // The check-in id helper reads open_termianl from conf itself, so it does not depend on
        // the setOpen_termianl call below. When terminal holding is off and the key is absent, it
        // returns null, which overwrites the field's initial default.
        this.setApi_id_terminal_checkin(this.api_id_terminal_checkin());
        this.setOpen_termianl(this.open_termianl());
        // tid and tkey are copied raw; the three termianl_*_time fields are never read from the
        // file and stay null unless set directly.
        this.setTid(this.get("tid"));
        this.setTkey(this.get("tkey"));

        // Both key file paths fall back to the Constants defaults when missing or empty, whereas
        // the password is copied raw and may be null.
        this.setPrivate_key_file(this.private_key_file());
        this.setPublic_key_file(this.public_key_file());
        this.setPrivate_key_pwd(this.get("private_key_pwd"));
        // url_ca is loaded here but takes no part in equals, hashCode or toString.
        this.setOpen_ca(open_ca());
        this.setUrl_ca(this.get("url_ca"));

    }

    /**
     * 获取配置值
     *
     * @param key String key
     * @return String
     */
    public String get(String key) {
        // Reads straight from conf with no trimming and no default, so an absent key gives null;
        // throws NullPointerException if conf is still null.
        return conf.getProperty(key);
    }

    /**
     * 设置配置值
     *
     * @param key String
     * @param value String
     */
    public void set(String key, String value) {
        // Writes only to conf, so the typed field for the same key keeps its old value. The helper
        // methods, such as debug() and http_read_timeout(), see the new value on their next call.
        // Properties rejects a null key or value with NullPointerException.
        conf.setProperty(key, value);
    }

    /**
     * 调试是否开启DEBUG模式
     *
     * @return boolean
     */
    public boolean debug() {
        // Only true, t, yes, y or 1, in any letter case, turn debugging on. A missing key gives
        // null, which equalsIgnoreCase treats as unequal, so the result is false. Nothing is
        // trimmed, so "yes " with a trailing space is also false.
        String str = this.get("debug");
        if ("true".equalsIgnoreCase(str)
                || "t".equalsIgnoreCase(str)
                || "yes".equalsIgnoreCase(str)
                || "y".equalsIgnoreCase(str)
                || "1".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * 是否开启数据签名验证
     *
     * @return boolean
     */
    public boolean is_data_sign() {
        // The default runs the opposite way to debug(): signing stays on unless the value is
        // exactly false, f, no, n or 0, ignoring case. A missing key, or a value such as "flase",
        // leaves it true.
        String str = this.get("data_sign");
        if ("false".equalsIgnoreCase(str)
                || "f".equalsIgnoreCase(str)
                || "no".equalsIgnoreCase(str)
                || "n".equalsIgnoreCase(str)
                || "0".equalsIgnoreCase(str)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取HTTP连接超时时间
     *
     * @return int
     */
    public int http_connect_timeout() {
        try {
            // Appending "" turns a null lookup into the text "null", which parseInt rejects, so a
            // missing key lands in the catch. For example, absent gives 60, "30" gives 30, and "
            // 30" gives 60 because spaces are not trimmed. Zero and negative values parse and are
            // returned unchanged.
            return Integer.parseInt(this.get("http_connect_timeout") + "");
        } catch (NumberFormatException e) {
            return 60;
        }
    }

    /**
     * 获取HTTP读取超时时间
     *
     * @return int
     */
    public int http_read_timeout() {
        try {
            // Parses the same way as http_connect_timeout but falls back to 300; a value beyond
            // int range, such as "3000000000", also throws NumberFormatException and falls back.
            return Integer.parseInt(this.get("http_read_timeout") + "");
        } catch (NumberFormatException e) {
            return 300;
        }
    }

    /**
     * 获取缓存命名空间
     *
     * @return String
     */
    public String cache_namespace() {
        String str = this.get("cache_namespace");
        // Only null triggers the default; an empty string from the file is kept as an empty
        // namespace.
        if (str == null) {
            str = Constants.default_cache_namespace;
        }
        return str;
    }

    /**
     * 数据签名，加密密钥文件
     *
     * @return String
     */
    public String private_key_file() {
        String str = this.get("private_key_file");
        // Both null and empty use the default path, unlike cache_namespace, which keeps an empty
        // value.
        if (str == null || "".equals(str)) {
            str = Constants.default_private_key_filepath;
        }
        return str;
    }

    /**
     * 数据解密，解密密钥文件
     *
     * @return String
     */
    public String public_key_file() {
        String str = this.get("public_key_file");
        // Uses the same fallback rule as private_key_file, with the public key default path.
        if (str == null || "".equals(str)) {
            str = Constants.default_public_key_filepath;
        }
        return str;
    }

    /**
     * 是否开启Memcached
     *
     * @return boolean
     */
    public boolean memcached_open() {
        String str = this.get("memcached_open");
        // Accepts the same true values as debug(); anything else, including null, means off.
        if ("true".equalsIgnoreCase(str)
                || "t".equalsIgnoreCase(str)
                || "yes".equalsIgnoreCase(str)
                || "y".equalsIgnoreCase(str)
                || "1".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * 获取Memcached服务地址
     *
     * @return String
     */
    public String memcached_server() {
        // Returned raw and null when absent; nothing here checks that a server is given when
        // memcached_open is true.
        return this.get("memcached_server");
    }

    /**
     * 签到接口的id，开启终端持有时默认是dp@v1.terminal.checkin
     *
     * @return String
     */
    public String api_id_terminal_checkin() {
        // 签到接口id
        String api_id_tci = this.get("api_id.terminal_checkin");
        // The default applies only when terminal holding is on and the key is null or empty. With
        // holding off, an absent key yields null and an empty value stays empty.
        if (this.open_termianl() && (api_id_tci == null || api_id_tci.equals("") )) {
            // 使用默认值
            api_id_tci = Constants.api_id_dp_terminal_checkin;
        }
        return api_id_tci;
    }

    /**
     * 是否开启终端持有
     *
     * @return boolean
     */
    public boolean open_termianl() {
        // Accepts the same true values as debug(). The key is looked up with the spelling
        // open_termianl, so a file using any other spelling leaves this false.
        String str = this.get("open_termianl");
        if ("true".equalsIgnoreCase(str)
                || "t".equalsIgnoreCase(str)
                || "yes".equalsIgnoreCase(str)
                || "y".equalsIgnoreCase(str)
                || "1".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /**
     * 是否开启ca_server
     *
     * @return boolean
     */
    public boolean open_ca() {
        // Parses the same way as the other opt-in flags, so a missing key means false.
        String str = this.get("open_ca");
        if ("true".equalsIgnoreCase(str)
                || "t".equalsIgnoreCase(str)
                || "yes".equalsIgnoreCase(str)
                || "y".equalsIgnoreCase(str)
                || "1".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    /*
     * 调用接口数据时统一添加的应用信息
     * @return String 
     */
    public String get_app_more() {
        // 统一添加常用的参数进去
        StringBuilder str = new StringBuilder();
        // Built from the fields, not conf, so it reflects setter calls, and null fields print as
        // "null". For example, app_version "1.0", aid "a1", tid null and the flag false give
        // "app_version:1.0;app:a1;tip:null;open_termianl:false;".
        str.append("app_version:").append(app_version).append(";");
        str.append("app:").append(aid).append(";");
        str.append("tip:").append(tid).append(";");
        str.append("open_termianl:").append(this.open_termianl).append(";");
        return str.toString();
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    /**
     * Returns the field copied at load or set later, which can differ from debug(), since debug()
     * re-reads conf.
     */
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public int getHttp_connect_timeout() {
        return http_connect_timeout;
    }

    public void setHttp_connect_timeout(int http_connect_timeout) {
        this.http_connect_timeout = http_connect_timeout;
    }

    public int getHttp_read_timeout() {
        return http_read_timeout;
    }

    public void setHttp_read_timeout(int http_read_timeout) {
        this.http_read_timeout = http_read_timeout;
    }

    public String getCache_namespace() {
        return cache_namespace;
    }

    public void setCache_namespace(String cache_namespace) {
        this.cache_namespace = cache_namespace;
    }

    public boolean isMemcached_open() {
        return memcached_open;
    }

    public void setMemcached_open(boolean memcached_open) {
        this.memcached_open = memcached_open;
    }

    public String getMemcached_server() {
        return memcached_server;
    }

    public void setMemcached_server(String memcached_server) {
        this.memcached_server = memcached_server;
    }

    /**
     * Returns the value resolved during load or set later; it is null when terminal holding was
     * off and the key was absent.
     */
    public String getApi_id_terminal_checkin() {
        return api_id_terminal_checkin;
    }

    public void setApi_id_terminal_checkin(String api_id_terminal_checkin) {
        this.api_id_terminal_checkin = api_id_terminal_checkin;
    }

    public boolean isOpen_termianl() {
        return open_termianl;
    }

    public void setOpen_termianl(boolean open_termianl) {
        this.open_termianl = open_termianl;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTkey() {
        return tkey;
    }

    public void setTkey(String tkey) {
        this.tkey = tkey;
    }

    public String getTermianl_key_end_time() {
        return termianl_key_end_time;
    }

    public void setTermianl_key_end_time(String termianl_key_end_time) {
        this.termianl_key_end_time = termianl_key_end_time;
    }

    public String getTermianl_deadline_time() {
        return termianl_deadline_time;
    }

    public void setTermianl_deadline_time(String termianl_deadline_time) {
        this.termianl_deadline_time = termianl_deadline_time;
    }

    public String getTermianl_register_time() {
        return termianl_register_time;
    }

    public void setTermianl_register_time(String termianl_register_time) {
        this.termianl_register_time = termianl_register_time;
    }

    /**
     * The field starts true, so an object that never ran load reports true here.
     */
    public boolean isData_sign() {
        return data_sign;
    }

    public void setData_sign(boolean data_sign) {
        this.data_sign = data_sign;
    }

    @Override
    public int hashCode() {
        // Seed 7 and multiplier 17 fold in the same fields that equals compares, with nulls as 0
        // and booleans as 1 or 0, so equal objects hash alike. Int overflow simply wraps. For
        // example, with aid null the first step gives 17*7+0=119.
        int hash = 7;
        hash = 17 * hash + (this.aid != null ? this.aid.hashCode() : 0);
        hash = 17 * hash + (this.sid != null ? this.sid.hashCode() : 0);
        hash = 17 * hash + (this.app_key != null ? this.app_key.hashCode() : 0);
        hash = 17 * hash + (this.url != null ? this.url.hashCode() : 0);
        hash = 17 * hash + (this.mode != null ? this.mode.hashCode() : 0);
        hash = 17 * hash + (this.url_ac != null ? this.url_ac.hashCode() : 0);
        hash = 17 * hash + (this.url_ac_token != null ? this.url_ac_token.hashCode() : 0);
        hash = 17 * hash + (this.url_token != null ? this.url_token.hashCode() : 0);
        hash = 17 * hash + (this.app_code != null ? this.app_code.hashCode() : 0);
        hash = 17 * hash + (this.app_version != null ? this.app_version.hashCode() : 0);
        hash = 17 * hash + (this.debug ? 1 : 0);
        hash = 17 * hash + (this.data_sign ? 1 : 0);
        hash = 17 * hash + this.http_connect_timeout;
        hash = 17 * hash + this.http_read_timeout;
        hash = 17 * hash + (this.cache_namespace != null ? this.cache_namespace.hashCode() : 0);
        hash = 17 * hash + (this.memcached_open ? 1 : 0);
        hash = 17 * hash + (this.memcached_server != null ? this.memcached_server.hashCode() : 0);
        hash = 17 * hash + (this.api_id_terminal_checkin != null ? this.api_id_terminal_checkin.hashCode() : 0);
        hash = 17 * hash + (this.open_termianl ? 1 : 0);
        hash = 17 * hash + (this.tid != null ? this.tid.hashCode() : 0);
        hash = 17 * hash + (this.tkey != null ? this.tkey.hashCode() : 0);
        hash = 17 * hash + (this.termianl_key_end_time != null ? this.termianl_key_end_time.hashCode() : 0);
        hash = 17 * hash + (this.termianl_deadline_time != null ? this.termianl_deadline_time.hashCode() : 0);
        hash = 17 * hash + (this.termianl_register_time != null ? this.termianl_register_time.hashCode() : 0);
        // open_ca is read through getOpen_ca, which returns the field directly.
        hash = 17 * hash + (this.getOpen_ca() ? 1 : 0);
        hash = 17 * hash + (this.private_key_pwd != null ? this.private_key_pwd.hashCode() : 0);
        hash = 17 * hash + (this.public_key_file != null ? this.public_key_file.hashCode() : 0);
        hash = 17 * hash + (this.private_key_file != null ? this.private_key_file.hashCode() : 0);

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // A check for the same reference comes first, then null and exact class checks, so an
        // instance of a subclass never equals an M2Config.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final M2Config other = (M2Config) obj;
        // Primitive fields are compared first. Each string comparison after them treats two nulls
        // as equal and null against non-null as different.
        if (this.debug != other.debug) {
            return false;
        }
        if (this.data_sign != other.data_sign) {
            return false;
        }
        if (this.http_connect_timeout != other.http_connect_timeout) {
            return false;
        }
        if (this.http_read_timeout != other.http_read_timeout) {
            return false;
        }
        if (this.memcached_open != other.memcached_open) {
            return false;
        }
        if (this.open_termianl != other.open_termianl) {
            return false;
        }
        if ((this.aid == null) ? (other.aid != null) : !this.aid.equals(other.aid)) {
            return false;
        }
        if ((this.sid == null) ? (other.sid != null) : !this.sid.equals(other.sid)) {
            return false;
        }
        if ((this.app_key == null) ? (other.app_key != null) : !this.app_key.equals(other.app_key)) {
            return false;
        }
        if ((this.url == null) ? (other.url != null) : !this.url.equals(other.url)) {
            return false;
        }
        if ((this.mode == null) ? (other.mode != null) : !this.mode.equals(other.mode)) {
            return false;
        }
        if ((this.url_ac == null) ? (other.url_ac != null) : !this.url_ac.equals(other.url_ac)) {
            return false;
        }
        if ((this.url_ac_token == null) ? (other.url_ac_token != null) : !this.url_ac_token.equals(other.url_ac_token)) {
            return false;
        }
        if ((this.url_token == null) ? (other.url_token != null) : !this.url_token.equals(other.url_token)) {
            return false;
        }
        if ((this.app_code == null) ? (other.app_code != null) : !this.app_code.equals(other.app_code)) {
            return false;
        }
        if ((this.app_version == null) ? (other.app_version != null) : !this.app_version.equals(other.app_version)) {
            return false;
        }
        if ((this.cache_namespace == null) ? (other.cache_namespace != null) : !this.cache_namespace.equals(other.cache_namespace)) {
            return false;
        }
        if ((this.memcached_server == null) ? (other.memcached_server != null) : !this.memcached_server.equals(other.memcached_server)) {
            return false;
        }
        if ((this.api_id_terminal_checkin == null) ? (other.api_id_terminal_checkin != null) : !this.api_id_terminal_checkin.equals(other.api_id_terminal_checkin)) {
            return false;
        }
        if ((this.tid == null) ? (other.tid != null) : !this.tid.equals(other.tid)) {
            return false;
        }
        if ((this.tkey == null) ? (other.tkey != null) : !this.tkey.equals(other.tkey)) {
            return false;
        }
        if ((this.termianl_key_end_time == null) ? (other.termianl_key_end_time != null) : !this.termianl_key_end_time.equals(other.termianl_key_end_time)) {
            return false;
        }
        if ((this.termianl_deadline_time == null) ? (other.termianl_deadline_time != null) : !this.termianl_deadline_time.equals(other.termianl_deadline_time)) {
            return false;
        }
        if ((this.termianl_register_time == null) ? (other.termianl_register_time != null) : !this.termianl_register_time.equals(other.termianl_register_time)) {
            return false;
        }
        if (this.getOpen_ca() != other.getOpen_ca()) {
            return false;
        }
        if ((this.private_key_file == null) ? (other.private_key_file != null) : !this.private_key_file.equals(other.private_key_file)) {
            return false;
        }
        if ((this.public_key_file == null) ? (other.public_key_file != null) : !this.public_key_file.equals(other.public_key_file)) {
            return false;
        }
        if ((this.private_key_pwd == null) ? (other.private_key_pwd != null) : !this.private_key_pwd.equals(other.private_key_pwd)) {
            return false;
        }
        // All compared fields match. url_ca and conf are not compared, so two objects that differ
        // only in url_ca or in their backing properties count as equal.
        return true;
    }

    @Override
    public String toString() {
        // Lists most fields, leaving out private_key_pwd, url_ca and conf; null values show as the
        // text null.
        return "M2Config{" + "aid=" + aid + ", sid=" + sid + ", app_key=" + app_key + ", url=" + url + ", mode=" + mode + ", url_ac=" + url_ac + ", url_ac_token=" + url_ac_token + ", url_token=" + url_token + ", app_code=" + app_code + ", app_version=" + app_version + ", debug=" + debug + ", data_sign=" + data_sign + ", http_connect_timeout=" + http_connect_timeout + ", http_read_timeout=" + http_read_timeout + ", cache_namespace=" + cache_namespace + ", memcached_open=" + memcached_open + ", memcached_server=" + memcached_server + ", api_id_terminal_checkin=" + api_id_terminal_checkin + ", open_termianl=" + open_termianl + ", tid=" + tid + ", tkey=" + tkey + ", termianl_key_end_time=" + termianl_key_end_time + ", termianl_deadline_time=" + termianl_deadline_time + ", termianl_register_time=" + termianl_register_time + ", open_ca=" + getOpen_ca() + ", private_key_file=" + private_key_file + ", public_key_file=" + public_key_file + '}';
    }

    public String getPrivate_key_file() {
        return private_key_file;
    }

    public void setPrivate_key_file(String private_key_file) {
        this.private_key_file = private_key_file;
    }

    public String getPublic_key_file() {
        return public_key_file;
    }

    public void setPublic_key_file(String public_key_file) {
        this.public_key_file = public_key_file;
    }

    public String getPrivate_key_pwd() {
        return private_key_pwd;
    }

    public void setPrivate_key_pwd(String private_key_pwd) {
        this.private_key_pwd = private_key_pwd;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Accepts null, which load passes when mode is absent from the file.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUrl_ac() {
        return url_ac;
    }

    public void setUrl_ac(String url_ac) {
        this.url_ac = url_ac;
    }

    public String getUrl_ac_token() {
        return url_ac_token;
    }

    public void setUrl_ac_token(String url_ac_token) {
        this.url_ac_token = url_ac_token;
    }

    public String getUrl_token() {
        return url_token;
    }

    public void setUrl_token(String url_token) {
        this.url_token = url_token;
    }

    public String getApp_code() {
        return app_code;
    }

    public void setApp_code(String app_code) {
        this.app_code = app_code;
    }

    /**
     * equals, hashCode and toString read open_ca through this getter.
     */
    public boolean getOpen_ca() {
        return open_ca;
    }

    public void setOpen_ca(boolean open_ca) {
        this.open_ca = open_ca;
    }

    public String getUrl_ca() {
        return url_ca;
    }

    public void setUrl_ca(String url_ca) {
        this.url_ca = url_ca;
    }
}
