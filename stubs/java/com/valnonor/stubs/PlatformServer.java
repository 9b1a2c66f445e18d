/*
 * A stand-in of the Valnonor platform server (sign-in, billing, content), for development and
 * tests. It is NOT the real service: it answers every call of com.valnonor.sdk.util.NetWork from a
 * JSON data file loaded at start (default stubs/data/platform.json) and keeps all state in memory;
 * nothing is written back to disk. No SMS is sent (codes are printed and kept for codeSentTo), no
 * money moves: orders paid through Alipay or WeChat stay unpaid, only platform coins pay at once.
 * It listens on 127.0.0.1 only and also serves the plain pages and placeholder images its answers
 * point at.
 */
package com.valnonor.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

public class PlatformServer {

    public static final String DEFAULT_DATA = "stubs/data/platform.json";

    /** Answer codes: 20000 success, the others refusals (see each call). */
    static final int OK = 20000, BAD_FIELD = 40001, WRONG_GAME = 40002, NOT_SIGNED_IN = 40100, WRONG_PASSWORD = 40101,
            WRONG_CODE = 40102, UNKNOWN_PHONE = 40103, LOW_BALANCE = 40200, UNPAID = 40201, TICKET_NOT_USABLE = 40300,
            NOT_FOUND = 40400, ALREADY = 40900, NONE_LEFT = 41000;

    /** How a call's answer is shaped, so that a refusal fits the bean the SDK reads it into. */
    private enum Shape { RESULT, ABC, CODE_MSG, PAGED, DEAL }

    private static Shape shapeOf(String call) {
        return switch (call) {
            case "getCode", "ReceiveGift", "AddTrumpet", "ChangeTrumpetName", "PtbCharge", "SdkPay", "checkOrder" -> Shape.RESULT;
            case "getGameNoticeRead", "getNoticeRead", "receiveGift", "Receive" -> Shape.ABC;
            case "getGiftList", "getMyCoupon" -> Shape.PAGED;
            case "getdeal" -> Shape.DEAL;
            case "phoneLogin", "accountLogin", "gethomedata", "getNotice", "getSumMessage", "getSysNotice", "getGistList",
                    "getCoupon", "getTrumpetList", "getChargeRecord", "getPayWay" -> Shape.CODE_MSG;
            default -> null;
        };
    }

    private static final String[] CATEGORIES = {"-1", "0", "1", "2"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ORDER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> lastCode = new HashMap<>();
    private final Map<String, String> liveCode = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private String base;
    private Data data;
    private int orderSeq;
    private volatile boolean log;

    // ---------------------------------------------------------------- start, stop

    public static PlatformServer start(int port, String dataPath) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        PlatformServer server = new PlatformServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.base = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
            String text = Files.readString(Path.of(dataPath == null ? DEFAULT_DATA : dataPath), StandardCharsets.UTF_8);
            server.data = server.gson.fromJson(text.replace("{base}", server.base), Data.class);
            server.data.normalize();
        } catch (IOException | RuntimeException e) {
            if (server.http != null) {
                server.http.stop(0);
            }
            throw e instanceof IOException io ? new UncheckedIOException(io) : (RuntimeException) e;
        }
        server.http.createContext("/", server::handle);
        server.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last code getCode made for phone (the stand-in of the SMS), or null. */
    public synchronized String codeSentTo(String phone) {
        return lastCode.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        PlatformServer server = start(port, args.length > 1 ? args[1] : null);
        server.log = true;
        System.out.println("Platform stand-in listening on " + server.base);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Shape shape = shapeOf(path.substring(1));
            if (shape != null && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer = gson.toJson(call(path.substring(1), shape, form));
                if (log) {
                    System.out.println("POST " + path + " " + form + " -> " + answer);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (shape != null) {
                send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET")) {
                getResource(exchange, path);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** A call the server refuses: code and a Chinese message, shaped per call by call(). */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized Object call(String call, Shape shape, Map<String, String> f) {
        try {
            if (!data.game.id.equals(f.get("game_id"))) {
                throw new Refusal(WRONG_GAME, "游戏不存在");
            }
            return dispatch(call, f);
        } catch (Refusal r) {
            return switch (shape) {
                case RESULT -> obj("z", r.code, "b", r.getMessage());
                case ABC -> obj("code", r.code, "a", 0, "b", r.getMessage());
                case PAGED -> obj("code", r.code, "msg", r.getMessage(), "lists", List.of(), "now_page", 0, "total_page", 0);
                case DEAL -> obj("code", r.code, "msg", r.getMessage(), "data", List.of());
                case CODE_MSG -> obj("code", r.code, "msg", r.getMessage());
            };
        }
    }

    private Object dispatch(String call, Map<String, String> f) {
        if (call.equals("getCode") || call.equals("phoneLogin") || call.equals("accountLogin")) {
            return call.equals("getCode") ? getCode(f) : call.equals("phoneLogin") ? phoneLogin(f) : accountLogin(f);
        }
        Session s = session(f);
        User u = s.user;
        return switch (call) {
            case "gethomedata" -> homeData(s);
            case "getNotice" -> notices(u);
            case "getGameNoticeRead" -> markRead(u.read_notices, id -> data.notices.stream().anyMatch(n -> n.id == id), f, "公告不存在");
            case "getSumMessage" -> messageSums(u);
            case "getSysNotice" -> messages(u, f);
            case "getNoticeRead" -> markRead(u.read_messages, id -> data.messages.stream().anyMatch(m -> m.id == id), f, "消息不存在");
            case "getGistList" -> giftTabs(u, f);
            case "ReceiveGift" -> obj("z", OK, "b", "领取成功", "c", claimGift(u, f));
            case "getGiftList" -> giftPage(u, f);
            case "receiveGift" -> obj("code", OK, "a", 1, "b", "领取成功", "c", claimGift(u, f));
            case "getCoupon" -> f.containsKey("price") ? ticketsFor(u, f) : couponPage(u, f);
            case "Receive" -> claimTicket(u, f);
            case "getMyCoupon" -> myCoupons(u, f);
            case "getPayWay" -> payWays(u, f);
            case "SdkPay" -> sdkPay(u, f);
            case "checkOrder" -> checkOrder(u, f);
            case "PtbCharge" -> ptbCharge(u, f);
            case "getChargeRecord" -> chargeRecords(u, f);
            case "getdeal" -> deals(f);
            case "getTrumpetList" -> trumpets(u);
            case "AddTrumpet" -> addTrumpet(u, f);
            case "ChangeTrumpetName" -> renameTrumpet(u, f);
            default -> throw new IllegalStateException(call);
        };
    }

    // ---------------------------------------------------------------- sign-in

    private Object getCode(Map<String, String> f) {
        String phone = field(f, "phone", "\\d{11}", "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCode.put(phone, code);
        liveCode.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return obj("z", OK, "b", "验证码已发送");
    }

    /** The code is used up by a successful login; a wrong code leaves it valid. */
    private Object phoneLogin(Map<String, String> f) {
        String phone = field(f, "phone", ".+", "请输入手机号和验证码");
        String code = field(f, "code", ".+", "请输入手机号和验证码");
        if (!code.equals(liveCode.get(phone))) {
            throw new Refusal(WRONG_CODE, "验证码错误");
        }
        User user = data.users.stream().filter(u -> phone.equals(u.phone)).findFirst()
                .orElseThrow(() -> new Refusal(UNKNOWN_PHONE, "该手机号未注册"));
        liveCode.remove(phone);
        return loginAnswer(user);
    }

    private Object accountLogin(Map<String, String> f) {
        String username = field(f, "username", ".+", "请输入账号和密码");
        String password = field(f, "password", ".+", "请输入账号和密码");
        User user = data.users.stream().filter(u -> username.equals(u.username) && password.equals(u.password)).findFirst()
                .orElseThrow(() -> new Refusal(WRONG_PASSWORD, "账号或密码错误"));
        return loginAnswer(user);
    }

    private Object loginAnswer(User user) {
        return obj("code", OK, "msg", "登录成功", "data", obj("id", user.id, "authType", user.authType,
                "username", user.username, "sign", sign(user.id, user.uuid, data.game.id), "uuid", user.uuid));
    }

    /** The signature of an identity: MD5 hex of id + uuid + game id. */
    private static String sign(int id, String uuid, String gameId) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest((id + uuid + gameId).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Who acts: uid is the user's own id or the id of one of the user's sub-accounts. */
    private record Session(User user, int uid) {
    }

    private Session session(Map<String, String> f) {
        String uid = f.getOrDefault("uid", "");
        if (uid.matches("\\d{1,9}")) {
            int id = Integer.parseInt(uid);
            for (User user : data.users) {
                if (user.id == id || user.trumpets.stream().anyMatch(t -> t.id == id)) {
                    return new Session(user, id);
                }
            }
        }
        throw new Refusal(NOT_SIGNED_IN, "请先登录");
    }

    // ---------------------------------------------------------------- home, notices, messages

    private Object homeData(Session s) {
        User u = s.user;
        // grades are in the data in rising order of experience; next is the grade after u's (or u's own at the top)
        Grade grade = data.grades.stream().filter(g -> g.experience <= u.experience).reduce((a, b) -> b).orElse(data.grades.get(0));
        Grade next = data.grades.stream().filter(g -> g.experience > u.experience).findFirst().orElse(grade);
        Map<String, Object> d = obj("id", s.uid, "nickname", u.nickname, "avatar_image", u.avatar_image, "balance", u.balance,
                "experience", u.experience, "user_grade_id", grade.id, "member_type", u.member_type, "age_status", u.age_status,
                "grade_name", grade.name, "grade_experience", Math.max(0, next.experience - u.experience),
                "proportion", grade.proportion, "last_grade_id", next.id, "grade_proportion", next.proportion,
                "ticket_num", u.tickets.size(), "gift_num", u.gift_codes.size(), "unclaimed_ticket_num", claimableTickets(u).size(),
                "unclaimed_gift_num", data.gifts.stream().filter(g -> canClaim(u, g)).count(),
                "unclaimed_activity_num", data.notices.stream().filter(n -> !u.read_notices.contains(n.id)).count(),
                "unclaimed_notice_num", data.messages.stream().filter(m -> !u.read_messages.contains(m.id)).count(),
                "url", data.game.service_url + "?uid=" + s.uid);
        return obj("code", OK, "msg", "", "data", d);
    }

    private Object notices(User u) {
        return obj("code", OK, "data", data.notices.stream().sorted(Comparator.comparing((Notice n) -> n.createtime).reversed())
                .map(n -> obj("id", n.id, "title", n.title, "remark", n.remark, "createtime", n.createtime, "article_type", n.article_type,
                        "url", base + "notice/" + n.id, "reading", u.read_notices.contains(n.id) ? 1 : 0)).toList());
    }

    private Object markRead(List<Integer> read, IntPredicate known, Map<String, String> f, String unknown) {
        int id = intField(f, "id");
        if (!known.test(id)) {
            throw new Refusal(NOT_FOUND, unknown);
        }
        if (!read.contains(id)) {
            read.add(id);
        }
        return obj("code", OK, "a", 1, "b", "已读");
    }

    /** The messages of a category, newest first. */
    private List<Message> category(String type) {
        return data.messages.stream().filter(m -> String.valueOf(m.category).equals(type))
                .sorted(Comparator.comparing((Message m) -> m.createtime).reversed()).toList();
    }

    private Object messageSums(User u) {
        List<Object> list = new ArrayList<>();
        for (String type : CATEGORIES) {
            List<Message> messages = category(type);
            Message newest = messages.isEmpty() ? new Message() : messages.get(0);
            list.add(obj("name", data.message_categories.getOrDefault(type, type), "remark", newest.remark, "createtime", newest.createtime,
                    "reading", messages.stream().allMatch(m -> u.read_messages.contains(m.id)) ? 1 : 0));
        }
        return obj("code", OK, "data", list);
    }

    private Object messages(User u, Map<String, String> f) {
        String type = field(f, "type", "-1|0|1|2", "消息类型错误");
        return obj("code", OK, "data", page(category(type), pageField(f), 10).stream()
                .map(m -> obj("id", m.id, "title", m.title, "remark", m.remark, "createtime", m.createtime,
                        "url", base + "message/" + m.id, "reading", u.read_messages.contains(m.id) ? 1 : 0)).toList());
    }

    // ---------------------------------------------------------------- gifts

    private static boolean canClaim(User u, Gift g) {
        return !u.gift_codes.containsKey(g.id) && g.residue > 0;
    }

    private Object giftTabs(User u, Map<String, String> f) {
        String type = field(f, "type", "[012]", "礼包类型错误");
        return obj("code", OK, "data", data.gifts.stream()
                .filter(g -> type.equals("0") || type.equals("1") && canClaim(u, g) || type.equals("2") && u.gift_codes.containsKey(g.id))
                .map(g -> obj("id", g.id, "gift_name", g.name, "remark", g.remark, "residue", g.residue, "number", g.number,
                        "claim_conditions", g.claim_conditions, "direction", g.direction, "end_time", g.end_time,
                        "use_range", g.use_range, "receive", u.gift_codes.containsKey(g.id), "code", u.gift_codes.get(g.id))).toList());
    }

    /** Hands out a fresh code for gift id: it is then claimed by u and one fewer is left. */
    private String claimGift(User u, Map<String, String> f) {
        int id = intField(f, "id");
        Gift gift = data.gifts.stream().filter(g -> g.id == id).findFirst().orElseThrow(() -> new Refusal(NOT_FOUND, "礼包不存在"));
        if (u.gift_codes.containsKey(id)) {
            throw new Refusal(ALREADY, "您已领取过该礼包");
        }
        if (gift.residue <= 0) {
            throw new Refusal(NONE_LEFT, "礼包已领完");
        }
        StringBuilder code = new StringBuilder("G" + id + "-");
        for (int i = 0; i < 8; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        gift.residue--;
        u.gift_codes.put(id, code.toString());
        return code.toString();
    }

    private Object giftPage(User u, Map<String, String> f) {
        int page = pageField(f);
        return obj("code", OK, "lists", page(data.gifts, page, 5).stream()
                .map(g -> obj("id", g.id, "name", g.name, "excerpt", g.remark, "part_num", g.number - g.residue,
                        "percentage", g.number == 0 ? 0 : g.residue * 100 / g.number,
                        "getstatus", u.gift_codes.containsKey(g.id) ? 1 : 0, "code", u.gift_codes.get(g.id))).toList(),
                "now_page", page, "total_page", pages(data.gifts.size(), 5));
    }

    // ---------------------------------------------------------------- coupons ("1") and vouchers ("0")

    private Ticket ticket(int id) {
        return data.tickets.stream().filter(t -> t.id == id).findFirst().orElse(null);
    }

    private List<Ticket> held(User u) {
        return u.tickets.stream().map(this::ticket).filter(Objects::nonNull).toList();
    }

    /** Tickets u can still claim: neither held nor used up, and not expired. */
    private List<Ticket> claimableTickets(User u) {
        return data.tickets.stream().filter(t -> !u.tickets.contains(t.id) && !u.used_tickets.contains(t.id) && !t.expired()).toList();
    }

    /** Held tickets of kind ("1" coupon, "0" voucher), not expired, whose meet_price is at most amount. */
    private List<Ticket> usable(User u, String kind, BigDecimal amount) {
        return held(u).stream().filter(t -> t.kind.equals(kind) && !t.expired()
                && BigDecimal.valueOf(t.meet_price).compareTo(amount) <= 0).toList();
    }

    private static Map<String, Object> ticketItem(Ticket t, boolean receive) {
        return obj("id", t.id, "ticket_name", t.ticket_name, "deduction_price", t.deduction_price, "meet_price", t.meet_price,
                "game_name", t.game_name, "end_time", t.end_time, "inflation_amount", t.inflation_amount, "status", t.status,
                "ticket_type", t.ticket_type, "receive", receive);
    }

    /** The coupon page: type "1" tickets u can still claim, "2" tickets u holds. */
    private Object couponPage(User u, Map<String, String> f) {
        String type = field(f, "type", "[12]", "类型错误");
        return obj("code", OK, "data", (type.equals("1") ? claimableTickets(u) : held(u)).stream()
                .map(t -> ticketItem(t, type.equals("2"))).toList());
    }

    /** The pay pickers: held tickets of kind type ("1" coupons, "0" vouchers) usable for price. */
    private Object ticketsFor(User u, Map<String, String> f) {
        BigDecimal price = money(f.get("price"), "price");
        String type = field(f, "type", "[01]", "类型错误");
        return obj("code", OK, "data", usable(u, type, price).stream().map(t -> ticketItem(t, true)).toList());
    }

    private Object claimTicket(User u, Map<String, String> f) {
        int id = intField(f, "id");
        Ticket t = ticket(id);
        if (t == null) {
            throw new Refusal(NOT_FOUND, "优惠券不存在");
        }
        if (u.tickets.contains(id) || u.used_tickets.contains(id)) {
            throw new Refusal(ALREADY, "您已领取过该券");
        }
        if (t.expired()) {
            throw new Refusal(NONE_LEFT, "该券已过期");
        }
        u.tickets.add(id);
        return obj("code", OK, "a", 1, "b", "领取成功");
    }

    private Object myCoupons(User u, Map<String, String> f) {
        int page = pageField(f);
        List<Ticket> all = held(u);
        return obj("code", OK, "lists", page(all, page, 5).stream()
                .map(t -> obj("coupon_money", String.valueOf(t.deduction_price), "pay_money", String.valueOf(t.meet_price),
                        "name", t.ticket_name, "gamename", t.game_name == null ? "任意游戏" : t.game_name, "time", t.end_time,
                        "av", t.expired() ? 0 : 1)).toList(),
                "now_page", page, "total_page", pages(all.size(), 5));
    }

    // ---------------------------------------------------------------- paying

    /** price, less the chosen coupon (order), less the chosen voucher (pay). */
    private record Pricing(BigDecimal price, Ticket coupon, BigDecimal order, Ticket voucher, BigDecimal pay) {
    }

    /**
     * A chosen ticket must be held, of the right kind, not expired and meet its threshold, else the
     * call is refused. "0" (or nothing) means none chosen.
     */
    private Pricing pricing(User u, Map<String, String> f) {
        BigDecimal price = money(f.get("price"), "price");
        if (price.signum() <= 0) {
            throw new Refusal(BAD_FIELD, "价格错误");
        }
        Ticket coupon = chosen(u, f.get("coupon_id"), "1", price, "优惠券不可用");
        BigDecimal order = price.subtract(coupon == null ? BigDecimal.ZERO : BigDecimal.valueOf(coupon.deduction_price)).max(BigDecimal.ZERO);
        Ticket voucher = chosen(u, f.get("ticket_id"), "0", order, "代金券不可用");
        BigDecimal pay = order.subtract(voucher == null ? BigDecimal.ZERO : BigDecimal.valueOf(voucher.deduction_price)).max(BigDecimal.ZERO);
        return new Pricing(price, coupon, order, voucher, pay);
    }

    private Ticket chosen(User u, String id, String kind, BigDecimal amount, String refusal) {
        if (id == null || id.isEmpty() || id.equals("0")) {
            return null;
        }
        return usable(u, kind, amount).stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refusal(TICKET_NOT_USABLE, refusal));
    }

    private Object payWays(User u, Map<String, String> f) {
        Pricing p = pricing(u, f);
        return obj("code", OK, "data", data.pay_ways.stream()
                .map(w -> obj("pay_type", w.pay_type, "name", w.name, "icon", w.icon, "balance", w.pay_type == 2 ? u.balance : "",
                        "receive_balance", w.pay_type == 2 ? u.receive_balance : 0,
                        "order_price", p.order.doubleValue(), "pay_amount", p.pay.doubleValue())).toList(),
                "cp_ticket_num", usable(u, "1", p.price).size(), "ticket_num", usable(u, "0", p.order).size(), "member", u.member_type);
    }

    private Object sdkPay(User u, Map<String, String> f) {
        Pricing p = pricing(u, f);
        String payType = f.getOrDefault("pay_type", "");
        PayWay way = data.pay_ways.stream().filter(w -> String.valueOf(w.pay_type).equals(payType)).findFirst()
                .orElseThrow(() -> new Refusal(BAD_FIELD, "不支持的支付方式"));
        String product = f.getOrDefault("product_name", "");
        BigDecimal balance = new BigDecimal(u.balance);
        if (way.pay_type == 2 && balance.compareTo(p.pay) < 0) {
            throw new Refusal(LOW_BALANCE, "平台币余额不足");
        }
        Order order = newOrder(u, "pay", payType, way.name, product, p.pay);
        order.cpOrderId = f.get("cp_order_id");
        order.tickets = new Ticket[]{p.coupon, p.voucher};
        if (way.pay_type != 2) {
            return thirdPartyAnswer(order, way.pay_type == 1);
        }
        u.balance = plain(balance.subtract(p.pay));
        settle(u, order);
        return obj("z", OK, "b", "支付成功", "c", "", "order_num", order.number);
    }

    /**
     * Marks o paid. A game order uses up its tickets and adds a spending record; a recharge adds
     * its amount to the balance and a recharge record.
     */
    private void settle(User u, Order o) {
        o.paid = true;
        Record r = new Record();
        r.source = o.source;
        r.createtime = now();
        r.num = plain(o.amount);
        if (o.kind.equals("charge")) {
            u.balance = plain(new BigDecimal(u.balance).add(o.amount));
            r.road = o.source.equals("1") ? "支付宝充值" : "微信充值";
            u.recharges.add(0, r);
            return;
        }
        for (Ticket t : o.tickets) {
            if (t != null && u.tickets.remove((Integer) t.id)) {
                u.used_tickets.add(t.id);
            }
        }
        r.road = "购买 " + o.product;
        u.spendings.add(0, r);
    }

    /**
     * For tests only: the stand-in of the payment provider's notice that an Alipay or web order
     * was paid (nothing else ever pays those). False when the order is unknown or already paid.
     */
    public synchronized boolean markPaid(String orderNumber) {
        Order o = orders.get(orderNumber);
        if (o == null || o.paid) {
            return false;
        }
        settle(data.users.stream().filter(u -> u.id == o.userId).findFirst().orElseThrow(), o);
        return true;
    }

    private Object ptbCharge(User u, Map<String, String> f) {
        String amount = field(f, "amount", "[1-9]\\d{0,6}", "请输入正确的充值金额");
        String payType = field(f, "pay_type", "[01]", "不支持的支付方式");
        boolean alipay = payType.equals("1");
        Order order = newOrder(u, "charge", payType, alipay ? "支付宝" : "微信支付", "平台币充值 " + amount, new BigDecimal(amount));
        return thirdPartyAnswer(order, alipay);
    }

    /** Alipay: an order string for the Alipay SDK; web (WeChat): the pay page. The order stays unpaid. */
    private Object thirdPartyAnswer(Order order, boolean alipay) {
        String c = alipay
                ? "app_id=valnonor-stand-in&method=alipay.trade.app.pay&out_trade_no=" + order.number
                + "&total_amount=" + order.amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
                + "&subject=" + URLEncoder.encode(order.product, StandardCharsets.UTF_8)
                + "&notify_url=" + URLEncoder.encode(base + "notify", StandardCharsets.UTF_8)
                : base + "pay/" + order.number;
        return obj("z", OK, "b", "订单已创建", "c", c, "order_num", order.number);
    }

    /** source: "0" WeChat, "1" Alipay, "2" platform coins (as in the records). */
    private Order newOrder(User u, String kind, String source, String method, String product, BigDecimal amount) {
        Order order = new Order();
        order.source = source;
        order.number = "VN" + LocalDateTime.now().format(ORDER_TIME) + String.format("%04d", ++orderSeq);
        order.userId = u.id;
        order.kind = kind;
        order.method = method;
        order.product = product;
        order.amount = amount;
        orders.put(order.number, order);
        return order;
    }

    private Object checkOrder(User u, Map<String, String> f) {
        Order order = orders.get(f.getOrDefault("order_num", ""));
        if (order == null || order.userId != u.id) {
            throw new Refusal(NOT_FOUND, "订单不存在");
        }
        if (!order.paid) {
            throw new Refusal(UNPAID, "订单未支付");
        }
        return obj("z", OK, "b", "支付成功", "order_num", order.number);
    }

    private Object chargeRecords(User u, Map<String, String> f) {
        String type = field(f, "type", "[01]", "记录类型错误");
        int page = pageField(f);
        List<Record> all = (type.equals("1") ? u.recharges : u.spendings).stream()
                .sorted(Comparator.comparing((Record r) -> r.createtime).reversed()).toList();
        return obj("code", OK, "balance", u.balance, "data", obj("current_page", page, "last_page", Math.max(1, pages(all.size(), 10)),
                "data", page(all, page, 10).stream()
                        .map(r -> obj("source", r.source, "road", r.road, "createtime", r.createtime, "num", r.num)).toList()));
    }

    // ---------------------------------------------------------------- trades

    private Object deals(Map<String, String> f) {
        String title = f.getOrDefault("title", "");
        Comparator<Trade> order = switch (intField(f, "rank")) {
            case 0 -> Comparator.comparing((Trade t) -> t.createtime).reversed();
            case 1 -> Comparator.comparing((Trade t) -> new BigDecimal(t.sell_price)).reversed();
            case 2 -> Comparator.comparing((Trade t) -> new BigDecimal(t.sell_price));
            default -> throw new Refusal(BAD_FIELD, "排序方式错误");
        };
        List<Trade> all = data.trades.stream().filter(t -> t.title.contains(title)).sorted(order.thenComparing(t -> t.id)).toList();
        return obj("code", OK, "data", page(all, pageField(f), 5).stream()
                .map(t -> obj("id", t.id, "title", t.title, "image", t.image, "game_name", t.game_name, "server_name", t.server_name,
                        "accumulated_recharge", t.accumulated_recharge, "sell_price", t.sell_price)).toList());
    }

    // ---------------------------------------------------------------- sub-accounts

    private Object trumpets(User u) {
        return obj("code", OK, "data", u.trumpets.stream()
                .map(t -> obj("id", t.id, "username", t.username, "uuid", t.uuid, "sign", sign(t.id, t.uuid, data.game.id))).toList());
    }

    private String trumpetName(User u, Map<String, String> f, int except) {
        String name = field(f, "name", "(?s).*\\S.*", "请输入小号名称").trim();
        if (u.trumpets.stream().anyMatch(t -> t.id != except && t.username.equals(name))) {
            throw new Refusal(ALREADY, "小号名称已存在");
        }
        return name;
    }

    private Object addTrumpet(User u, Map<String, String> f) {
        Trumpet t = new Trumpet();
        t.username = trumpetName(u, f, -1);
        t.id = 1 + data.users.stream().flatMapToInt(x -> IntStream.concat(IntStream.of(x.id), x.trumpets.stream().mapToInt(y -> y.id)))
                .max().orElse(0);
        t.uuid = "t-" + t.id + "-" + String.format("%04x", random.nextInt(0x10000));
        u.trumpets.add(t);
        return obj("z", OK, "b", "添加成功");
    }

    private Object renameTrumpet(User u, Map<String, String> f) {
        String id = f.getOrDefault("id", "");
        Trumpet t = u.trumpets.stream().filter(x -> String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> new Refusal(NOT_FOUND, "小号不存在"));
        t.username = trumpetName(u, f, t.id);
        return obj("z", OK, "b", "修改成功");
    }

    // ---------------------------------------------------------------- pages and images

    private void getResource(HttpExchange exchange, String path) throws IOException {
        String html = null;
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", png(48, 48, path.hashCode() & 0xffffff | 0x404040));
            return;
        }
        synchronized (this) {
            Page page = data.pages.get(path.startsWith("/service/") ? "/service" : path);
            if (page != null) {
                html = html(page.title, page.text);
            }
            for (Notice n : data.notices) {
                html = path.equals("/notice/" + n.id) ? html(n.title, escape(n.createtime) + "<br>" + escape(n.content)) : html;
            }
            for (Message m : data.messages) {
                html = path.equals("/message/" + m.id) ? html(m.title, escape(m.createtime) + "<br>" + escape(m.remark)) : html;
            }
            if (path.startsWith("/pay/")) {
                Order o = orders.get(path.substring(5));
                if (o != null) {
                    html = html(o.kind.equals("charge") ? "平台币充值" : "订单支付", "订单号：<span id=\"order_num\">" + o.number + "</span><br>"
                            + "金额：<span id=\"amount\">" + o.amount.setScale(2, RoundingMode.HALF_UP).toPlainString() + "</span> 元<br>"
                            + "支付方式：<span id=\"method\">" + escape(o.method) + "</span><br>"
                            + "商品：" + escape(o.product) + (o.cpOrderId == null ? "" : "<br>游戏订单号：" + escape(o.cpOrderId))
                            + "<br>状态：" + (o.paid ? "已支付" : "未支付")
                            + "<br><a href=\"weixin://wap/pay?order=" + o.number + "\">打开微信支付</a>"
                            + "<br>（替身服务器：此页面不会真正收款）");
                }
            }
        }
        if (html == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A page; body is HTML (page texts in the data are HTML, other texts are escaped first). */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1><p>" + body + "</p></body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A solid-colour PNG made on the fly (headless AWT). */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The form field name when it matches regex, else a refusal (BAD_FIELD) with message. */
    private static String field(Map<String, String> f, String name, String regex, String message) {
        String value = f.getOrDefault(name, "");
        if (!value.matches(regex)) {
            throw new Refusal(BAD_FIELD, message);
        }
        return value;
    }

    private static int intField(Map<String, String> f, String name) {
        return Integer.parseInt(field(f, name, "-?\\d{1,9}", "参数错误：" + name));
    }

    private static int pageField(Map<String, String> f) {
        return Integer.parseInt(field(f, "page", "[1-9]\\d{0,8}", "参数错误：page"));
    }

    private static BigDecimal money(String value, String name) {
        try {
            BigDecimal amount = new BigDecimal(value == null ? "" : value.trim());
            if (amount.signum() < 0) {
                throw new NumberFormatException();
            }
            return amount;
        } catch (NumberFormatException e) {
            throw new Refusal(BAD_FIELD, "参数错误：" + name);
        }
    }

    private static String plain(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        long from = (long) (page - 1) * size;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, Math.min((int) from + size, all.size()));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- the data (field names = JSON keys)

    static class Data {
        Game game;
        List<Grade> grades;
        List<PayWay> pay_ways;
        Map<String, Page> pages;
        List<User> users;
        List<Notice> notices;
        Map<String, String> message_categories;
        List<Message> messages;
        List<Gift> gifts;
        List<Ticket> tickets;
        List<Trade> trades;

        void normalize() {
            if (game == null || game.id == null) {
                throw new IllegalArgumentException("platform data: game.id is missing");
            }
            grades = grades == null || grades.isEmpty() ? new ArrayList<>(List.of(new Grade())) : grades;
            pay_ways = list(pay_ways);
            pages = pages == null ? new HashMap<>() : pages;
            users = list(users);
            notices = list(notices);
            message_categories = message_categories == null ? new HashMap<>() : message_categories;
            messages = list(messages);
            gifts = list(gifts);
            tickets = list(tickets);
            trades = list(trades);
            for (User u : users) {
                u.balance = u.balance == null || u.balance.isEmpty() ? "0" : u.balance;
                u.trumpets = list(u.trumpets);
                u.read_notices = list(u.read_notices);
                u.read_messages = list(u.read_messages);
                u.gift_codes = u.gift_codes == null ? new LinkedHashMap<>() : u.gift_codes;
                u.tickets = list(u.tickets);
                u.used_tickets = list(u.used_tickets);
                u.recharges = list(u.recharges);
                u.spendings = list(u.spendings);
            }
        }

        private static <T> List<T> list(List<T> list) {
            return list == null ? new ArrayList<>() : list;
        }
    }

    static class Game { String id, name, service_url; }

    static class Grade { int id; String name = ""; double experience; int proportion; }

    static class PayWay { int pay_type; String name, icon; }

    static class Page { String title, text; }

    static class User {
        int id, authType;
        String username, password, phone, uuid, nickname, avatar_image, balance, member_type = "0", age_status = "0";
        double receive_balance, experience;
        List<Trumpet> trumpets;
        List<Integer> read_notices, read_messages, tickets, used_tickets;
        /** gift id -> the code the user got. */
        Map<Integer, String> gift_codes;
        List<Record> recharges, spendings;
    }

    static class Trumpet { int id; String username, uuid; }

    static class Notice { int id; String title, remark = "", createtime, article_type, content; }

    static class Message { int id, category; String title, remark = "", createtime = ""; }

    static class Gift { int id, number, residue; String name, remark, claim_conditions, direction, end_time, use_range; }

    static class Ticket {
        int id, deduction_price, meet_price, inflation_amount;
        /** "1" coupon (优惠券), "0" voucher (代金券). */
        String kind;
        String ticket_name, game_name, end_time, status, ticket_type;

        boolean expired() {
            return end_time != null && end_time.length() >= 10 && end_time.substring(0, 10).compareTo(LocalDate.now().toString()) < 0;
        }
    }

    static class Trade { int id; String title, image, game_name, server_name, accumulated_recharge, sell_price, createtime; }

    static class Record { String source, road, createtime, num; }

    /** An order made by SdkPay ("pay") or PtbCharge ("charge"); kept in memory only. */
    static class Order {
        String number, kind, source, method, product, cpOrderId;
        Ticket[] tickets = {};
        int userId;
        BigDecimal amount;
        boolean paid;
    }
}
