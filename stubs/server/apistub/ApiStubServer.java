// A stand-in for the app's API server, keeping data in memory (customers, payments, uploads).
// Every answer is computed from the requests this instance has received; nothing is canned.
// It listens on 127.0.0.1 only, on a free port, and is meant for tests and local runs.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes each request by the last path segment, after trailing slashes are cut, to an endpoint
 * that answers with a JSON object, or with 404 text for an unknown segment. Query and form-body
 * fields are merged into one map, with body values winning, and the routed endpoints run under one
 * lock that upload storage and serving also take. Customers and payments are matched by the
 * purchase_code field, and totals, visit counts and today's counters are summed from stored
 * payments on each call. Multipart files are kept by filename and served back at GET /uploads/
 * plus that name.
 */
public final class ApiStubServer {
    private static final int PAGE_SIZE = 40;
    private static final String USER_ID = "1";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private static final class Customer {
        String id, pc, name, mobile, cardId, gender, date, time;
        final List<Payment> payments = new ArrayList<>();
    }

    private static final class Payment {
        String pc, customerId, remark, type, userId, cardId, imgUrl, date, time;
        BigDecimal amount;
    }

    private static final class Upload {
        final byte[] bytes;
        final String mime;
        Upload(byte[] bytes, String mime) { this.bytes = bytes; this.mime = mime; }
    }

    private final String email, password, role, versionCode;
    private final Map<String, String> settings;
    private final Object lock = new Object();
    private final Map<String, Customer> customers = new LinkedHashMap<>(); // by id, in creation order
    private final List<Payment> payments = new ArrayList<>();               // in arrival order
    private final Map<String, Upload> uploads = new HashMap<>();
    private int nextCustomerId = 1;
    private HttpServer http;
    private ExecutorService executor;

    private ApiStubServer(String email, String password, String role, Map<String, String> settings, String versionCode) {
        this.email = email;
        this.password = password;
        this.role = role;
        this.settings = settings == null ? Map.of() : new HashMap<>(settings);
        this.versionCode = versionCode;
    }

    public static ApiStubServer start(String userEmail, String userPassword, String userRole,
                                      Map<String, String> settings, String versionCode) throws IOException {
        ApiStubServer s = new ApiStubServer(userEmail, userPassword, userRole, settings, versionCode);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            while (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            String last = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("upload".equals(last)) {
                sendJson(ex, upload(ex, body));
                return;
            }
            Map<String, String> f = parseForm(ex.getRequestURI().getRawQuery());
            f.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            JsonObject answer;
            synchronized (lock) {
                switch (last) {
                    case "purchase_code": answer = fail("Purchase code not valid"); break;
                    case "user_details": answer = userDetails(f); break;
                    case "get_settings": answer = getSettings(); break;
                    case "get_app_settings": answer = getAppSettings(); break;
                    case "dashboard_counters": answer = dashboardCounters(f); break;
                    case "save_customer": answer = saveCustomer(f); break;
                    case "delete_customer": answer = deleteCustomer(f); break;
                    case "get_customers": answer = getCustomers(f); break;
                    case "customer_check": answer = customerCheck(f); break;
                    case "add_payment": answer = addPayment(f); break;
                    case "remark_suggestions": answer = remarkSuggestions(f); break;
                    default: answer = null;
                }
            }
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            else sendJson(ex, answer);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject userDetails(Map<String, String> f) {
        String e = f.getOrDefault("email", "").trim();
        String p = f.getOrDefault("password", "");
        if (email == null || password == null || !e.equalsIgnoreCase(email.trim()) || !p.equals(password)) {
            return fail("Invalid user name or password");
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", USER_ID);
        user.addProperty("role", role == null ? "" : role);
        user.addProperty("password", password);
        JsonObject o = ok("Login successful");
        o.add("user_details_response", user);
        return o;
    }

    private JsonObject getSettings() {
        JsonObject s = new JsonObject();
        for (String k : new String[] {"thermal_printer", "nfc_reader", "remark_suggestions",
                "customer_mobile_otp", "customer_image_option", "auto_cutter"}) {
            s.addProperty(k, settings.getOrDefault(k, ""));
        }
        s.addProperty("printer_size", settings.getOrDefault("printer_size", "0"));
        JsonObject o = ok("Settings loaded");
        o.add("settings_response", s);
        return o;
    }

    private JsonObject getAppSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("id", "1");
        s.addProperty("versionCode", versionCode == null ? "" : versionCode);
        JsonObject o = ok("App settings loaded");
        o.add("app_settings_response", s);
        return o;
    }

    private JsonObject dashboardCounters(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        String today = LocalDateTime.now().format(DATE);
        BigDecimal sum = BigDecimal.ZERO;
        Set<String> who = new LinkedHashSet<>();
        for (Payment p : payments) {
            if (p.pc.equals(pc) && p.date.equals(today)) {
                sum = sum.add(p.amount);
                who.add(p.customerId);
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("total_sales_today", num(sum));
        c.addProperty("total_customers_today", String.valueOf(who.size()));
        JsonObject o = ok("Counters loaded");
        o.add("dashboard_counters_response", c);
        return o;
    }

    private JsonObject saveCustomer(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        String mobile = f.getOrDefault("mobile", "").trim();
        String name = f.getOrDefault("name", "");
        String cardId = f.getOrDefault("card_id", "").trim();
        String gender = f.getOrDefault("gender", "");
        boolean update = "yes".equalsIgnoreCase(f.getOrDefault("is_update", "no").trim());
        Customer target = null;
        if (update) {
            target = find(pc, f.getOrDefault("customer_id", "").trim());
            if (target == null) return fail("Customer not found");
        }
        for (Customer c : customers.values()) {
            if (c == target || !c.pc.equals(pc)) continue;
            if (!cardId.isEmpty() && cardId.equals(c.cardId)) return fail("Card already assigned to another customer");
            if (!mobile.isEmpty() && mobile.equals(c.mobile)) return fail("Mobile number already registered");
        }
        if (update) {
            target.name = name;
            target.cardId = cardId;
            target.gender = gender;
            if (!mobile.isEmpty()) target.mobile = mobile;
            return ok("Customer updated successfully");
        }
        LocalDateTime now = LocalDateTime.now();
        Customer c = new Customer();
        c.id = String.valueOf(nextCustomerId++);
        c.pc = pc;
        c.name = name;
        c.mobile = mobile;
        c.cardId = cardId;
        c.gender = gender;
        c.date = now.format(DATE);
        c.time = now.format(TIME);
        customers.put(c.id, c);
        return ok("Customer added successfully");
    }

    private JsonObject deleteCustomer(Map<String, String> f) {
        Customer c = find(f.getOrDefault("purchase_code", ""), f.getOrDefault("customer_id", "").trim());
        if (c == null) return fail("Customer not found");
        customers.remove(c.id);
        return ok("Customer deleted successfully");
    }

    private JsonObject getCustomers(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        String search = f.getOrDefault("search", "").trim().toLowerCase();
        int page;
        try {
            page = Math.max(0, Integer.parseInt(f.getOrDefault("page", "0").trim()));
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<Customer> all = new ArrayList<>(customers.values());
        List<Customer> matched = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) { // newest first
            Customer c = all.get(i);
            if (!c.pc.equals(pc)) continue;
            if (!search.isEmpty() && !c.name.toLowerCase().contains(search)
                    && !c.mobile.toLowerCase().contains(search)) continue;
            matched.add(c);
        }
        JsonArray arr = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(matched.size(), (page + 1) * PAGE_SIZE); i++) {
            arr.add(customerJson(matched.get(i)));
        }
        JsonObject o = ok(arr.size() == 0 ? "No customers" : "Customers loaded");
        o.add("customers_response", arr);
        return o;
    }

    private JsonObject customerCheck(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        String cardId = f.getOrDefault("card_id", "").trim();
        for (Customer c : customers.values()) {
            if (!cardId.isEmpty() && c.pc.equals(pc) && cardId.equals(c.cardId)) {
                JsonObject o = ok("Customer found");
                o.add("customer_check_response", customerJson(c));
                return o;
            }
        }
        return fail("Customer not found");
    }

    private JsonObject addPayment(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        Customer c = find(pc, f.getOrDefault("customer_id", "").trim());
        if (c == null) return fail("Customer not found");
        String amountText = f.getOrDefault("amount", "").trim();
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException e) {
            return fail("Invalid amount");
        }
        LocalDateTime now = LocalDateTime.now();
        Payment p = new Payment();
        p.pc = pc;
        p.customerId = c.id;
        p.amount = amount;
        p.remark = f.getOrDefault("remark", "");
        p.type = f.getOrDefault("type", "");
        p.userId = f.getOrDefault("userid", "");
        p.cardId = f.getOrDefault("card_id", "");
        p.imgUrl = f.getOrDefault("img_url", "");
        p.date = now.format(DATE);
        p.time = now.format(TIME);
        payments.add(p);
        c.payments.add(p);
        return ok("Payment of " + amountText + " recorded for " + c.name);
    }

    private JsonObject remarkSuggestions(Map<String, String> f) {
        String pc = f.getOrDefault("purchase_code", "");
        Set<List<String>> seen = new LinkedHashSet<>();
        for (int i = payments.size() - 1; i >= 0; i--) { // most recent first
            Payment p = payments.get(i);
            if (p.pc.equals(pc)) seen.add(Arrays.asList(p.remark, num(p.amount), p.type));
        }
        JsonArray arr = new JsonArray();
        for (List<String> s : seen) {
            JsonObject item = new JsonObject();
            item.addProperty("type", s.get(2));
            item.addProperty("remark", s.get(0));
            item.addProperty("amount", s.get(1));
            arr.add(item);
        }
        JsonObject o = ok("Suggestions loaded");
        o.add("remark_suggestions_response", arr);
        return o;
    }

    private JsonObject upload(HttpExchange ex, byte[] body) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (ct != null) {
            for (String part : ct.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) boundary = unquote(part.substring(9));
            }
        }
        if (boundary == null) return fail("No file");
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int headStart = pos + delim.length();
            if (text.startsWith("--", headStart)) break;
            headStart = text.indexOf("\r\n", headStart) + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(Arrays.copyOfRange(body, headStart, headEnd), StandardCharsets.UTF_8);
            String name = null, filename = null, mime = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    mime = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if ("file".equals(name) && filename != null) {
                byte[] bytes = Arrays.copyOfRange(body, headEnd + 4, next);
                synchronized (lock) {
                    uploads.put(filename, new Upload(bytes, mime));
                }
                int dot = filename.lastIndexOf('.');
                JsonObject image = new JsonObject();
                image.addProperty("name", dot < 0 ? filename : filename.substring(0, dot));
                image.addProperty("extension", dot < 0 ? "" : filename.substring(dot + 1));
                image.addProperty("filename", filename);
                image.addProperty("mime", mime);
                image.addProperty("url", baseUrl() + "uploads/"
                        + URLEncoder.encode(filename, StandardCharsets.UTF_8).replace("+", "%20"));
                JsonObject success = new JsonObject();
                success.addProperty("message", "image uploaded");
                success.addProperty("code", 200);
                JsonObject o = new JsonObject();
                o.addProperty("status_code", 200);
                o.addProperty("status_txt", "OK");
                o.add("success", success);
                o.add("image", image);
                return o;
            }
            pos = next + 2;
        }
        return fail("No file");
    }

    private void serveUpload(HttpExchange ex, String filename) throws IOException {
        Upload u;
        synchronized (lock) {
            u = uploads.get(filename);
        }
        if (u == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, u.mime, u.bytes);
    }

    // ---------------------------------------------------------------- helpers

    private Customer find(String pc, String id) {
        Customer c = customers.get(id);
        return c != null && c.pc.equals(pc) ? c : null;
    }

    private static JsonObject customerJson(Customer c) {
        BigDecimal total = BigDecimal.ZERO;
        for (Payment p : c.payments) total = total.add(p.amount);
        Payment last = c.payments.isEmpty() ? null : c.payments.get(c.payments.size() - 1);
        int visits = c.payments.size();
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("cust_name", c.name);
        o.addProperty("mobile", c.mobile);
        o.addProperty("gender", c.gender);
        o.addProperty("card_id", c.cardId);
        o.addProperty("total_amount", num(total));
        o.addProperty("last_type", last == null ? "na" : last.type);
        o.addProperty("last_updated_date", last == null ? c.date : last.date);
        o.addProperty("last_updated_time", last == null ? c.time : last.time);
        o.addProperty("purchase_code", c.pc);
        o.addProperty("deleted", "0");
        JsonObject att = new JsonObject();
        att.addProperty("work", visits);
        att.addProperty("in_words", visits + (visits == 1 ? " visit" : " visits"));
        o.add("attendance_data", att);
        return o;
    }

    private static String num(BigDecimal d) {
        return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString();
    }

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String param(String header, String key) {
        for (String part : header.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return unquote(part.substring(key.length() + 1));
        }
        return null;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static void sendJson(HttpExchange ex, JsonObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
