/*
 * Stand-in for the game's account, pay and BI log server, which cannot be had here. It keeps
 * accounts, devices, sms codes, tokens, bindings, passwords, orders and BI reports in memory and
 * answers each request from its input in the {"result":{...}} / {"error":{...}} form the SDK
 * parses. It listens on 127.0.0.1 with a free port; point the SDK's server setting at url().
 */
package com.alritra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class GameServerStub {

    /** Sms code flows by the ordinal the SDK sends: login, register, reset password, bind. */
    private static final int SMS_LOGIN = 0, SMS_REGISTER = 1, SMS_RESET = 2, SMS_BIND = 3;

    private final HttpServer server;
    private final Random random = new Random();
    private int nextUserId = 100001;
    private int nextOrderId = 1;

    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, String> userBySns = new HashMap<>();
    private final Map<String, String> userByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<String> biReports = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    public GameServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last sms code sent to this mobile for the flow (SmsCodeType ordinal), as the phone shows it. */
    public synchronized String smsCode(String mobile, int type) {
        return smsCodes.get(mobile + "#" + type);
    }

    public synchronized List<String> biReports() {
        return new ArrayList<>(biReports);
    }

    /** Paths of the requests received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, String> order(String platformOrderId) {
        return orders.get(platformOrderId);
    }

    public synchronized Map<String, String> account(String userId) {
        return accounts.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        if (body.contains("=") && !body.trim().startsWith("{")) {
            params.putAll(parse(body));
        }
        String answer;
        try {
            answer = answer(path, params, body).toString();
        } catch (JSONException e) {
            answer = "{\"error\":{\"code\":500,\"info\":\"" + e.getMessage() + "\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> p, String body) throws JSONException {
        requests.add(path);
        if (p.containsKey("code") && !p.get("code").equals(sign(p))) {
            return error(10003, "sign error");
        }
        switch (path) {
            case "api/bilog5/report":
                biReports.add(body);
                return result(new JSONObject());
            case "open/v5/user/sendSmsCode":
                return sendSmsCode(p);
            case "open/v5/user/getTokenBySmsVerifyCode":
                return tokenBySms(p);
            case "open/v5/user/loginBySnsId":
                return loginBySnsId(p);
            case "open/v5/user/loginByToken":
                return loginByToken(p);
            case "open/v5/user/getUserInfo":
                return userList(p);
            case "open/v5/user/accountExistCheck":
                return result(new JSONObject().put("exist", userBySns.containsKey(p.get("snsId")) ? 1 : 0));
            case "open/v5/user/bindBySnsId":
                return bind(p);
            case "open/v5/user/changePassword":
                return changePassword(p);
            case "open/v3/user/setUserInfo":
                return setUserInfo(p);
            case "open/v3/user/setUserAvatar":
                return setAvatar(p);
            case "open/v5/pay/order":
                return createOrder(p);
            case "open/v5/pay/consumeOnly":
                return consume(p);
            case "open/v5/pay/cancelorder":
                return cancelOrder(p);
            default:
                return error(404, "no such api : " + path);
        }
    }

    private JSONObject sendSmsCode(Map<String, String> p) throws JSONException {
        String mobile = p.get("mobile");
        if (empty(mobile) || !mobile.matches("\\d{11}")) {
            return error(10, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "#" + p.get("type"), code);
        return result(new JSONObject());
    }

    /** A code matches once, for its mobile and one of the given flows. */
    private boolean takeCode(String mobile, String code, int... types) {
        for (int type : types) {
            String key = mobile + "#" + type;
            if (code != null && code.equals(smsCodes.get(key))) {
                smsCodes.remove(key);
                return true;
            }
        }
        return false;
    }

    private JSONObject tokenBySms(Map<String, String> p) throws JSONException {
        String mobile = p.get("snsId").substring("mobile:".length());
        if (!takeCode(mobile, p.get("vcode"), SMS_LOGIN, SMS_REGISTER)) {
            return error(11, "验证码错误");
        }
        Map<String, String> user = findOrCreate(p.get("snsId"), p.get("deviceId"));
        user.put("mobile", mobile);
        return result(new JSONObject().put("token", newToken(user)));
    }

    private JSONObject loginBySnsId(Map<String, String> p) throws JSONException {
        String snsId = p.get("snsId");
        if (snsId.startsWith("mobile:")) {
            Map<String, String> user = accounts.get(userBySns.get(snsId));
            if (user == null) {
                return error(12, "账号不存在");
            }
            if (empty(user.get("pwd")) || !user.get("pwd").equals(p.get("pwd"))) {
                return error(13, "密码错误");
            }
            return result(new JSONObject().put("token", newToken(user)));
        }
        if (snsId.endsWith(":") || snsId.endsWith(":null")) {
            return error(14, "身份标识为空");
        }
        return result(new JSONObject().put("token", newToken(findOrCreate(snsId, p.get("deviceId")))));
    }

    private JSONObject loginByToken(Map<String, String> p) throws JSONException {
        Map<String, String> user = accounts.get(userByToken.get(p.get("token")));
        if (user == null) {
            return error(17, "token失效");
        }
        JSONObject info = userJson(user);
        info.put("userId", user.get("id"));
        info.put("token", p.get("token"));
        info.put("authorCode", user.get("authorCode"));
        info.put("userType", user.get("type"));
        JSONArray others = new JSONArray();
        for (Map<String, String> other : sameDevice(user)) {
            if (!other.get("id").equals(user.get("id"))) {
                others.put(serverUser(other));
            }
        }
        info.put("userList", others);
        return result(info);
    }

    private JSONObject userList(Map<String, String> p) throws JSONException {
        Map<String, String> user = accounts.get(userByToken.get(p.get("token")));
        if (user == null) {
            return error(17, "token失效");
        }
        JSONArray list = new JSONArray();
        for (Map<String, String> one : sameDevice(user)) {
            list.put(serverUser(one));
        }
        return result(new JSONObject().put("userList", list));
    }

    private JSONObject bind(Map<String, String> p) throws JSONException {
        Map<String, String> user = accounts.get(p.get("userId"));
        String snsId = p.get("snsId");
        if (user == null) {
            return error(12, "账号不存在");
        }
        if (snsId.startsWith("mobile:") && !takeCode(snsId.substring(7), p.get("vcode"), SMS_BIND)) {
            return error(11, "验证码错误");
        }
        String owner = userBySns.get(snsId);
        if (owner != null && !owner.equals(user.get("id"))) {
            return error(15, "已绑定其他账号");
        }
        userBySns.put(snsId, user.get("id"));
        if (snsId.startsWith("mobile:")) {
            user.put("mobile", snsId.substring(7));
        } else {
            user.put("snsInfo", snsId);
        }
        return result(new JSONObject());
    }

    private JSONObject changePassword(Map<String, String> p) throws JSONException {
        Map<String, String> user = accounts.get(userBySns.get("mobile:" + p.get("mobile")));
        if (user == null) {
            return error(12, "账号不存在");
        }
        if (!takeCode(p.get("mobile"), p.get("vcode"), SMS_RESET)) {
            return error(11, "验证码错误");
        }
        if (empty(p.get("passwd"))) {
            return error(16, "密码为空");
        }
        user.put("pwd", p.get("passwd"));
        return result(new JSONObject().put("token", newToken(user)));
    }

    private Map<String, String> authorized(Map<String, String> p) {
        Map<String, String> user = accounts.get(p.get("userId"));
        return user != null && user.get("authorCode").equals(p.get("authorCode")) ? user : null;
    }

    private JSONObject setUserInfo(Map<String, String> p) throws JSONException {
        Map<String, String> user = authorized(p);
        if (user == null) {
            return error(18, "用户校验失败");
        }
        for (String key : new String[]{"name", "sex", "lang"}) {
            if (p.containsKey(key)) {
                user.put(key.equals("name") ? "userName" : key, p.get(key));
            }
        }
        return result(avatarJson(user));
    }

    private JSONObject setAvatar(Map<String, String> p) throws JSONException {
        Map<String, String> user = authorized(p);
        if (user == null) {
            return error(18, "用户校验失败");
        }
        if (!empty(p.get("data"))) {
            byte[] image = Base64.getMimeDecoder().decode(p.get("data"));
            boolean png = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            if (!png && !jpeg) {
                return error(19, "图片格式错误");
            }
            user.put("purl", url() + "avatar/" + user.get("id") + "/" + image.length + (png ? ".png" : ".jpg"));
        } else if (!empty(p.get("url"))) {
            user.put("purl", p.get("url"));
        } else {
            return error(19, "没有头像");
        }
        return result(avatarJson(user));
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        Map<String, String> user = accounts.get(p.get("userId"));
        if (user == null) {
            return error(12, "账号不存在");
        }
        if (empty(p.get("prodId")) || empty(p.get("chargeType"))) {
            return error(20, "订单参数错误");
        }
        String id = "PO" + (nextOrderId++);
        Map<String, String> order = new HashMap<>(p);
        order.put("platformOrderId", id);
        order.put("state", "created");
        orders.put(id, order);
        JSONObject data = new JSONObject()
                .put("appid", p.get("appId"))
                .put("partnerid", "stub-partner")
                .put("prepayid", "prepay-" + id)
                .put("package", "Sign=WXPay")
                .put("noncestr", Long.toHexString(random.nextLong()))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("sign", md5(data.toString()));
        if ("wxh5".equals(p.get("chargeType"))) {
            data.put("mweb_url", url() + "h5pay?order=" + id);
        }
        JSONObject chargeInfo = new JSONObject()
                .put("platformOrderId", id)
                .put("buttonId", p.get("prodId"))
                .put("chargeType", p.get("chargeType"))
                .put("chargeData", data);
        return result(new JSONObject().put("chargeInfo", chargeInfo));
    }

    private JSONObject consume(Map<String, String> p) throws JSONException {
        if (!accounts.containsKey(p.get("userId"))) {
            return error(12, "账号不存在");
        }
        if (empty(p.get("prodId"))) {
            return error(20, "订单参数错误");
        }
        return result(new JSONObject().put("prodId", p.get("prodId")).put("prodCount", p.get("prodCount"))
                .put("prodOrderId", p.get("prodOrderId")));
    }

    private JSONObject cancelOrder(Map<String, String> p) throws JSONException {
        Map<String, String> order = orders.get(p.get("platformOrderId"));
        if (order == null) {
            return error(21, "订单不存在");
        }
        order.put("state", "cancelled");
        order.put("errinfo", p.get("errinfo"));
        return result(new JSONObject());
    }

    private Map<String, String> findOrCreate(String snsId, String deviceId) {
        Map<String, String> user = accounts.get(userBySns.get(snsId));
        if (user == null) {
            user = new HashMap<>();
            String id = String.valueOf(nextUserId++);
            user.put("id", id);
            user.put("userName", "user" + id);
            user.put("type", snsId.substring(0, snsId.indexOf(':')));
            user.put("deviceId", deviceId);
            user.put("authorCode", md5(id + random.nextLong()));
            if (!snsId.startsWith("mobile:") && !snsId.startsWith("tyGuest:")) {
                user.put("snsInfo", snsId);
            }
            accounts.put(id, user);
            userBySns.put(snsId, id);
        }
        return user;
    }

    private String newToken(Map<String, String> user) {
        String token = md5(user.get("id") + ":" + random.nextLong());
        userByToken.put(token, user.get("id"));
        return token;
    }

    private List<Map<String, String>> sameDevice(Map<String, String> user) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> one : accounts.values()) {
            if (one == user || (one.get("deviceId") != null && one.get("deviceId").equals(user.get("deviceId")))) {
                list.add(one);
            }
        }
        return list;
    }

    private JSONObject userJson(Map<String, String> user) throws JSONException {
        return new JSONObject().put("userName", user.get("userName")).put("mobile", user.getOrDefault("mobile", ""))
                .put("purl", user.get("purl")).put("snsId", user.get("snsInfo"));
    }

    private JSONObject serverUser(Map<String, String> user) throws JSONException {
        return userJson(user).put("id", user.get("id")).put("token", newToken(user))
                .put("snsInfo", user.get("snsInfo"));
    }

    private JSONObject avatarJson(Map<String, String> user) throws JSONException {
        return new JSONObject().put("phonenumber", user.get("mobile")).put("purl", user.get("purl"))
                .put("name", user.get("userName")).put("sex", user.get("sex"));
    }

    private static JSONObject result(JSONObject data) throws JSONException {
        return new JSONObject().put("result", data.put("code", 0));
    }

    private static JSONObject error(int code, String info) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("info", info));
    }

    /** The SDK's signature: md5 hex of the sorted query without "code". */
    private static String sign(Map<String, String> params) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("code")) {
                s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(s.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
