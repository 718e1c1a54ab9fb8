/*
 * Stand-in for the app's own back-end, which is not available here. It keeps the accounts with
 * their points, coins, histories, tickets and screenshots in memory, seeded from seed.json beside
 * it, and answers every API call the app makes from that state and the posted form. The OTP SMS
 * is a device's job and is not rebuilt: the server logs the text it would send.
 *
 * Run alone: mvn -q test-compile exec:java [-Dexec.args=PORT]; the app reaches it when the system
 * property quarovan.init.url is set to the printed start-up URL.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    public static class Seed {
        public int min_version_code, impression_point;
        public String update_message, update_uri, sms_sender;
        public Map<String, Object> task;
        public List<Map<String, String>> rates, methods;
        public Map<String, String> paytm, app_review;
        public List<String> terms;
        public List<Account> accounts;
    }

    public static class Account {
        public String user_id, name, pin, mobile, logo, status, block_reason;
        public int balance, self_coin, referral_coin, active_percentage;
        public boolean profile_status, kyc_status, screenshot_status;
        public List<Map<String, String>> tickets = new ArrayList<>();
        public transient List<Map<String, String>> transfers = new ArrayList<>(), paytm = new ArrayList<>();
        public transient int today_impression;
        public transient byte[] screenshot;
    }

    private static final String API = "/bitcoin/api/", FILES = "/bitcoin/files/";

    public Seed seed;
    /** The last OTP SMS text sent to each mobile number. */
    public final Map<String, String> smsOutbox = new HashMap<>();
    private final Map<String, String> pendingOtp = new HashMap<>();
    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int transactionCount = 0;

    public StandInServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets everything since the start: the state is the seed data's again. */
    public synchronized void reset() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        smsOutbox.clear();
        pendingOtp.clear();
    }

    /** The URL the app's start-up check posts to. */
    public String initUrl() {
        return base + API + "apiBtcMine";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String userId) {
        for (Account account : seed.accounts) {
            if (account.user_id.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                sendFile(exchange, path.substring(FILES.length()));
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> reply = path.startsWith(API) ? reply(path.substring(API.length()), form) : null;
            if (reply == null) {
                reply = fail("Unknown API call " + path);
            }
            send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", gson.toJson(fail("Server error")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> reply(String call, Map<String, String> form) {
        switch (call) {
            case "apiBtcMine":
                return startUp(form);
            case "login":
                return login(form);
            case "otpVerified":
                return otpVerified(form);
            case "paytmNotification":
                return paytmNotification();
        }
        Account account = account(form.getOrDefault("user_id", ""));
        if (account == null) {
            return fail("No account found for this user.");
        }
        switch (call) {
            case "shareMessage":
                return success("Hi, I am " + account.name + ". Earn points with me: join with my pin " + account.pin + ".");
            case "converter":
                return withBalance(success(null), account, "content", seed.rates);
            case "exchange":
                return withBalance(success(null), account, "content", seed.methods);
            case "transferRequest":
                return transferRequest(account, form);
            case "transferHistory":
                return withBalance(success(null), account, "content", account.transfers);
            case "paytmCharges":
                return paytmCharges(account);
            case "paytmRequest":
                return paytmRequest(account, form);
            case "paytmHistory":
                return withBalance(success(null), account, "content", account.paytm);
            case "getScreenshot":
                return getScreenshot(account);
            case "uploadScreenshot":
                return uploadScreenshot(account, form);
            case "task":
                return task(account);
            case "impression":
                return impression(account);
            case "support":
                return withBalance(success(null), account, "content", account.tickets);
            default:
                return null;
        }
    }

    private Map<String, Object> startUp(Map<String, String> form) {
        if (parseInt(form.get("version_code"), 0) < seed.min_version_code) {
            Map<String, Object> reply = status("update");
            reply.put("message", seed.update_message);
            reply.put("package_name", seed.update_uri);
            return reply;
        }
        Map<String, Object> reply = success(null);
        reply.put("main_api", base + API);
        reply.put("otp_api", base + API + "otpVerified");
        return reply;
    }

    private Map<String, Object> login(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        if (!mobile.matches("\\d{10}")) {
            return fail("Please enter a valid mobile number.");
        }
        Account account = null;
        for (Account each : seed.accounts) {
            if (each.mobile.equals(mobile)) {
                account = each;
            }
        }
        if (account == null) {
            account = new Account();
            account.user_id = String.valueOf(101 + seed.accounts.size());
            account.name = "";
            account.pin = "QV" + account.user_id;
            account.mobile = mobile;
            account.logo = "";
            account.status = "active";
            account.block_reason = "";
            seed.accounts.add(account);
        }
        String otp = String.valueOf(100000 + random.nextInt(900000));
        pendingOtp.put(mobile, otp);
        String text = otp + " is your OTP to sign in. Do not share it.";
        smsOutbox.put(mobile, text);
        System.out.println("[stand-in] SMS from " + seed.sms_sender + " to " + mobile + ": " + text);
        return success("The OTP is sent to " + mobile + ".");
    }

    private Map<String, Object> otpVerified(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        String otp = pendingOtp.get(mobile);
        if (otp == null || !otp.equals(form.get("otp"))) {
            return fail("The OTP is not correct. Please try again.");
        }
        pendingOtp.remove(mobile);
        for (Account account : seed.accounts) {
            if (account.mobile.equals(mobile)) {
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("user_id", account.user_id);
                detail.put("name", account.name);
                detail.put("pin", account.pin);
                detail.put("mobile", account.mobile);
                detail.put("balance", String.valueOf(account.balance));
                detail.put("logo", account.logo.isEmpty() ? "" : base + FILES + account.logo);
                detail.put("status", account.status);
                detail.put("block_reason", account.block_reason);
                detail.put("profile_status", account.profile_status);
                detail.put("kyc_status", account.kyc_status);
                detail.put("screenshot_status", account.screenshot_status);
                Map<String, Object> reply = success("Welcome " + account.name);
                reply.put("content", detail);
                return reply;
            }
        }
        return fail("No account found for this mobile number.");
    }

    private Map<String, Object> transferRequest(Account account, Map<String, String> form) {
        Map<String, String> method = null;
        for (Map<String, String> each : seed.methods) {
            if (each.get("name").equalsIgnoreCase(form.getOrDefault("name", ""))) {
                method = each;
            }
        }
        if (method == null) {
            return fail("Unknown transfer method.");
        }
        if (form.getOrDefault("account_id", "").isEmpty()) {
            return fail("Please enter the " + method.get("name") + " ID.");
        }
        int point = parseInt(form.get("point"), -1);
        String problem = checkPoints(point, account.balance, parseInt(method.get("min_point"), 0), parseInt(method.get("max_point"), 0), "points");
        if (problem != null) {
            return fail(problem);
        }
        account.balance -= point;
        Map<String, String> entry = entry(point, method, form.get("account_id"), 100);
        entry.put("name", method.get("name"));
        account.transfers.add(0, entry);
        return withBalance(success("Your request to transfer " + point + " points is sent."), account, null, null);
    }

    private Map<String, Object> paytmCharges(Account account) {
        Map<String, Object> reply = withBalance(success(null), account, null, null);
        reply.putAll(seed.paytm);
        reply.put("self_coin", String.valueOf(account.self_coin));
        reply.put("referral_coin", String.valueOf(account.referral_coin));
        return reply;
    }

    private Map<String, Object> paytmNotification() {
        List<Map<String, String>> content = new ArrayList<>();
        for (String term : seed.terms) {
            Map<String, String> condition = new LinkedHashMap<>();
            condition.put("condition", term);
            content.add(condition);
        }
        Map<String, Object> reply = success(null);
        reply.put("content", content);
        return reply;
    }

    private Map<String, Object> paytmRequest(Account account, Map<String, String> form) {
        boolean self = "self".equals(form.get("type"));
        if (!self && !"referral".equals(form.get("type"))) {
            return fail("Please choose self or referral coins.");
        }
        if (!form.getOrDefault("account_id", "").matches("\\d{10}")) {
            return fail("Please enter a valid mobile number.");
        }
        if (!seed.paytm.get("currency").equals(form.get("currency"))) {
            return fail("Paytm transfers are paid in " + seed.paytm.get("currency") + ".");
        }
        int point = parseInt(form.get("point"), -1);
        String kind = self ? "self" : "referral";
        String problem = checkPoints(point, self ? account.self_coin : account.referral_coin,
                parseInt(seed.paytm.get("minimum_point_" + kind), 0), parseInt(seed.paytm.get("maximum_point_" + kind), 0), kind + " coins");
        if (problem != null) {
            return fail(problem);
        }
        if (self) {
            account.self_coin -= point;
        } else {
            account.referral_coin -= point;
        }
        Map<String, String> entry = entry(point, seed.paytm, form.get("account_id"), self ? 100 : account.active_percentage);
        entry.put("type", kind);
        account.paytm.add(0, entry);
        return withBalance(success("Your request to send " + point + " " + kind + " coins to Paytm is sent."), account, null, null);
    }

    private Map<String, Object> getScreenshot(Account account) {
        Map<String, Object> reply = success(null);
        reply.put("app_review_logo", base + FILES + seed.app_review.get("logo"));
        reply.put("app_review_name", seed.app_review.get("name"));
        reply.put("app_review_link", seed.app_review.get("link"));
        reply.put("reviews_photo", account.screenshot == null ? "" : base + FILES + "screenshot/" + account.user_id);
        return reply;
    }

    private Map<String, Object> uploadScreenshot(Account account, Map<String, String> form) {
        byte[] photo;
        try {
            photo = Base64.getMimeDecoder().decode(form.getOrDefault("reviews_photo", ""));
        } catch (IllegalArgumentException e) {
            photo = new byte[0];
        }
        boolean jpeg = photo.length > 3 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8;
        boolean png = photo.length > 8 && photo[0] == (byte) 0x89 && photo[1] == 'P' && photo[2] == 'N' && photo[3] == 'G';
        if (!jpeg && !png) {
            return fail("Please upload the screenshot as an image.");
        }
        account.screenshot = photo;
        return success("Your screenshot is uploaded. It will be checked soon.");
    }

    private Map<String, Object> task(Account account) {
        Map<String, Object> reply = success(null);
        reply.put("current_status", account.status);
        String type = String.valueOf(seed.task.get("type"));
        reply.put("task", type);
        if (type.equals("impression")) {
            reply.put("impression_time", number(seed.task.get("impression_time")));
            reply.put("total_impression", number(seed.task.get("total_impression")));
            reply.put("today_impression", String.valueOf(account.today_impression));
        } else {
            reply.put("click_time", number(seed.task.get("click_time")));
            reply.put("total_click", number(seed.task.get("total_click")));
            reply.put("today_click", "0");
        }
        return reply;
    }

    private Map<String, Object> impression(Account account) {
        boolean blocked = account.status.equalsIgnoreCase("block");
        if (blocked || account.today_impression >= parseInt(number(seed.task.get("total_impression")), 0)) {
            Map<String, Object> reply = fail(blocked ? "Your account is blocked. Please contact support."
                    : "You have done all of today's impressions. Come back tomorrow.");
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("out_click", "0");
            content.put("is_block", blocked);
            reply.put("content", content);
            return withBalance(reply, account, null, null);
        }
        account.today_impression++;
        account.balance += seed.impression_point;
        return withBalance(success("You earned " + seed.impression_point + " points."), account, null, null);
    }

    /** The reason a transfer of point out of available is refused, or null. */
    private static String checkPoints(int point, int available, int min, int max, String what) {
        if (point <= 0) {
            return "Please enter a valid number of " + what + ".";
        } else if (point > available) {
            return "You do not have enough " + what + ".";
        } else if (point < min) {
            return "The minimum is " + min + " " + what + ".";
        } else if (point > max) {
            return "The maximum is " + max + " " + what + ".";
        }
        return null;
    }

    /** A new pending history entry: the amount is point * rate / point of the rate, less charges. */
    private Map<String, String> entry(int point, Map<String, String> rate, String accountId, int activePercentage) {
        float amount = point * Float.parseFloat(rate.get("rate")) / Float.parseFloat(rate.get("point"));
        float charge = Float.parseFloat(rate.get("charge"));
        float chargeAmount = rate.get("charge_type").contains("percentage") ? amount * charge / 100 : charge;
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("transaction_id", "TXN" + (++transactionCount));
        entry.put("status", "pending");
        entry.put("point", String.valueOf(point));
        entry.put("account_id", accountId);
        entry.put("amount", String.format(Locale.US, "%.2f", amount));
        entry.put("charge", rate.get("charge"));
        entry.put("charge_type", rate.get("charge_type"));
        entry.put("charge_amount", String.format(Locale.US, "%.2f", chargeAmount));
        entry.put("final_amount", String.format(Locale.US, "%.2f", (amount - chargeAmount) * activePercentage / 100));
        entry.put("active_percentage", String.valueOf(activePercentage));
        entry.put("request_date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        return entry;
    }

    private static Map<String, Object> withBalance(Map<String, Object> reply, Account account, String key, Object value) {
        reply.put("balance", String.valueOf(account.balance));
        if (key != null) {
            reply.put(key, value);
        }
        return reply;
    }

    private static Map<String, Object> status(String status) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        return reply;
    }

    private static Map<String, Object> success(String message) {
        Map<String, Object> reply = status("success");
        if (message != null) {
            reply.put("message", message);
        }
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = status("fail");
        reply.put("message", message);
        return reply;
    }

    /** A seed number as the app reads it: whole numbers without ".0". */
    private static String number(Object value) {
        return value instanceof Number ? String.valueOf(((Number) value).intValue()) : String.valueOf(value);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = null;
        if (name.startsWith("screenshot/")) {
            Account account = account(name.substring("screenshot/".length()));
            data = account == null ? null : account.screenshot;
        } else if (name.matches("[a-z_]+\\.png")) {
            try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
                data = in == null ? null : in.readAllBytes();
            }
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, data[0] == (byte) 0x89 ? "image/png" : "image/jpeg", data);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stand-in] listening; start-up URL: " + server.initUrl());
    }
}
