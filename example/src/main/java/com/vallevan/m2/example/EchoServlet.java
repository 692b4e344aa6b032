package com.vallevan.m2.example;

import com.vallevan.m2.sdk.RequestObj;
import com.vallevan.m2.sdk.common.Constants;
import com.vallevan.m2.sdk.service.AbsCoreServlet;
import com.vallevan.m2.sdk.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * 示例后台服务：回显 api_code 和请求数据
 * The example back-end service: answers {"api_code":..., "data":...} for every call that the M2
 * server forwards to it, or that carries an access token.
 */
public class EchoServlet extends AbsCoreServlet {

    @Override
    public String do_request(String api_code, RequestObj req_obj) {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        answer.put("api_code", api_code);
        answer.put("data", req_obj.get_data());
        return JsonUtil.to_json(answer);
    }

    /**
     * 在Jetty中启动服务 http://localhost:port/svc
     *
     * @param port int 端口
     * @param config_filepath String 服务配置文件，null时使用类路径上的 m2.properties
     * @return Server 已启动的Jetty
     */
    public static Server start(int port, String config_filepath) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(new EchoServlet());
        if (config_filepath != null) {
            holder.setInitParameter(Constants.key_m2_config_filepath, config_filepath);
        }
        context.addServlet(holder, "/svc");
        server.setHandler(context);
        server.start();
        return server;
    }

    /**
     * @param args 可选：服务配置文件
     */
    public static void main(String[] args) throws Exception {
        start(18081, args.length > 0 ? args[0] : null).join();
    }
}
