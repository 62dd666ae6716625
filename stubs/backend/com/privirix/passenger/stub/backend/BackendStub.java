// Stand-in for the app's backend server (REST, agreement pages, Netty sockets); not the real server.
package com.privirix.passenger.stub.backend;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.privirix.passenger.constant.ApiConstants;
import com.privirix.passenger.constant.NettyHandlerConstant;
import com.privirix.passenger.constant.enums.order.OrderFundTypeEnum;
import com.privirix.passenger.constant.enums.order.OrderStatusEnum;
import com.privirix.passenger.constant.enums.order.OrderTypeEnum;
import com.privirix.passenger.constant.enums.payment.PayChannelEnum;
import com.privirix.passenger.constant.enums.payment.PayCommodityEnum;
import com.privirix.passenger.constant.enums.payment.PayStateEnum;
import com.privirix.passenger.constant.enums.payment.WalletStatusEnum;
import com.privirix.passenger.constant.im.ImNettyTypeEnum;
import com.privirix.passenger.constant.im.UserTypeEnum;
import com.privirix.passenger.domain.EmergencyContact;
import com.privirix.passenger.domain.Order;
import com.privirix.passenger.domain.PayOrder;
import com.privirix.passenger.domain.PriceScheme;
import com.privirix.passenger.domain.UserWallet;
import com.privirix.passenger.netty.constant.NettyMessageTypeEnum;
import com.privirix.passenger.netty.constant.OrderNettyTypeEnum;
import com.privirix.passenger.utils.AesSecretUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the app's backend server, which cannot be had here: REST on 127.0.0.1:8700,
 * agreement pages on 8886 and the Netty sockets on 6000 and 9008 (see {@link BackendNetty}).
 * State is held in memory; seed data (config values, adverts, price schemes, version, drivers,
 * passengers, agreement pages) comes from seed.json beside this class on the class path.
 * Replies are the app's JsonResult shape {code, msg, data} or TableDataInfo {code, msg, rows,
 * total}, always with HTTP 200 as the app's ApiUtils expects; a missing or unknown token gives
 * code 401. The driver's side does not exist here: in-process callers move
 * an order with {@link #moveOrder} and send a driver's chat line with {@link #driverMessage}.
 * 后端服务替身
 */
public final class BackendStub {

    private static final String LOGIN_PREFIX = "passenger:login:";
    private static final String RETRIEVE_PREFIX = "passenger:phone:retrieve:";
    private static final String UNBIND_PREFIX = "passenger:unbind:phone:";
    private static final String BINDING_PREFIX = "passenger:binding:phone:";
    private static final long SMS_VALID_MILLIS = 5 * 60 * 1000;
    /** 司机行驶均速(米/秒), 用于剩余时间 */
    private static final double AVERAGE_SPEED = 30 / 3.6;
    private static final Set<Integer> DONE = Set.of(OrderStatusEnum.FINISHED.getValue(), OrderStatusEnum.CANCEL.getValue());
    private static final Set<Integer> PICKUP = Set.of(OrderStatusEnum.SUBMITTED.getValue(),
            OrderStatusEnum.DEPART_SUBSCRIBE_PLACE.getValue(), OrderStatusEnum.ARRIVE_DEPARTURE.getValue());

    private static BackendStub running;

    /** 路由: 接口 */
    private interface Route {
        Map<String, Object> handle(Req r) throws Exception;
    }

    /** 一次请求: 路径尾部、参数、上传文件、登录乘客 */
    private static final class Req {
        String tail;
        JSONObject body = new JSONObject();
        byte[] file;
        String fileName;
        Passenger user;
    }

    /** 乘客 */
    private static final class Passenger {
        long id;
        String phone;
        String areaCode;
        String password;
        String name;
        Integer sex = 2;
        String avatar;
        long rtcUserId;
        String payPassword;
        /** 接单后取消的次数 */
        int cancels;
    }

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-http");
        t.setDaemon(true);
        return t;
    });
    private final BackendNetty netty = new BackendNetty();
    private final HttpServer rest;
    private final HttpServer web;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private final JSONObject configs;
    private final JSONArray adverts;
    private final JSONArray drivers;
    private final JSONObject version;
    private final JSONObject agreements;
    private final String currency;
    private final List<PriceScheme> schemes;

    private long nextId = 1000;
    private final Map<Long, Passenger> passengers = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    /** 已通过短信验证的 前缀+手机号 */
    private final Set<String> verified = new HashSet<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<Long, UserWallet> wallets = new HashMap<>();
    private final Map<Long, PayOrder> payOrders = new LinkedHashMap<>();
    private final Map<Long, EmergencyContact> contacts = new LinkedHashMap<>();
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    private final List<Map<String, Object>> chats = new ArrayList<>();
    private final List<Map<String, Object>> records = new ArrayList<>();
    private final List<JSONObject> errors = new ArrayList<>();

    /** 读取种子数据并建立两个HTTP服务(尚未启动) */
    private BackendStub() throws Exception {
        JSONObject seed;
        try (InputStream in = BackendStub.class.getResourceAsStream("seed.json")) {
            seed = JSONObject.parseObject(new String(Objects.requireNonNull(in, "seed.json").readAllBytes(), StandardCharsets.UTF_8));
        }
        configs = seed.getJSONObject("configs");
        // 对象型配置(如 tencent_rtc_query)以App解密的形式保存
        configs.forEach((key, value) -> {
            if (value instanceof JSONObject) {
                ((JSONObject) value).replaceAll((field, plain) -> AesSecretUtil.encrypt(String.valueOf(plain)));
            }
        });
        drivers = seed.getJSONArray("drivers");
        version = seed.getJSONObject("version");
        agreements = seed.getJSONObject("agreements");
        currency = seed.getString("currency");
        schemes = gson.fromJson(seed.getJSONArray("priceSchemes").toJSONString(), new TypeToken<List<PriceScheme>>() { }.getType());
        adverts = seed.getJSONArray("adverts");
        for (int i = 0; i < adverts.size(); i++) {
            JSONObject advert = adverts.getJSONObject(i);
            String image = (String) advert.remove("image");
            try (InputStream in = BackendStub.class.getResourceAsStream(image)) {
                fileBytes.put("advert/" + image, Objects.requireNonNull(in, image).readAllBytes());
            }
            advert.put("fileVo", map("folder", "advert", "updateFileName", image, "oldFileName", image));
        }
        seed.getJSONArray("passengers").forEach(item -> {
            JSONObject p = (JSONObject) item;
            addPassenger(p.getString("phone"), p.getString("areaCode"), p.getString("password"));
        });
        routes();
        rest = HttpServer.create(new InetSocketAddress(ApiConstants.IP, ApiConstants.PORT), 0);
        rest.createContext("/", this::serve);
        rest.setExecutor(pool);
        web = HttpServer.create(new InetSocketAddress(ApiConstants.IP, ApiConstants.WEB_PORT), 0);
        web.createContext("/agreement", this::agreement);
        web.setExecutor(pool);
    }

    /**
     * 启动替身(已启动时返回同一实例): REST 8700, 协议页 8886, Netty 6000/9008, 均在127.0.0.1
     */
    public static synchronized BackendStub start() {
        if (running == null) {
            try {
                BackendStub stub = new BackendStub();
                stub.netty.bind(ApiConstants.NETTY_PORT);
                stub.netty.bind(ApiConstants.NETTY_IM_PORT);
                stub.rest.start();
                stub.web.start();
                running = stub;
                System.out.println("[backend] started on " + ApiConstants.IP + ":" + ApiConstants.PORT + ", " + ApiConstants.WEB_PORT
                        + ", " + ApiConstants.NETTY_PORT + ", " + ApiConstants.NETTY_IM_PORT);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
        }
        return running;
    }

    /**
     * 停止替身并释放端口
     */
    public void stop() {
        synchronized (BackendStub.class) {
            rest.stop(0);
            web.stop(0);
            netty.close();
            pool.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * 最近发给该手机号的短信验证码
     */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /**
     * 最近收到的错误上报(App崩溃记录), 没有时为null
     */
    public synchronized JSONObject lastErrorReport() {
        return errors.isEmpty() ? null : errors.get(errors.size() - 1);
    }

    /**
     * 是否有通道以该key发来过CONNECT帧
     */
    public boolean connected(String key) {
        return netty.connected(key);
    }

    /**
     * 司机端操作: 把订单推进到给定状态(OrderStatusEnum 的值), 指定司机(seed.json 中的手机号或姓名)
     * 与司机位置, 更新存储并推送App监听的消息。状态不变时只推送司机位置。
     * @return 更新后的订单
     */
    public synchronized Order moveOrder(long orderId, int status, String driver, double latitude, double longitude) {
        Order o = Objects.requireNonNull(orders.get(orderId), "no order " + orderId);
        boolean changed = o.getStatus() != status;
        Date now = new Date();
        o.setStatus(status);
        if (status == OrderStatusEnum.AWAIT.getValue()) {
            assignDriver(o, null);
        } else if (driver != null) {
            assignDriver(o, drivers.stream().map(JSONObject.class::cast)
                    .filter(d -> driver.equals(d.getString("phone")) || driver.equals(d.getString("name")))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("no driver " + driver + " in seed.json")));
        }
        o.setLatitude(BigDecimal.valueOf(latitude));
        o.setLongitude(BigDecimal.valueOf(longitude));
        remain(o);
        if (status == OrderStatusEnum.ON_THE_GO.getValue() && o.getOrderActualDepartureTime() == null) {
            o.setOrderActualDepartureTime(now);
        } else if (status == OrderStatusEnum.ON_ARRIVAL.getValue()) {
            o.setOrderActualArrivalTime(now);
            Date from = o.getOrderActualDepartureTime() == null ? now : o.getOrderActualDepartureTime();
            o.setOrderTimeConsuming(BigDecimal.valueOf(now.getTime() - from.getTime()).divide(BigDecimal.valueOf(60000), 2, RoundingMode.HALF_UP));
        } else if (status == OrderStatusEnum.LAUNCH_FUND.getValue()) {
            // The taximeter fare is copied from the predicted fare, because no meter reading
            // exists here. The amount the passenger is asked to pay is therefore always the
            // estimate.
            o.setOrderTaximeterFund(o.getOrderPredictFund());
        } else if (status == OrderStatusEnum.FINISHED.getValue() && o.getOrderPaymentTime() == null) {
            // 司机确认收取现金
            o.setOrderTaximeterFund(o.getOrderPredictFund());
            o.setCash(true);
            o.setOrderIcbcPayChannel(PayChannelEnum.CASH_PAY.getValue());
            o.setOrderPaymentTime(now);
        } else if (status == OrderStatusEnum.CANCEL.getValue()) {
            o.setOrderCancelCause("司机取消");
        }
        System.out.println("[backend] order " + o.getOrderCode() + " -> " + OrderStatusEnum.fromValue(status).getName());
        if (changed) {
            pushStatus(o);
        } else if (o.getOrderDriverId() != null) {
            netty.send(NettyMessageTypeEnum.ORDER_TRAVEL_LOCATION, keyed(NettyHandlerConstant.PASSENGER_LOCATION_HANDLER, o),
                    OrderNettyTypeEnum.ORDER_SIMULTANEOUS.getValue(o.getOrderCode()), OrderNettyTypeEnum.ORDER_STATUS.getValue(o.getOrderCode()));
        }
        return o;
    }

    /**
     * 司机端操作: 订单司机给乘客发一条聊天消息, 保存后经 9008 推送给乘客
     */
    public synchronized void driverMessage(long orderId, String content) {
        Order o = Objects.requireNonNull(orders.get(orderId), "no order " + orderId);
        Passenger p = Objects.requireNonNull(passengers.get(o.getOrderPassengerUserId().longValue()), "passenger gone");
        Map<String, Object> chat = chatOf(p, UserTypeEnum.MOTORIST.getValue(), Objects.requireNonNull(o.getOrderDriverId(), "no driver"));
        Map<String, Object> record = record(chat, UserTypeEnum.MOTORIST.getValue(), o.getOrderDriverId(),
                UserTypeEnum.PASSENGER.getValue(), p.id, content);
        Map<String, Object> push = new LinkedHashMap<>(record);
        String key = "passenger:" + ImNettyTypeEnum.UNIDIRECTIONAL.getValue() + ":" + p.phone;
        push.put("nettyHandleKey", key);
        netty.send(NettyMessageTypeEnum.IM_CHAT, gson.toJson(push), key);
    }

    // ---------------------------------------------------------------- HTTP

    /** 8700端口: 上传文件、支付页与REST接口 */
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        byte[] out;
        String type = "application/json;charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (path.startsWith("/upload/")) {
                out = fileBytes.get(path.substring("/upload/".length()));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (path.equals("/icbc/pay")) {
                // 聚合支付(计费服务)不可用: 页面只说明未支付
                out = page("工银聚合支付", "此环境不提供在线支付，订单仍为待支付，请向司机付款。");
                type = "text/html;charset=utf-8";
            } else {
                Map<String, Object> reply;
                try {
                    reply = dispatch(ex, path, in);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = fail("系统异常: " + e.getMessage());
                }
                System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + reply.get("code"));
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            status = 404;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** 按路径找接口, 校验令牌, 解析参数后执行 */
    private Map<String, Object> dispatch(HttpExchange ex, String path, byte[] in) throws Exception {
        String key = routes.containsKey(path) ? path : routes.keySet().stream()
                .filter(k -> k.endsWith("/") && path.startsWith(k)).findFirst().orElse(null);
        if (key == null) {
            return reply(404, "接口不存在: " + path, null);
        }
        Req r = new Req();
        r.tail = path.substring(key.length());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long id = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        r.user = id == null ? null : passengers.get(id);
        if (r.user == null && !open.contains(key)) {
            return reply(401, "登录状态已过期,请重新登录", null);
        }
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/")) {
            multipart(in, contentType, r);
        } else if (in.length > 0) {
            r.body = JSONObject.parseObject(new String(in, StandardCharsets.UTF_8));
        }
        return routes.get(key).handle(r);
    }

    /** 协议页 /agreement?type=user|privacy */
    private void agreement(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        JSONObject doc = agreements.getJSONObject(query.replaceFirst("^type=", ""));
        byte[] out = doc == null ? page("404", "没有这个协议") : page(doc.getString("title"), doc.getString("body"));
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(doc == null ? 404 : 200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** 简单HTML页面 */
    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** 解析 multipart/form-data: 普通字段进 body, 文件进 file/fileName */
    private static void multipart(byte[] in, String contentType, Req r) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(in, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.file = value;
            } else {
                r.body.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    /** JsonResult 结构 */
    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    /** 成功结果 */
    private static Map<String, Object> ok(Object data) {
        return reply(200, "操作成功", data);
    }

    /** 失败结果(code 500) */
    private static Map<String, Object> fail(String msg) {
        return reply(500, msg, null);
    }

    /** TableDataInfo 分页 */
    private static Map<String, Object> table(List<?> all, JSONObject body) {
        int size = Math.max(1, body.getIntValue("pageSize", 10));
        int num = Math.max(1, body.getIntValue("pageNum", 1));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "查询成功");
        m.put("rows", all.stream().skip((long) (num - 1) * size).limit(size).collect(Collectors.toList()));
        m.put("total", all.size());
        return m;
    }

    /** 按键值对建有序Map */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** 登记接口; 以 / 结尾的路径按前缀匹配, auth 为 false 时不需要令牌 */
    private void on(String path, boolean auth, Route route) {
        routes.put(path, route);
        if (!auth) {
            open.add(path);
        }
    }

    // ---------------------------------------------------------------- routes

    /** App调用的全部接口 */
    private void routes() {
        // 账号
        on("/passengerClient/common/phoneSmsCode", false, this::sendSms);
        on("/passengerClient/common/verifyPhoneSmsCode", false, r -> {
            String key = r.body.getString("prefix") + r.body.getString("phone");
            if (!checkCode(key, r.body.getString("code"))) {
                return fail("验证码错误或已过期");
            }
            verified.add(key);
            return ok(null);
        });
        on("/passengerClient/common/passengerLogin", false, r -> {
            Passenger p = byPhone(r.body.getString("phone"));
            if (p == null || !p.areaCode.equals(r.body.getString("areaCode"))) {
                return fail("该手机号未注册");
            }
            return p.password.equals(r.body.getString("password")) ? ok(session(p)) : fail("密码错误");
        });
        on("/passengerClient/common/smsCodeLogin", false, r -> {
            String phone = r.body.getString("phone");
            if (!checkCode(r.body.getString("prefix") + phone, r.body.getString("code"))) {
                return fail("验证码错误或已过期");
            }
            Passenger p = byPhone(phone);
            if (p == null) {
                verified.add(LOGIN_PREFIX + phone);
                return reply(100, "新用户,请设置登录密码", null);
            }
            return ok(session(p));
        });
        on("/passengerClient/common/passengerRegister", false, r -> {
            String phone = r.body.getString("phone");
            if (byPhone(phone) != null) {
                return fail("该手机号已注册");
            }
            if (!verified.remove(LOGIN_PREFIX + phone)) {
                return fail("请先验证手机号");
            }
            return ok(session(addPassenger(phone, r.body.getString("areaCode"), r.body.getString("password"))));
        });
        // updateType 0 找回密码: password 与 configPassword 为新密码及其确认; 1 修改密码: 旧密码与新密码
        on("/passengerClient/common/personal/updatePassword", false, r -> {
            String password = r.body.getString("password");
            String configPassword = r.body.getString("configPassword");
            Passenger p = r.user;
            if (r.body.getIntValue("updateType") == 0) {
                if (password == null || !password.equals(configPassword)) {
                    return fail("两次输入的密码不一致");
                }
                p = byPhone(r.body.getString("userPhone"));
                if (p == null || !verified.remove(RETRIEVE_PREFIX + p.phone)) {
                    return fail("请先验证手机号");
                }
            } else if (p == null) {
                return reply(401, "登录状态已过期,请重新登录", null);
            } else if (!p.password.equals(password) || configPassword == null) {
                return fail("旧密码错误");
            }
            p.password = configPassword;
            return ok(null);
        });
        on("/passengerClient/common/replacePhone", false, r -> {
            String phone = r.body.getString("phone");
            Passenger p = byPhone(r.body.getString("oldPhone"));
            if (!checkCode(r.body.getString("prefix") + phone, r.body.getString("code"))) {
                return fail("验证码错误或已过期");
            }
            if (p == null || !verified.remove(UNBIND_PREFIX + p.phone)) {
                return fail("请先验证原手机号");
            }
            if (byPhone(phone) != null) {
                return fail("该手机号已被绑定");
            }
            p.phone = phone;
            p.areaCode = r.body.getString("areaCode");
            tokens.values().removeIf(id -> id == p.id);
            return ok(session(p));
        });
        on("/passengerClient/common/personal/destroy/account", false, r -> {
            Passenger p = byPhone(r.body.getString("phone"));
            if (!checkCode(r.body.getString("prefix") + r.body.getString("phone"), r.body.getString("code"))) {
                return fail("验证码错误或已过期");
            }
            if (p == null) {
                return fail("该手机号未注册");
            }
            passengers.remove(p.id);
            wallets.remove(p.id);
            tokens.values().removeIf(id -> id == p.id);
            return ok(null);
        });
        on("/passengerClient/common/getPhone/", true, r -> {
            Passenger p = byPhone(r.tail.substring(r.tail.lastIndexOf('/') + 1));
            return p == null ? fail("乘客不存在") : ok(info(p));
        });
        on("/passengerClient/common/updateInfo", true, r -> {
            if (r.body.containsKey("passengerName")) {
                r.user.name = r.body.getString("passengerName");
            }
            if (r.body.containsKey("sex")) {
                r.user.sex = r.body.getInteger("sex");
            }
            JSONObject avatar = r.body.getJSONObject("avatar");
            if (avatar != null) {
                r.user.avatar = "/upload/" + avatar.getString("folder") + "/" + avatar.getString("updateFileName");
            }
            return ok(info(r.user));
        });

        // 配置、广告、版本、错误上报
        on("/motoristClient/basics/getConfig/", true, r -> configs.containsKey(r.tail) ? ok(configs.get(r.tail)) : fail("配置不存在: " + r.tail));
        on("/motoristClient/advertisement/list", true, r -> ok(adverts.stream().map(JSONObject.class::cast)
                .filter(a -> !r.body.containsKey("advertisementChannel") || Objects.equals(a.getInteger("advertisementChannel"), r.body.getInteger("advertisementChannel")))
                .filter(a -> !r.body.containsKey("status") || Objects.equals(a.getInteger("status"), r.body.getInteger("status")))
                .limit(r.body.getIntValue("limit", Integer.MAX_VALUE)).collect(Collectors.toList())));
        on("/passengerClient/basics/isNewest/", false, r -> {
            String[] apkVersion = r.tail.split("/");
            boolean older = apkVersion.length == 2 && apkVersion[0].equals(version.getString("apkName"))
                    && compareVersions(apkVersion[1], version.getString("versionName")) < 0;
            return older ? ok(version) : fail("当前已是最新版本");
        });
        on("/passengerClient/error/add", false, r -> {
            errors.add(r.body);
            System.out.println("[backend] error report: " + r.body.getString("errorPhoneModel") + " " + r.body.getString("errorAppVersion"));
            return ok(null);
        });

        // 订单
        on("/passengerClient/estimate/client/price/", true, r -> {
            String[] kmCity = r.tail.split("&");
            PriceScheme scheme = scheme(kmCity[1]);
            return scheme == null ? fail("该城市还未维护价格") : ok(map("data", fare(scheme, new BigDecimal(kmCity[0]))));
        });
        on("/passengerClient/estimate/client/priceSchemeDetails/", true, r -> ok(scheme(r.tail)));
        on("/passengerClient/order/client/launchRealTimeCreate", true, r -> createOrder(r, OrderTypeEnum.REAL_TIME.getValue()));
        on("/passengerClient/order/client/launchSubscribeCreate", true, r -> createOrder(r, OrderTypeEnum.RESERVATION.getValue()));
        on("/passengerClient/order/client/currentExistOrder", true, r -> ok(ordersOf(r.user).filter(o -> !DONE.contains(o.getStatus())).collect(Collectors.toList())));
        on("/passengerClient/order/client/page", true, r -> {
            JSONObject params = r.body.getJSONObject("params");
            boolean current = params != null && params.containsKey("currentOrder");
            return table(ordersOf(r.user).filter(o -> !current || !DONE.contains(o.getStatus())).collect(Collectors.toList()), r.body);
        });
        on("/passengerClient/order/client/getOrderById/", true, r -> {
            Order o = ownOrder(r, r.tail);
            return o == null ? fail("订单不存在") : ok(o);
        });
        on("/passengerClient/order/client/getDriverPositionOrder/", true, r -> {
            Order o = ownOrder(r, r.tail);
            return o == null ? fail("订单不存在") : ok(o);
        });
        on("/passengerClient/order/client/getOrderNaviRoute/", true, r -> {
            Order o = ownOrder(r, r.tail);
            return o == null ? fail("订单不存在") : ok(navi(o));
        });
        on("/passengerClient/order/client/cancelOrder/", true, r -> {
            int split = r.tail.indexOf('&');
            Order o = ownOrder(r, split < 0 ? r.tail : r.tail.substring(0, split));
            if (o == null) {
                return fail("订单不存在");
            }
            if (!is(o, OrderStatusEnum.AWAIT) && !PICKUP.contains(o.getStatus())) {
                return fail("当前订单状态不能取消");
            }
            boolean accepted = o.getOrderDriverId() != null;
            o.setStatus(OrderStatusEnum.CANCEL.getValue());
            o.setOrderCancelCause(split < 0 ? "" : r.tail.substring(split + 1));
            // 接单后取消: 第2次提示冻结风险(1), 之后提示已冻结(0), 其余为2(不提示)
            int level = 2;
            if (accepted) {
                r.user.cancels++;
                level = r.user.cancels == 2 ? 1 : r.user.cancels > 2 ? 0 : 2;
            }
            return ok(level);
        });
        on("/passengerClient/order/client/evaluation/", true, r -> {
            String[] idLevel = r.tail.split("/");
            Order o = ownOrder(r, idLevel[0]);
            int level = Integer.parseInt(idLevel[1]);
            if (o == null || !is(o, OrderStatusEnum.FINISHED)) {
                return fail("订单未完成,不能评价");
            }
            if (o.getOrderEvaluationScore() != null) {
                return fail("该订单已评价");
            }
            if (level < 1 || level > 5) {
                return fail("评分须为1到5");
            }
            o.setOrderEvaluationScore(level);
            return ok(null);
        });
        on("/passengerClient/order/client/icbc/launchPay", true, r -> {
            Order o = ownOrder(r, r.body.getString("orderId"));
            if (o == null || !is(o, OrderStatusEnum.LAUNCH_FUND)) {
                return fail("订单不是待支付状态");
            }
            String url = ApiConstants.LOCATION + "/icbc/pay?orderId=" + o.getOrderId() + "&channel=" + r.body.getString("channel");
            return ok(map("returnObj", map("redirectUrl", url)));
        });

        // 钱包
        on("/passengerClient/user/wallet/client/userWalletDetails", true, r -> {
            UserWallet wallet = wallets.get(Long.valueOf(AesSecretUtil.decrypt(r.body.getString("userId"))));
            return wallet == null || wallet.getUserWalletUserId() != r.user.id ? fail("钱包不存在") : ok(map("data", wallet));
        });
        on("/passengerClient/user/wallet/client/existPayPassword/", true, r -> !r.tail.equals(String.valueOf(r.user.id))
                ? fail("乘客不匹配") : r.user.payPassword != null ? ok(true) : fail("未设置支付密码"));
        on("/passengerClient/user/wallet/client/setPayPassword", true, r -> {
            String password = AesSecretUtil.decrypt(r.body.getString("paymentPassword"));
            if (password == null || !password.matches("\\d{6}")) {
                return fail("支付密码须为6位数字");
            }
            r.user.payPassword = password;
            return ok(null);
        });
        on("/passengerClient/user/wallet/client/verifyPayPassword", true, r ->
                r.user.payPassword != null && r.user.payPassword.equals(AesSecretUtil.decrypt(r.body.getString("paymentPassword")))
                        ? ok(null) : fail("支付密码错误"));
        on("/passengerClient/user/wallet/client/launchTopUpOrder", true, r -> {
            PayOrder pay = gson.fromJson(r.body.toJSONString(), PayOrder.class);
            if (!PayCommodityEnum.WALLET_TOP_UP.getValue().equals(pay.getPayOrderCommodity())) {
                // 行程付款: 金额取订单车费
                Order o = ownOrder(r, pay.getPayOrderRefId());
                if (o == null || !is(o, OrderStatusEnum.LAUNCH_FUND)) {
                    return fail("订单不是待支付状态");
                }
                pay.setPayOrderAmount(o.getOrderTaximeterFund());
            } else if (pay.getPayOrderAmount() == null || pay.getPayOrderAmount().signum() <= 0) {
                return fail("充值金额无效");
            }
            pay.setPayOrderId(nextId++);
            pay.setPayOrderCode("PAY" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + pay.getPayOrderId());
            pay.setPayOrderUserId(r.user.id);
            pay.setPayOrderCurrency(currency);
            pay.setPayOrderState(PayStateEnum.PROCESSING.getValue());
            pay.setPayOrderStartTime(new Date());
            payOrders.put(pay.getPayOrderId(), pay);
            return ok(pay);
        });
        on("/passengerClient/user/wallet/client/topUpOrder", true, r -> {
            PayOrder pay = ownPayOrder(r);
            if (pay == null || !PayCommodityEnum.WALLET_TOP_UP.getValue().equals(pay.getPayOrderCommodity())) {
                return fail("充值单不存在或已处理");
            }
            UserWallet wallet = wallets.get(r.user.id);
            wallet.setUserWalletBalance(wallet.getUserWalletBalance().add(pay.getPayOrderAmount()));
            paid(pay);
            return ok(pay);
        });
        on("/passengerClient/user/wallet/client/paymentOrder", true, r -> {
            PayOrder pay = ownPayOrder(r);
            Order o = ownOrder(r, AesSecretUtil.decrypt(r.body.getString("orderId")));
            if (pay == null || o == null || !String.valueOf(o.getOrderId()).equals(pay.getPayOrderRefId())
                    || !is(o, OrderStatusEnum.LAUNCH_FUND)) {
                return fail("支付单不存在或已处理");
            }
            UserWallet wallet = wallets.get(r.user.id);
            if (wallet.getUserWalletBalance().compareTo(pay.getPayOrderAmount()) < 0) {
                return fail("钱包余额不足");
            }
            wallet.setUserWalletBalance(wallet.getUserWalletBalance().subtract(pay.getPayOrderAmount()));
            paid(pay);
            o.setStatus(OrderStatusEnum.FINISHED.getValue());
            o.setCash(false);
            o.setOrderPaymentReceiptsId(pay.getPayOrderId());
            o.setOrderPaymentTime(pay.getPayOrderSuccessTime());
            pushStatus(o);
            return ok(pay);
        });
        on("/passengerClient/user/wallet/client/payOrderList", true, r -> {
            List<PayOrder> list = payOrders.values().stream().filter(p -> p.getPayOrderUserId() == r.user.id).collect(Collectors.toList());
            Collections.reverse(list);
            return table(list, r.body);
        });

        // 紧急联系人
        on("/passengerClient/emergency/contact/list", true, r -> ok(contacts.values().stream()
                .filter(c -> c.getPassengerId() == r.user.id).collect(Collectors.toList())));
        on("/passengerClient/emergency/contact/save", true, r -> {
            EmergencyContact c = new EmergencyContact();
            c.setContactId(nextId++);
            c.setPassengerId(r.user.id);
            c.setContactName(r.body.getString("contactName"));
            c.setContactPhone(r.body.getString("contactPhone"));
            c.setDelete(false);
            contacts.put(c.getContactId(), c);
            return ok(c);
        });
        on("/passengerClient/emergency/contact/edit", true, r -> {
            EmergencyContact c = contacts.get(r.body.getLong("contactId"));
            if (c == null || c.getPassengerId() != r.user.id) {
                return fail("紧急联系人不存在");
            }
            c.setContactName(r.body.getString("contactName"));
            c.setContactPhone(r.body.getString("contactPhone"));
            return ok(c);
        });
        on("/passengerClient/emergency/contact/remove/", true, r -> {
            EmergencyContact c = contacts.get(Long.valueOf(r.tail));
            if (c == null || c.getPassengerId() != r.user.id) {
                return fail("紧急联系人不存在");
            }
            contacts.remove(c.getContactId());
            return ok(null);
        });

        // 文件
        on("/fileClient/file/upload", true, r -> upload(r, false));
        on("/fileClient/file/uploadCover", true, r -> upload(r, true));
        on("/fileClient/file/getFileList", true, r -> ok(files.stream()
                .filter(f -> Objects.equals(f.get("refId"), r.body.getString("refId")) && Objects.equals(f.get("refType"), r.body.getString("refType")))
                .reduce((first, second) -> second).orElse(null)));

        // 聊天
        on("/im/chat/launchChat", true, r -> ok(chatOf(r.user, r.body.getInteger("chatTargetUserType"), r.body.getLong("chatTargetUserId"))));
        on("/im/chat/getChatList", true, r -> {
            Date start = r.body.containsKey("createStartTime") ? DateUtil.parse(r.body.getString("createStartTime")) : new Date(0);
            Date end = r.body.containsKey("createEndTime") ? DateUtil.parse(r.body.getString("createEndTime")) : new Date();
            return ok(chatsOf(r.user).map(this::chatListVo).filter(vo -> {
                Date time = (Date) vo.get("createTime");
                return !time.before(start) && !time.after(end);
            }).collect(Collectors.toList()));
        });
        on("/im/chat/getChatAvatarListByChatIds", true, r -> {
            List<Long> ids = r.body.getJSONArray("chatIds").toJavaList(Long.class);
            return ok(chatsOf(r.user).filter(c -> ids.contains((Long) c.get("chatId"))).map(c -> {
                Map<String, Object> vo = chatListVo(c);
                vo.keySet().retainAll(List.of("chatId", "chatSourceUserType", "chatSourceUserId", "chatTargetUserType",
                        "chatTargetUserId", "targetUserId", "targetUserAvatar", "targetUserName", "targetUserType"));
                return vo;
            }).collect(Collectors.toList()));
        });
        on("/im/chat/getChatContentList", true, r -> {
            Map<String, Object> chat = ownChat(r, r.body.getLong("chatId"));
            return chat == null ? fail("会话不存在") : ok(recordsOf(chat).collect(Collectors.toList()));
        });
        on("/im/chat/sendMessage", true, r -> {
            Map<String, Object> chat = ownChat(r, r.body.getLong("chatId"));
            String content = r.body.getString("chatRecordContent");
            if (chat == null || content == null || content.isEmpty()) {
                return fail("会话不存在或内容为空");
            }
            return ok(record(chat, r.body.getInteger("chatRecordSourceUserType"), r.user.id,
                    r.body.getInteger("chatRecordTargetUserType"), r.body.getLong("chatRecordTargetUserId"), content));
        });
        on("/im/chat/consumeMessage/", true, r -> {
            String[] typeChat = r.tail.split("/");
            Map<String, Object> chat = ownChat(r, Long.valueOf(typeChat[1]));
            if (chat == null) {
                return fail("会话不存在");
            }
            List<Map<String, Object>> unread = recordsOf(chat)
                    .filter(m -> String.valueOf(m.get("chatRecordTargetUserType")).equals(typeChat[0]) && !(Boolean) m.get("chatRecordTargetConsume"))
                    .collect(Collectors.toList());
            unread.forEach(m -> m.put("chatRecordTargetConsume", true));
            return ok(unread.size());
        });
    }

    // ---------------------------------------------------------------- account helpers

    /** 发送短信验证码: 随机6位, 保存并打印 */
    private Map<String, Object> sendSms(Req r) {
        String prefix = r.body.getString("prefix");
        String phone = r.body.getString("phone");
        if (prefix == null || phone == null || phone.isEmpty()) {
            return fail("手机号不能为空");
        }
        boolean registered = byPhone(phone) != null;
        if (!registered && !prefix.equals(LOGIN_PREFIX) && !prefix.equals(BINDING_PREFIX)) {
            return fail("该手机号未注册");
        }
        if (registered && prefix.equals(BINDING_PREFIX)) {
            return fail("该手机号已被绑定");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(prefix + phone, code);
        smsTimes.put(prefix + phone, System.currentTimeMillis());
        lastSms.put(phone, code);
        // No SMS is sent. The code is only printed and kept in lastSms, so in-process callers read
        // it with lastSmsCode(phone).
        System.out.println("[backend] SMS to +" + r.body.getString("areaCode") + " " + phone + " (" + prefix + "): " + code);
        return ok(null);
    }

    /** 校验并作废验证码 */
    private boolean checkCode(String key, String code) {
        boolean valid = code != null && code.equals(smsCodes.get(key))
                && System.currentTimeMillis() - smsTimes.get(key) < SMS_VALID_MILLIS;
        if (valid) {
            smsCodes.remove(key);
        }
        return valid;
    }

    /** 新乘客及其钱包 */
    private Passenger addPassenger(String phone, String areaCode, String password) {
        Passenger p = new Passenger();
        p.id = nextId++;
        p.phone = phone;
        p.areaCode = areaCode;
        p.password = password;
        p.name = "乘客" + phone.substring(Math.max(0, phone.length() - 4));
        p.rtcUserId = 500000 + p.id;
        passengers.put(p.id, p);
        UserWallet wallet = new UserWallet();
        wallet.setUserWalletId(nextId++);
        wallet.setUserWalletUserId(p.id);
        wallet.setUserWalletBalance(BigDecimal.ZERO.setScale(2));
        wallet.setUserWalletType(UserTypeEnum.PASSENGER.getValue());
        wallet.setUserWalletStatus(WalletStatusEnum.NORMAL.getValue());
        wallets.put(p.id, wallet);
        return p;
    }

    /** 按手机号找乘客 */
    private Passenger byPhone(String phone) {
        return passengers.values().stream().filter(p -> p.phone.equals(phone)).findFirst().orElse(null);
    }

    /** 登录结果: 新令牌与乘客资料 */
    private Map<String, Object> session(Passenger p) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.id);
        return map("access_token", token, "passenger_data", info(p));
    }

    /** 乘客资料(PassengerInfo) */
    private static Map<String, Object> info(Passenger p) {
        return map("passengerId", p.id, "passengerName", p.name, "passengerPhone", p.phone, "areaCode", p.areaCode,
                "avatar", p.avatar, "sex", p.sex, "rtcUserId", p.rtcUserId);
    }

    /** 比较点分版本号 */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- order helpers

    /** 创建订单, 车费按计价方案与里程计算 */
    private Map<String, Object> createOrder(Req r, int type) {
        JSONObject b = r.body;
        Date reservation = StrUtil.isBlank(b.getString("orderReservationDate")) ? null : DateUtil.parse(b.getString("orderReservationDate")).toJdkDate();
        if (type == OrderTypeEnum.RESERVATION.getValue() && (reservation == null || reservation.before(new Date()))) {
            return fail("预约时间为空或已过");
        }
        String city = b.getString("orderDepartCityCode");
        PriceScheme scheme = scheme(city);
        BigDecimal km = b.getBigDecimal("orderKilometer");
        if (scheme == null || km == null || b.getBigDecimal("orderDepartLatitude") == null || b.getBigDecimal("orderArriveLatitude") == null) {
            return fail(scheme == null ? "起点城市还未维护价格" : "起点或终点不完整");
        }
        Order o = new Order();
        o.setOrderId(nextId++);
        o.setOrderCode("ORD" + DateUtil.format(new Date(), "yyyyMMddHHmmss") + o.getOrderId());
        o.setOrderType(type);
        o.setOrderReservationDate(reservation);
        o.setOrderPassengerUserId((int) r.user.id);
        o.setOrderPassengerUserName(r.user.name);
        o.setOrderPassengerUserPhone(r.user.phone);
        o.setOrderPassengerUserAreaCode(r.user.areaCode);
        o.setOrderPassengerRtcUserId(r.user.rtcUserId);
        o.setOrderDepartCityCode(city);
        o.setOrderDepartName(b.getString("orderDepartName"));
        o.setOrderDepartLatitude(b.getBigDecimal("orderDepartLatitude"));
        o.setOrderDepartLongitude(b.getBigDecimal("orderDepartLongitude"));
        o.setOrderArriveName(b.getString("orderArriveName"));
        o.setOrderArriveLatitude(b.getBigDecimal("orderArriveLatitude"));
        o.setOrderArriveLongitude(b.getBigDecimal("orderArriveLongitude"));
        o.setOrderKilometer(km);
        o.setOrderFundType(OrderFundTypeEnum.ARITHMETIC.getValue());
        // 乘客端送来的预估价照存, 未送时按里程计算
        o.setOrderPredictFund(b.getBigDecimal("orderPredictFund") != null ? b.getBigDecimal("orderPredictFund") : fare(scheme, km));
        o.setStatus(OrderStatusEnum.AWAIT.getValue());
        o.setCreateTime(DateUtil.now());
        orders.put(o.getOrderId(), o);
        return ok(o);
    }

    /** 乘客的订单, 新的在前 */
    private Stream<Order> ordersOf(Passenger p) {
        List<Order> list = orders.values().stream().filter(o -> o.getOrderPassengerUserId() == p.id).collect(Collectors.toList());
        Collections.reverse(list);
        return list.stream();
    }

    /** 订单是否处于该状态 */
    private static boolean is(Order o, OrderStatusEnum status) {
        return status.getValue().equals(o.getStatus());
    }

    /** 当前乘客自己的订单 */
    private Order ownOrder(Req r, String id) {
        Order o = id == null || !id.matches("\\d+") ? null : orders.get(Long.valueOf(id));
        return o != null && o.getOrderPassengerUserId() == r.user.id ? o : null;
    }

    /** 城市的计价方案(区县代码按所属城市匹配), 没有时用默认方案 */
    private PriceScheme scheme(String cityCode) {
        String city = cityCode != null && cityCode.length() == 6 ? cityCode.substring(0, 4) + "00" : cityCode;
        return schemes.stream().filter(s -> s.getSchemeCity().equals(cityCode) || s.getSchemeCity().equals(city)).findFirst()
                .orElse(schemes.stream().filter(s -> Boolean.TRUE.equals(s.getDefault())).findFirst().orElse(null));
    }

    /**
     * 车费 = 起步费(含起步里程, 米) + 超出部分每满 schemeBeyondSkipWatch 米(不足按满)加 schemeBeyondStartFare
     * + 夜间时段(schemeNightOtStartTime-schemeNightOtEndTime, 本地时间)加 schemeNightOtFare
     */
    private static BigDecimal fare(PriceScheme s, BigDecimal km) {
        BigDecimal fare = s.getSchemeStartFare();
        BigDecimal beyond = km.multiply(BigDecimal.valueOf(1000)).subtract(s.getSchemeStartMileage());
        if (beyond.signum() > 0) {
            fare = fare.add(beyond.divide(BigDecimal.valueOf(s.getSchemeBeyondSkipWatch()), 0, RoundingMode.CEILING)
                    .multiply(s.getSchemeBeyondStartFare()));
        }
        LocalTime now = LocalTime.now();
        LocalTime start = LocalTime.parse(s.getSchemeNightOtStartTime());
        LocalTime end = LocalTime.parse(s.getSchemeNightOtEndTime());
        boolean night = start.isAfter(end) ? !now.isBefore(start) || now.isBefore(end) : !now.isBefore(start) && now.isBefore(end);
        return (night ? fare.add(s.getSchemeNightOtFare()) : fare).setScale(2, RoundingMode.HALF_UP);
    }

    /** 写入(或清除)订单的司机与车辆 */
    private static void assignDriver(Order o, JSONObject d) {
        o.setOrderDriverId(d == null ? null : d.getLong("driverId"));
        o.setOrderDriverName(d == null ? null : d.getString("name"));
        o.setOrderDriverSurname(d == null ? null : d.getString("surname"));
        o.setOrderDriverPhone(d == null ? null : d.getString("phone"));
        o.setOrderDriverAreaCode(d == null ? null : d.getString("areaCode"));
        o.setOrderDriverRtcUserId(d == null ? null : d.getLong("rtcUserId"));
        o.setOrderCarId(d == null ? null : d.getLong("carId"));
        o.setOrderCarCode(d == null ? null : d.getString("carCode"));
        o.setOrderCarModelNumber(d == null ? null : d.getString("carModel"));
    }

    /** 行程剩余: 接驾中到起点, 其后到终点 */
    private static void remain(Order o) {
        boolean pickup = PICKUP.contains(o.getStatus());
        double meters = distance(o.getLatitude(), o.getLongitude(),
                pickup ? o.getOrderDepartLatitude() : o.getOrderArriveLatitude(),
                pickup ? o.getOrderDepartLongitude() : o.getOrderArriveLongitude());
        o.setRemainDistance((int) Math.round(meters));
        // The remaining time uses the fixed 30 km/h speed, about 8.33 m/s, not a traffic-aware
        // estimate. For example, 1000 m gives round(1000 / 8.333) = 120 seconds.
        o.setRemainTime((int) Math.round(meters / AVERAGE_SPEED));
    }

    /** 球面距离(米) */
    private static double distance(BigDecimal lat1, BigDecimal lng1, BigDecimal lat2, BigDecimal lng2) {
        double p1 = Math.toRadians(lat1.doubleValue()), p2 = Math.toRadians(lat2.doubleValue());
        double dp = p2 - p1, dl = Math.toRadians(lng2.doubleValue() - lng1.doubleValue());
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    /**
     * 行程路线(OrderNaviBo): 接驾中为司机到起点, 行程中为司机到终点, 其余为起点到终点, 等分20段
     */
    private static Map<String, Object> navi(Order o) {
        boolean pickup = PICKUP.contains(o.getStatus());
        boolean driving = o.getLatitude() != null && (pickup || is(o, OrderStatusEnum.ON_THE_GO));
        BigDecimal[] from = driving ? new BigDecimal[]{o.getLatitude(), o.getLongitude()}
                : new BigDecimal[]{o.getOrderDepartLatitude(), o.getOrderDepartLongitude()};
        BigDecimal[] to = pickup ? new BigDecimal[]{o.getOrderDepartLatitude(), o.getOrderDepartLongitude()}
                : new BigDecimal[]{o.getOrderArriveLatitude(), o.getOrderArriveLongitude()};
        List<Map<String, Object>> points = new ArrayList<>();
        // The route is a straight line from `from` to `to`, split into 21 evenly spaced points (i
        // = 0..20). No road routing is done, so the points can cross anything between the two
        // ends.
        for (int i = 0; i <= 20; i++) {
            double t = i / 20.0;
            points.add(map("latitude", from[0].doubleValue() + (to[0].doubleValue() - from[0].doubleValue()) * t,
                    "longitude", from[1].doubleValue() + (to[1].doubleValue() - from[1].doubleValue()) * t));
        }
        return map("orderId", o.getOrderId(), "nettyKey", NettyHandlerConstant.ORDER_NAVI_YAW + o.getOrderCode(), "latLogs", points);
    }

    /** {channelKey: 处理器key, content: 订单JSON} */
    private String keyed(String handlerPrefix, Order o) {
        return gson.toJson(map("channelKey", handlerPrefix + o.getOrderCode(), "content", gson.toJson(o)));
    }

    /**
     * 推送订单状态变化(订单状态通道), 路线改变时再推送偏航路线
     */
    private void pushStatus(Order o) {
        String code = o.getOrderCode();
        String channel = OrderNettyTypeEnum.ORDER_STATUS.getValue(code);
        boolean booking = OrderTypeEnum.RESERVATION.getValue().equals(o.getOrderType());
        switch (OrderStatusEnum.fromValue(o.getStatus())) {
            case AWAIT:
                if (booking) {
                    netty.send(NettyMessageTypeEnum.ORDER_MOTORIST_CANCEL_SUBSCRIBE, NettyHandlerConstant.SUBSCRIBE_CANCEL_HANDLER + code, channel);
                }
                break;
            case SUBMITTED:
                netty.send(NettyMessageTypeEnum.ORDER_RECEIVE, keyed(booking ? NettyHandlerConstant.SUBSCRIBE_RECEIVE_HANDLER
                        : NettyHandlerConstant.RECEIVE_HANDLER, o), channel);
                break;
            case DEPART_SUBSCRIBE_PLACE:
                netty.send(NettyMessageTypeEnum.ORDER_SUBSCRIBE_DEPART, keyed(NettyHandlerConstant.SUBSCRIBE_ARRIVE_START_LOCATION_HANDLER, o), channel);
                break;
            case ARRIVE_DEPARTURE:
                netty.send(NettyMessageTypeEnum.ORDER_ARRIVE_START_LOCATION, NettyHandlerConstant.ARRIVE_START_LOCATION_HANDLER + code, channel);
                break;
            case ON_THE_GO:
                netty.send(NettyMessageTypeEnum.ORDER_RECEIVE_PASSENGER, NettyHandlerConstant.RECEIVE_PASSENGER_HANDLER + code, channel);
                break;
            case ON_ARRIVAL:
                netty.send(NettyMessageTypeEnum.ORDER_ARRIVE_END_LOCATION, NettyHandlerConstant.ARRIVE_END_LOCATION_HANDLER + code, channel);
                break;
            case LAUNCH_FUND:
            case FINISHED:
                netty.send(NettyMessageTypeEnum.ORDER_COMPLETED_PASSENGER, keyed(NettyHandlerConstant.COMPLETED_HANDLER, o), channel);
                break;
            default:
                break;
        }
        if (is(o, OrderStatusEnum.DEPART_SUBSCRIBE_PLACE) || is(o, OrderStatusEnum.ON_THE_GO)) {
            netty.send(NettyMessageTypeEnum.ORDER_NAVI_YAW, gson.toJson(navi(o)), OrderNettyTypeEnum.ORDER_NAVI_YAW.getValue(code), channel);
        }
    }

    // ---------------------------------------------------------------- wallet and file helpers

    /** 当前乘客处理中的支付单(payOrderId 为加密值) */
    private PayOrder ownPayOrder(Req r) {
        String id = AesSecretUtil.decrypt(r.body.getString("payOrderId"));
        PayOrder pay = id == null ? null : payOrders.get(Long.valueOf(id));
        return pay != null && pay.getPayOrderUserId() == r.user.id
                && PayStateEnum.PROCESSING.getValue().equals(pay.getPayOrderState()) ? pay : null;
    }

    /** 支付单置为成功 */
    private void paid(PayOrder pay) {
        pay.setPayOrderState(PayStateEnum.SUCCESS.getValue());
        pay.setPayOrderSuccessTime(new Date());
        // The third-party payment number is only a random value with the sign bit cleared, so it
        // is never negative. No payment provider is contacted, and the wallet change above is the
        // whole payment.
        pay.setPayOrderThirdParty(random.nextLong() & Long.MAX_VALUE);
    }

    /** 保存上传的文件; cover 时替换同一引用的旧文件 */
    private Map<String, Object> upload(Req r, boolean cover) {
        if (r.file == null) {
            return fail("没有上传文件");
        }
        String refId = r.body.getString("refId");
        String refType = r.body.getString("refType");
        if (cover) {
            files.removeIf(f -> Objects.equals(f.get("refId"), refId) && Objects.equals(f.get("refType"), refType));
        }
        String name = r.fileName == null ? "file" : r.fileName;
        String folder = DateUtil.format(new Date(), "yyyyMMdd");
        String stored = UUID.randomUUID().toString().replace("-", "") + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        fileBytes.put(folder + "/" + stored, r.file);
        Map<String, Object> f = map("fileId", nextId++, "refId", refId, "refType", refType, "folder", folder,
                "updateFileName", stored, "oldFileName", name, "fileSize", r.file.length, "createTime", new Date());
        files.add(f);
        return ok(f);
    }

    // ---------------------------------------------------------------- chat helpers

    /** 乘客与对方的会话, 没有时新建 */
    private Map<String, Object> chatOf(Passenger p, Integer targetType, Long targetId) {
        return chatsOf(p).filter(c -> c.get("chatTargetUserType").equals(targetType) && c.get("chatTargetUserId").equals(targetId))
                .findFirst().orElseGet(() -> {
                    Map<String, Object> chat = map("chatId", nextId++, "chatLaunchType", 0,
                            "chatSourceUserType", UserTypeEnum.PASSENGER.getValue(), "chatSourceUserId", p.id,
                            "chatTargetUserType", targetType, "chatTargetUserId", targetId,
                            "chatSourceUserAvatar", p.avatar, "chatTargetUserAvatar", null, "createTime", new Date());
                    chats.add(chat);
                    return chat;
                });
    }

    /** 乘客的会话 */
    private Stream<Map<String, Object>> chatsOf(Passenger p) {
        return chats.stream().filter(c -> c.get("chatSourceUserId").equals(p.id));
    }

    /** 当前乘客自己的会话 */
    private Map<String, Object> ownChat(Req r, Long chatId) {
        return chatsOf(r.user).filter(c -> c.get("chatId").equals(chatId)).findFirst().orElse(null);
    }

    /** 会话的消息 */
    private Stream<Map<String, Object>> recordsOf(Map<String, Object> chat) {
        return records.stream().filter(m -> m.get("chatId").equals(chat.get("chatId")));
    }

    /** 保存一条聊天消息(ImChatRecord) */
    private Map<String, Object> record(Map<String, Object> chat, Integer sourceType, Long sourceId, Integer targetType, Long targetId, String content) {
        Map<String, Object> m = map("chatRecordId", nextId++, "chatId", chat.get("chatId"), "chatRecordContent", content,
                "chatRecordSourceUserType", sourceType, "chatRecordSourceUserId", sourceId,
                "chatRecordTargetUserType", targetType, "chatRecordTargetUserId", targetId,
                "chatRecordTargetConsume", false, "chatRecordTargetDelete", false, "createTime", new Date());
        records.add(m);
        return m;
    }

    /** ImChatListVo: 会话加对方资料与最后一条消息 */
    private Map<String, Object> chatListVo(Map<String, Object> chat) {
        Map<String, Object> vo = new LinkedHashMap<>(chat);
        JSONObject driver = drivers.stream().map(JSONObject.class::cast)
                .filter(d -> Objects.equals(d.getLong("driverId"), chat.get("chatTargetUserId"))).findFirst().orElse(new JSONObject());
        Map<String, Object> last = recordsOf(chat).reduce((first, second) -> second).orElse(null);
        vo.put("targetUserId", chat.get("chatTargetUserId"));
        vo.put("targetUserType", chat.get("chatTargetUserType"));
        vo.put("targetUserName", driver.getString("name"));
        vo.put("targetUserAvatar", chat.get("chatTargetUserAvatar"));
        vo.put("content", last == null ? null : last.get("chatRecordContent"));
        vo.put("isConsume", last == null || (Boolean) last.get("chatRecordTargetConsume"));
        vo.put("createTime", last == null ? chat.get("createTime") : last.get("createTime"));
        return vo;
    }
}
