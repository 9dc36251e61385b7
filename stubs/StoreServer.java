/*
 * 商城服务器的替身（stand-in）：真正的服务器在这里拿不到，这个小服务器只用 JDK
 * （com.sun.net.httpserver）实现应用访问的地址：登陆与自动登陆、检查版本与下载安装包、
 * 收款提醒、首页；另有 /aja/pay.aspx 记下一笔收款（真正的收款来自商城的结账）。
 * 启动：java stubs/StoreServer.java <端口> <版本号> <安装包文件> <用户名:密码>...
 * 测试在进程内用 StoreServer.start(...) 启动。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class StoreServer {
    private final HttpServer server;
    //用户名 -> 密码
    private final Map<String, String> users = new HashMap<>();
    //发出的令牌 -> 用户名
    private final Map<String, String> tokens = new HashMap<>();
    //用户名 -> 还没提醒的付款人，先到先提醒
    private final Map<String, Queue<String>> payments = new HashMap<>();
    private final double version;
    private final File apk;

    private StoreServer(int _port, String _version, File _apk, String[] _users) throws IOException {
        version = Double.parseDouble(_version);
        apk = _apk;
        for (String u : _users) {
            int i = u.indexOf(':');
            users.put(u.substring(0, i), u.substring(i + 1));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
        server.createContext("/postaja/login.aspx", ex -> json(ex, login(params(ex))));
        server.createContext("/getaja/getthings.aspx", ex -> json(ex, checkversion(ex)));
        server.createContext("/download/", this::download);
        server.createContext("/aja/odtx.aspx", ex -> json(ex, ddtx(params(ex).get("username"))));
        server.createContext("/aja/pay.aspx", ex -> json(ex, pay(params(ex))));
        server.createContext("/m/home.aspx", this::home);
        server.start();
    }

    //启动服务器：版本号和安装包是发布的新版本，users 为 "用户名:密码"
    public static StoreServer start(int _port, String _version, File _apk, String... _users) throws IOException {
        return new StoreServer(_port, _version, _apk, _users);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], new File(args[2]), Arrays.copyOfRange(args, 3, args.length));
        System.out.println("StoreServer on http://127.0.0.1:" + args[0]);
    }

    //登陆：用密码，或用之前发出的令牌（自动登陆）
    private synchronized Map<String, Object> login(Map<String, String> _p) {
        String username = _p.getOrDefault("username", "");
        String password = _p.get("password");
        String token = _p.get("token");
        Map<String, Object> r = new LinkedHashMap<>();
        if (username.isEmpty()) {
            return result(r, "0", "请输入用户名");
        } else if (!users.containsKey(username)) {
            return result(r, "0", "用户不存在");
        } else if (token != null) {
            if (!username.equals(tokens.get(token))) {
                return result(r, "0", "登陆已失效，请重新登陆");
            }
        } else if (password == null || password.isEmpty()) {
            return result(r, "0", "请输入密码");
        } else if (!password.equals(users.get(username))) {
            return result(r, "0", "密码错误");
        } else {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, username);
        }
        result(r, "1", "登陆成功");
        r.put("token", token);
        r.put("username", username);
        return r;
    }

    private static Map<String, Object> result(Map<String, Object> _r, String _result, String _msg) {
        _r.put("result", _result);
        _r.put("msg", _msg);
        return _r;
    }

    //发布的版本：下载地址指向本服务器
    private Map<String, Object> checkversion(HttpExchange _ex) throws IOException {
        Map<String, Object> r = new LinkedHashMap<>();
        if ("checkversion".equals(params(_ex).get("action"))) {
            r.put("appname", apk.getName());
            r.put("version", version);
            r.put("downloadurl", "http://" + _ex.getRequestHeaders().getFirst("Host") + "/download/" + apk.getName());
        }
        return r;
    }

    private void download(HttpExchange _ex) throws IOException {
        if (!_ex.getRequestURI().getPath().equals("/download/" + apk.getName())) {
            send(_ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(_ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
    }

    //收款提醒：r 为 -1 表示没有登陆，1 为有一笔新收款（每笔只提醒一次），0 为没有
    private synchronized Map<String, Object> ddtx(String _username) {
        Map<String, Object> r = new LinkedHashMap<>();
        Queue<String> q = payments.get(_username);
        String fkr = q == null ? null : q.poll();
        r.put("r", !tokens.containsValue(_username) ? "-1" : fkr == null ? "0" : "1");
        r.put("key", fkr == null ? "" : "qdtx");
        r.put("msg", r.get("r").equals("-1") ? "登陆超时" : fkr == null ? "" : "有新收款");
        r.put("fkr", fkr == null ? "" : fkr);
        return r;
    }

    //记下一笔付给 username 的款，付款人为 fkr
    private synchronized Map<String, Object> pay(Map<String, String> _p) {
        String username = _p.get("username");
        String fkr = _p.getOrDefault("fkr", "");
        Map<String, Object> r = new LinkedHashMap<>();
        if (!users.containsKey(username) || fkr.isEmpty()) {
            return result(r, "0", "用户不存在或没有付款人");
        }
        payments.computeIfAbsent(username, k -> new ArrayDeque<>()).add(fkr);
        return result(r, "1", "已收款");
    }

    //首页：令牌有效时显示用户名，否则请用户登陆
    private void home(HttpExchange _ex) throws IOException {
        Map<String, String> p = params(_ex);
        String username = p.getOrDefault("username", "");
        boolean ok;
        synchronized (this) {
            ok = !username.isEmpty() && username.equals(tokens.get(p.get("token")));
        }
        String body = ok ? "<h1>商城首页</h1><p>欢迎，" + html(username) + "</p>" : "<h1>请先登陆</h1>";
        send(_ex, 200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>商城</title></head><body>"
                        + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    //查询串和表单内容中的参数
    private static Map<String, String> params(HttpExchange _ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = _ex.getRequestURI().getRawQuery();
        String body = new String(_ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void json(HttpExchange _ex, Map<String, Object> _r) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : _r.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':');
            sb.append(e.getValue() instanceof String ? quote((String) e.getValue()) : e.getValue());
        }
        send(_ex, 200, "application/json; charset=utf-8", sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String _s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : _s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static String html(String _s) {
        return _s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange _ex, int _code, String _type, byte[] _body) throws IOException {
        _ex.getResponseHeaders().set("Content-Type", _type);
        _ex.sendResponseHeaders(_code, _body.length == 0 ? -1 : _body.length);
        try (OutputStream os = _ex.getResponseBody()) {
            os.write(_body);
        }
    }
}
