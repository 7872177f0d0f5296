// Stand-in for the app's backend (service_user.php and the contact/about/terms pages), a small
// in-memory HTTP server on the JDK's com.sun.net.httpserver for tests. Every call
// is service_user.php?key=...&s=N&<params>, every reply is
// HTTP 200 with one JSON object. Sent mails go to an outbox (outbox() and GET /outbox).
package com.talvovik.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BackendServer {

    public static final String API_KEY = "YOUR_API_KEY";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One account. Fields are plain; the setters below are for tests and return this. */
    public static class User {
        public String id, uniqueId, name, email, mobileNo = "", country = "", password;
        public String paymentFlag = "0", expiryFlag = "0", trialCount = "0";
        public String freeSubscription = "0", emailVerified = "0", msg = "";
        public String planName = "", planStartDate = "", planEndDate = "";
        public String refreshToken = "", otp = "", otpEmail = "";
        public int otpWrongCount;
        public LocalDate created = LocalDate.now();

        public User setPaymentFlag(String v) { paymentFlag = v; return this; }
        public User setExpiryFlag(String v) { expiryFlag = v; return this; }
        public User setTrialCount(String v) { trialCount = v; return this; }
        public User setFreeSubscription(String v) { freeSubscription = v; return this; }
        public User setEmailVerified(String v) { emailVerified = v; return this; }
        public User setMsg(String v) { msg = v; return this; }
        public User setCreated(LocalDate v) { created = v; return this; }

        /** Sets a paid plan from start to end (payment_flag "1", expiry_flag "0"). */
        public User setPlan(String name, LocalDate start, LocalDate end) {
            planName = name;
            planStartDate = start.format(DAY);
            planEndDate = end.format(DAY);
            paymentFlag = "1";
            expiryFlag = "0";
            return this;
        }

        public User setPlanEndDate(LocalDate end) { planEndDate = end.format(DAY); return this; }
    }

    public static class Plan {
        public final String id, type, name, amount, oldAmount, currency;
        public final int days;

        Plan(String id, String type, String name, String amount, String oldAmount, String currency, int days) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.amount = amount;
            this.oldAmount = oldAmount;
            this.currency = currency;
            this.days = days;
        }
    }

    public static class Mail {
        public final String to, subject, body, time;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
            this.time = LocalDateTime.now().format(TIME);
        }
    }

    private final List<User> users = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Map<String, String>> payments = new ArrayList<>();
    private final List<Map<String, String>> stackLog = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<Mail> outbox = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUserId = 1;
    private HttpServer server;

    public BackendServer() {
        config.put("trail", "5");
        config.put("version_name", "1.4");
        config.put("version_msg", "A new version is available. Please update the app.");
        config.put("google_ads", "1");
        config.put("app_instagram", "https://www.instagram.com/");
        config.put("app_youtube", "https://www.youtube.com/");
        config.put("app_linkedin", "https://www.linkedin.com/");
        config.put("app_email", "mailto:support@karaoke-backend.example");
        config.put("free_subscription_msg", "You have received a free subscription. Activate it now?");
        config.put("trial_text", "Free recordings left in your trial");
        config.put("verify_msg", "Please verify your email address.");
        config.put("complusary_verify_msg", "Verify your email address to continue using the app.");
        config.put("proversion_flag", "1");
        config.put("proversion_msg", "");
        config.put("tc", "0");
        config.put("tc_msg", "By paying you accept the terms and conditions.");
        config.put("offline_payment_flag", "0");
        config.put("offline_msg", "Contact us to pay offline.");
        config.put("free_subscription_days", "30");
        config.put("max_verify_days", "7");
        plans.add(new Plan("1", "1", "Monthly Plan", "199.00", "299.00", "INR", 30));
        plans.add(new Plan("2", "1", "Yearly Plan", "1499.00", "2399.00", "INR", 365));
        plans.add(new Plan("3", "2", "Monthly Plan", "2.99", "4.99", "USD", 30));
        plans.add(new Plan("4", "2", "Yearly Plan", "19.99", "29.99", "USD", 365));
    }

    // ---- lifecycle ----

    /** Starts on 127.0.0.1; port 0 picks a free port. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL for the app's service_url. */
    public String url() {
        return root() + "service/";
    }

    /** Host root; the contact/about/terms pages live here. */
    public String root() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---- state accessors for tests ----

    /** Sets a config value; keys are those put in the constructor. */
    public synchronized void setConfig(String key, String value) {
        if (!config.containsKey(key)) {
            throw new IllegalArgumentException("unknown config key " + key);
        }
        config.put(key, value);
    }

    public synchronized String config(String key) {
        return config.get(key);
    }

    public synchronized User addUser(String name, String email, String password) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.uniqueId = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + u.id;
        u.name = name;
        u.email = email;
        u.password = password;
        users.add(u);
        return u;
    }

    public synchronized User user(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Plan> plans() {
        return new ArrayList<>(plans);
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    public synchronized List<Map<String, String>> payments() {
        return new ArrayList<>(payments);
    }

    public synchronized List<Map<String, String>> stackLog() {
        return new ArrayList<>(stackLog);
    }

    public synchronized List<Map<String, String>> contacts() {
        return new ArrayList<>(contacts);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/service_user.php")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String body = read(ex.getRequestBody());
                send(ex, 200, "application/json; charset=utf-8", service(q, body).toString());
            } else if (path.equals("/outbox")) {
                send(ex, 200, "application/json; charset=utf-8", outboxJson().toString());
            } else if (path.equals("/contact_us.php")) {
                send(ex, 200, "text/html; charset=utf-8", page("Contact us", "Write to " + config("app_email").replace("mailto:", "") + "."));
            } else if (path.equals("/aboutus.php")) {
                send(ex, 200, "text/html; charset=utf-8", page("About us", "A karaoke and music player app."));
            } else if (path.equals("/terms.php")) {
                send(ex, 200, "text/html; charset=utf-8", page("Terms and conditions", "Use the app for personal singing only."));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private synchronized JsonArray outboxJson() {
        JsonArray a = new JsonArray();
        for (Mail m : outbox) {
            a.add(obj("to", m.to, "subject", m.subject, "body", m.body, "time", m.time));
        }
        return a;
    }

    /** Builds an object from key, value pairs (String, Integer or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Integer) {
                o.addProperty((String) kv[i], (Integer) v);
            } else {
                o.addProperty((String) kv[i], v == null ? "" : v.toString());
            }
        }
        return o;
    }

    private static JsonObject fail(String msg) {
        return obj("ack", 0, "ack_msg", msg);
    }

    private static String p(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static String today() {
        return LocalDate.now().format(DAY);
    }

    private String code() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private void mail(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
    }

    /** The s=7 rule: a paid plan whose end date is before today expires. */
    private static void expire(User u) {
        if ("1".equals(u.paymentFlag) && !u.planEndDate.isEmpty()
                && LocalDate.parse(u.planEndDate, DAY).isBefore(LocalDate.now())) {
            u.paymentFlag = "0";
            u.expiryFlag = "1";
        }
    }

    private synchronized JsonObject service(Map<String, String> q, String body) {
        if (!API_KEY.equals(q.get("key"))) {
            return fail("invalid key");
        }
        switch (p(q, "s")) {
            case "1": return login(q);
            case "2": return signup(q);
            case "4": return addPayment(q);
            case "5": return forgotPassword(q);
            case "6": return updateTrail(q);
            case "7": return checkExpiry(q);
            case "8": return changePassword(q);
            case "9": return freeSubscription(q);
            case "10": return versionAndUser(q);
            case "11": return getPlan(q);
            case "12": return verifyEmail(q);
            case "13": return checkOtp(q);
            case "14": return contactUs(q);
            case "15": return obj("ack", 1, "proversion_flag", config.get("proversion_flag"),
                    "proversion_msg", config.get("proversion_msg"));
            case "16": return stackLog(q, body);
            default: return fail("unknown service");
        }
    }

    // ---- endpoints ----

    private JsonObject login(Map<String, String> q) {
        User u = user(p(q, "email"));
        if (u == null) {
            return fail("This email is not registered.");
        }
        if (!u.password.equals(p(q, "password"))) {
            return fail("Wrong password.");
        }
        u.refreshToken = p(q, "refreshToken");
        JsonObject result = obj("id", u.id, "payment_flag", u.paymentFlag, "trial_count", u.trialCount,
                "email", u.email, "mobile_no", u.mobileNo, "country", u.country, "name", u.name,
                "free_subscription", u.freeSubscription, "unique_id", u.uniqueId);
        return obj("ack", 1, "ack_msg", "Login successful.", "Trail", config.get("trail"), "result", result);
    }

    private JsonObject signup(Map<String, String> q) {
        if (user(p(q, "email")) != null) {
            return fail("This email is already registered.");
        }
        User u = addUser(p(q, "name"), p(q, "email").trim(), p(q, "password"));
        u.mobileNo = p(q, "mobile_no");
        u.country = p(q, "country");
        return obj("ack", 1, "ack_msg", "Registration successful.");
    }

    private JsonObject addPayment(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        Plan plan = null;
        for (Plan each : plans) {
            if (each.id.equals(p(q, "payment_type_flag"))) {
                plan = each;
            }
        }
        if (u == null || plan == null) {
            return fail(u == null ? "Unknown user." : "Unknown plan.");
        }
        LocalDate end = LocalDate.now().plusDays(plan.days);
        u.setPlan(plan.name, LocalDate.now(), end);
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : new String[]{"user_id", "paypal_id", "paypal_state", "total_amount",
                "payment_curr_code", "payment_type_flag", "payment_contact_no", "payment_contact_email"}) {
            row.put(k, p(q, k));
        }
        row.put("plan_name", plan.name);
        row.put("plan_start_date", u.planStartDate);
        row.put("plan_end_date", u.planEndDate);
        row.put("time", LocalDateTime.now().format(TIME));
        payments.add(row);
        return obj("ack", 1, "ack_msg", "Payment successful.", "payment_end_date", u.planEndDate);
    }

    private JsonObject forgotPassword(Map<String, String> q) {
        User u = user(p(q, "email"));
        if (u == null) {
            return fail("This email is not registered.");
        }
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pw.append(chars.charAt(random.nextInt(chars.length())));
        }
        u.password = pw.toString();
        mail(u.email, "Your new password", "Your new password is " + u.password);
        return obj("ack", 1, "ack_msg", "A new password has been sent to your email.");
    }

    private JsonObject updateTrail(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        if (u == null) {
            return obj("ack", 0, "ack_msg", "Unknown user.", "trial_count", "0", "Trail", config.get("trail"));
        }
        u.trialCount = String.valueOf(Integer.parseInt(u.trialCount) + 1);
        return obj("ack", 1, "ack_msg", "Trial count updated.", "trial_count", u.trialCount,
                "Trail", config.get("trail"));
    }

    private JsonObject checkExpiry(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        JsonArray result = new JsonArray();
        if (u == null) {
            return obj("ack", 0, "ack_msg", "Unknown user.", "result", result);
        }
        expire(u);
        result.add(obj("payment_flag", u.paymentFlag, "expiry_flag", u.expiryFlag));
        return obj("ack", 1, "ack_msg", "", "result", result);
    }

    private JsonObject changePassword(Map<String, String> q) {
        User u = user(p(q, "email"));
        if (u == null) {
            return fail("This email is not registered.");
        }
        if (!u.password.equals(p(q, "old_password"))) {
            return obj("ack", 2, "ack_msg", "Old password is wrong.");
        }
        u.password = p(q, "password");
        return obj("ack", 1, "ack_msg", "Password changed.");
    }

    private JsonObject freeSubscription(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        if (u == null) {
            return obj("ack", 0, "ack_msg", "Unknown user.", "free_subscription", "0", "trial_count", "0",
                    "payment_flag", "0");
        }
        u.trialCount = p(q, "trial_count");
        u.freeSubscription = "0";
        u.setPlan("Free Subscription", LocalDate.now(),
                LocalDate.now().plusDays(Integer.parseInt(config.get("free_subscription_days"))));
        return obj("ack", 1, "ack_msg", "Free subscription activated.", "free_subscription", u.freeSubscription,
                "trial_count", u.trialCount, "payment_flag", u.paymentFlag);
    }

    private JsonObject versionAndUser(Map<String, String> q) {
        JsonObject o = obj("ack", 1);
        for (String k : new String[]{"google_ads", "version_name", "version_msg", "app_instagram", "app_youtube",
                "app_linkedin", "app_email", "free_subscription_msg", "trial_text", "verify_msg"}) {
            o.addProperty(k, config.get(k));
        }
        o.addProperty("max_verify_day", "0");
        o.addProperty("complusary_verify_msg", config.get("complusary_verify_msg"));
        JsonArray result = new JsonArray();
        o.add("result", result);
        String userId = p(q, "user_id");
        if (userId.isEmpty()) {
            return o;
        }
        User u = userById(userId);
        if (u == null || !u.uniqueId.equals(p(q, "unique_id"))) {
            o.addProperty("ack", 2);
            return o;
        }
        expire(u);
        boolean paid = "1".equals(u.paymentFlag);
        long age = ChronoUnit.DAYS.between(u.created, LocalDate.now());
        if (!"1".equals(u.emailVerified) && age > Integer.parseInt(config.get("max_verify_days"))) {
            o.addProperty("max_verify_day", "1");
        }
        result.add(obj("payment_flag", u.paymentFlag, "expiry_flag", u.expiryFlag,
                "free_subscription", u.freeSubscription, "trial_count", u.trialCount, "trail", config.get("trail"),
                "email_verified", u.emailVerified, "msg", u.msg,
                "plan_name", paid ? u.planName : "", "plan_start_date", paid ? u.planStartDate : "",
                "plan_end_date", paid ? u.planEndDate : ""));
        return o;
    }

    private JsonObject getPlan(Map<String, String> q) {
        JsonArray list = new JsonArray();
        for (Plan plan : plans) {
            if (plan.type.equals(p(q, "type_of_country"))) {
                list.add(obj("id", plan.id, "plan_name", plan.name, "plan_amount", plan.amount,
                        "plan_currency", plan.currency, "plan_old_amount", plan.oldAmount));
            }
        }
        return obj("ack", 1, "ack_msg", "", "tc", config.get("tc"), "tc_msg", config.get("tc_msg"),
                "offline_payment_flag", config.get("offline_payment_flag"), "msg", config.get("offline_msg"),
                "plan", list);
    }

    private JsonObject verifyEmail(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        String email = p(q, "email").trim();
        if (u == null) {
            return fail("Unknown user.");
        }
        if (email.isEmpty()) {
            return fail("Enter your email address.");
        }
        User owner = user(email);
        if (owner != null && owner != u) {
            return fail("This email is used by another account.");
        }
        u.otp = code();
        u.otpEmail = email;
        u.otpWrongCount = 0;
        mail(email, "Your verification code", "Your verification code is " + u.otp);
        return obj("ack", 1, "ack_msg", "A verification code has been sent to " + email + ".");
    }

    private JsonObject checkOtp(Map<String, String> q) {
        User u = userById(p(q, "user_id"));
        String email = p(q, "email").trim();
        if (u != null && !u.otp.isEmpty() && u.otp.equals(p(q, "email_otp").trim())
                && u.otpEmail.equalsIgnoreCase(email)) {
            String islogout = "0";
            if (!u.email.equalsIgnoreCase(email)) {
                u.email = email;
                islogout = "1";
            }
            u.emailVerified = "1";
            u.otp = "";
            u.otpEmail = "";
            u.otpWrongCount = 0;
            return obj("ack", 1, "ack_msg", "Email verified.", "islogout", islogout, "otp_wrong_count_flag", "0");
        }
        int wrong = 0;
        if (u != null) {
            wrong = ++u.otpWrongCount;
        }
        return obj("ack", 0, "ack_msg", "Wrong code.", "islogout", "0",
                "otp_wrong_count_flag", wrong >= 3 ? "1" : "0");
    }

    private JsonObject contactUs(Map<String, String> q) {
        if (p(q, "message").trim().isEmpty() || p(q, "email").trim().isEmpty()) {
            return fail("Enter your email and a message.");
        }
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : new String[]{"name", "email", "mobile_no", "message", "user_id"}) {
            row.put(k, p(q, k));
        }
        row.put("time", LocalDateTime.now().format(TIME));
        contacts.add(row);
        return obj("ack", 1, "ack_msg", "Thank you, we will get back to you.");
    }

    @SuppressWarnings("deprecation")
    private JsonObject stackLog(Map<String, String> q, String body) {
        List<JsonElement> items;
        try {
            JsonElement root = body.trim().isEmpty() ? null : new JsonParser().parse(body);
            if (root == null || root.isJsonNull()) {
                items = Collections.emptyList();
            } else if (root.isJsonArray()) {
                items = toList(root.getAsJsonArray());
            } else if (root.isJsonObject() && root.getAsJsonObject().has("values")
                    && root.getAsJsonObject().get("values").isJsonArray()) {
                items = toList(root.getAsJsonObject().getAsJsonArray("values"));
            } else {
                return fail("Log body is not an array.");
            }
        } catch (RuntimeException e) {
            return fail("Log body is not JSON.");
        }
        int saved = 0;
        for (JsonElement item : items) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject o = item.getAsJsonObject();
            if (o.has("nameValuePairs") && o.get("nameValuePairs").isJsonObject()) {
                o = o.getAsJsonObject("nameValuePairs");
            }
            Map<String, String> row = new LinkedHashMap<>();
            row.put("user_id", str(o, "user_id"));
            row.put("type", str(o, "type"));
            row.put("date_time", str(o, "date_time"));
            row.put("request_user_id", p(q, "user_id"));
            row.put("play_list_count", p(q, "play_list_count"));
            row.put("app_version", p(q, "app_version"));
            stackLog.add(row);
            saved++;
        }
        return obj("ack", 1, "ack_msg", saved + " log rows saved.");
    }

    private static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e);
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
