// Stand-in for the app's REST backend (and its billing service): a JDK HttpServer on 127.0.0.1 serving every call
// of PreorderEndpointInterface plus users/login, over backend-data.json, keeping what the app writes in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The billing stand-in charges cards only when this is true; otherwise it answers CARD_REJECT_CODE. */
    public static boolean cardPaymentsApproved = false;
    public static final String CARD_REJECT_CODE = "cc_rejected_insufficient_amount";

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Pattern RANGE = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int NUEVO = 1, PENDIENTE = 2, ENTREGADO = 5, CANCELADO = 7, TAKEAWAY = 1, DELIVERY = 2;

    private final HttpServer http;
    private final JsonObject data;
    /** The state, as JSON records with the app's field names (seed records included); new ids come from one counter from 101. */
    public final List<JsonObject> users, addresses, customers, cards;
    public final List<JsonObject> orders = new ArrayList<>(), items = new ArrayList<>(), devices = new ArrayList<>();
    /** token -> userId of the signed-in users. */
    public final Map<String, Integer> tokens = new HashMap<>();
    private int lastId = 100;

    private BackendServer(int port) throws IOException {
        data = new JsonParser().parse(new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = list("users");
        addresses = list("addresses");
        customers = list("customers");
        cards = list("cards");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (method.equals("GET") && path.matches("images/[\\w-]+\\.png")) {
            out = png(path);
            type = "image/png";
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            if (body.contains("=") && !body.trim().startsWith("{")) params.putAll(form(body));
            String token = ex.getRequestHeaders().getFirst("x-access-token");
            JsonObject res;
            try {
                if (!data.get("apiKey").getAsString().equals(ex.getRequestHeaders().getFirst("x-access-apikey")))
                    res = fail(8001);
                else
                    res = route(method + " " + path, path.split("/"), params, body, token);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = fail(9000);
            }
            if (path.equals("orders")) res.addProperty("code", res.get("code").getAsString());
            out = new Gson().toJson(res).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private JsonObject route(String r, String[] p, Map<String, String> q, String body, String token) {
        if (r.equals("POST users/login")) return login(q.get("email"), q.get("password"));
        if (r.matches("GET companies/[^/]+/shops")) return shopsOfCompany(p[1]);
        if (r.equals("POST shops/open")) return isShopOpen(q.get("filter"));
        if (r.matches("GET shops/\\d+")) return shopById(Integer.parseInt(p[1]));
        if (r.matches("GET shops/\\d+/products")) return products(Integer.parseInt(p[1]));
        if (r.matches("GET shops/\\d+/products/\\d+/subproducts")) return subproducts(Integer.parseInt(p[1]), Integer.parseInt(p[3]));
        if (r.equals("POST devices")) return device(json(body), tokens.get(token));
        if (token == null || token.isEmpty()) return fail(8003);
        Integer uid = tokens.get(token);
        if (uid == null) return fail(8006);
        if (r.equals("POST orders")) return addOrder(json(body), uid);
        if (r.matches("GET users/\\d+/orders")) return ordersOfUser(Integer.parseInt(p[1]), uid);
        if (r.matches("GET orders/\\d+")) return orderById(Integer.parseInt(p[1]), uid);
        if (r.matches("GET orders/\\d+/items")) return itemsOfOrder(Integer.parseInt(p[1]), uid);
        if (r.matches("GET users/\\d+/addresses")) return addressesOfUser(Integer.parseInt(p[1]), uid);
        if (r.equals("PUT users/profile")) return updateProfile(json(body), uid);
        if (r.matches("POST users/\\d+/password")) return updatePassword(Integer.parseInt(p[1]), uid, q.get("oldPassword"), q.get("newPassword"));
        if (r.matches("GET shops/\\d+/customers")) return customerByEmail(Integer.parseInt(p[1]), q.get("email"), uid);
        if (r.matches("DELETE shops/\\d+/customers/[^/]+/cards/[^/]+")) return deleteCard(p[3], p[5], uid);
        return fail(404);
    }

    private static JsonObject answer(boolean success, int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject ok(int code, JsonElement data) {
        return answer(true, code, data);
    }

    private static JsonObject fail(int code) {
        return answer(false, code, null);
    }

    private static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static JsonObject find(List<JsonObject> l, String k, Object v) {
        for (JsonObject o : l) if (str(o, k).equals(String.valueOf(v))) return o;
        return null;
    }

    /** Copies of the seed records, so that answers can be completed without touching the data. */
    private List<JsonObject> seed(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list(key)) l.add(copy(o));
        return l;
    }

    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    private static JsonObject copy(JsonObject o) {
        return json(o.toString());
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    private static float money(double v) {
        return Math.round(v * 100) / 100f;
    }

    // ---- users ----

    private JsonObject publicUser(JsonObject u) {
        JsonObject c = copy(u);
        c.remove("password");
        return c;
    }

    private JsonObject login(String email, String password) {
        if (email == null || password == null || email.isEmpty() || password.isEmpty()) return fail(8012);
        JsonObject u = find(users, "email", email.trim());
        if (u == null) return fail(8005);
        if (!str(u, "password").equals(password)) return fail(8009);
        String token = UUID.randomUUID().toString();
        tokens.put(token, num(u, "userId"));
        JsonObject res = ok(8011, publicUser(u));
        res.addProperty("token", token);
        return res;
    }

    private JsonObject updateProfile(JsonObject in, int uid) {
        JsonObject u = find(users, "userId", uid);
        if (num(in, "userId") != uid) return fail(8002);
        String email = str(in, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return fail(2006);
        JsonObject other = find(users, "email", email);
        if (other != null && other != u) return fail(2005);
        String oldEmail = str(u, "email");
        for (String k : new String[]{"firstName", "lastName", "phone"}) u.addProperty(k, str(in, k));
        u.addProperty("email", email);
        JsonObject c = find(customers, "email", oldEmail);
        if (c != null) c.addProperty("email", email);
        return ok(2021, array(publicUser(u)));
    }

    private JsonObject updatePassword(int userId, int uid, String oldPassword, String newPassword) {
        if (userId != uid) return fail(8002);
        if (oldPassword == null || newPassword == null || newPassword.isEmpty()) return fail(2007);
        JsonObject u = find(users, "userId", uid);
        if (!str(u, "password").equals(oldPassword)) return fail(2024);
        u.addProperty("password", newPassword);
        return ok(2025, null);
    }

    private JsonObject addressesOfUser(int userId, int uid) {
        if (userId != uid) return fail(8002);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : addresses) if (num(a, "userId") == uid) l.add(a);
        return ok(2026, array(l));
    }

    private JsonObject device(JsonObject in, Integer uid) {
        String gcm = str(in, "gcm_token");
        if (gcm.isEmpty()) return fail(400);
        if (num(in, "user_id") <= 0) in.addProperty("user_id", uid == null ? -1 : uid);
        devices.removeIf(d -> str(d, "gcm_token").equals(gcm) || str(d, "gcm_token").equals(str(in, "gcm_token_previous")));
        devices.add(in);
        return ok(201, in.get("gcm_token"));
    }

    // ---- shops and products ----

    private JsonObject shop(int shopId) {
        for (JsonObject s : seed("shops")) {
            if (num(s, "shopId") != shopId) continue;
            s.addProperty("logoUrl", url() + "images/shop-" + shopId + ".png");
            s.addProperty("companyName", str(find(seed("companies"), "companyId", num(s, "companyId")), "name"));
            return s;
        }
        return null;
    }

    private JsonObject shopsOfCompany(String companyId) {
        if (find(seed("companies"), "companyId", companyId) == null) return fail(3002);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : seed("shops")) if (str(s, "companyId").equals(companyId)) l.add(shop(num(s, "shopId")));
        return l.isEmpty() ? fail(4002) : ok(4015, array(l));
    }

    private JsonObject shopById(int shopId) {
        JsonObject s = shop(shopId);
        return s == null ? fail(4002) : ok(4014, array(s));
    }

    /** The product if the shop sells it, with its price after discount and its image URL. */
    private JsonObject product(JsonObject shop, int productId) {
        if (shop == null || !shop.getAsJsonArray("productIds").contains(new JsonPrimitive(String.valueOf(productId)))) return null;
        JsonObject p = find(seed("products"), "productId", productId);
        p.addProperty("price", money(p.get("priceNoDiscount").getAsDouble() * (100 - num(p, "discount")) / 100));
        p.addProperty("imageUrl", url() + "images/product-" + productId + ".png");
        return p;
    }

    private JsonObject products(int shopId) {
        JsonObject s = shop(shopId);
        if (s == null) return fail(4002);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : s.getAsJsonArray("productIds")) l.add(product(s, id.getAsInt()));
        return l.isEmpty() ? fail(5002) : ok(5001, array(l));
    }

    private List<JsonObject> subproductsOf(JsonObject product) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement id : product.getAsJsonArray("subproductIds")) {
            JsonObject sp = find(seed("subproducts"), "subproductId", id.getAsInt());
            sp.addProperty("productId", num(product, "productId"));
            sp.addProperty("imageUrl", url() + "images/subproduct-" + id.getAsInt() + ".png");
            sp.addProperty("quantity", 0);
            l.add(sp);
        }
        return l;
    }

    private JsonObject subproducts(int shopId, int productId) {
        JsonObject p = product(shop(shopId), productId);
        return p == null ? fail(5002) : ok(5001, array(subproductsOf(p)));
    }

    // ---- schedules ----

    /** True when the moment falls in one of the "HH:mm - HH:mm" ranges of the day's schedule (an end not after the start means midnight). */
    static boolean inSchedule(String schedule, Date when) {
        Calendar c = Calendar.getInstance();
        c.setTime(when);
        int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        Matcher r = RANGE.matcher(schedule);
        while (r.find()) {
            int from = Integer.parseInt(r.group(1)) * 60 + Integer.parseInt(r.group(2));
            int to = Integer.parseInt(r.group(3)) * 60 + Integer.parseInt(r.group(4));
            if (m >= from && (m < to || to <= from)) return true;
        }
        return false;
    }

    /** 7029 when the shop takes that type of order at that moment, else 7023 (takeaway) or 7024 (delivery). */
    private static int openCode(JsonObject shop, int typeId, Date when) {
        Calendar c = Calendar.getInstance();
        c.setTime(when);
        String day = DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        if (typeId == DELIVERY)
            return bool(shop, "isDeliveryAvailable") && inSchedule(str(shop, "delivery" + day), when) ? 7029 : 7024;
        return bool(shop, "isTakeawayAvailable") && inSchedule(str(shop, "schedule" + day), when) ? 7029 : 7023;
    }

    static class OpenFilter {
        int shopId;
        int typeId;
        Date estimatedPickupTimestamp;
    }

    private JsonObject isShopOpen(String filterJson) {
        if (filterJson == null) return fail(7007);
        OpenFilter f = new Gson().fromJson(filterJson, OpenFilter.class);
        JsonObject s = shop(f.shopId);
        if (s == null) return fail(4002);
        if (f.estimatedPickupTimestamp == null) return fail(7007);
        int code = openCode(s, f.typeId, f.estimatedPickupTimestamp);
        return answer(code == 7029, code, array(s));
    }

    // ---- orders ----

    private JsonObject addOrder(JsonObject in, int uid) {
        int orderId = num(in, "orderId");
        if (orderId != 0) return updateOrder(in, find(orders, "orderId", orderId), uid);
        JsonObject shop = shop(num(in, "shopId"));
        if (shop == null) return fail(4002);
        Date when;
        try {
            when = new SimpleDateFormat(DATE_FORMAT).parse(str(in, "estimatedPickupTimestamp"));
        } catch (ParseException e) {
            return fail(7007);
        }
        int typeId = num(in, "typeId") == DELIVERY ? DELIVERY : TAKEAWAY;
        int open = openCode(shop, typeId, when);
        if (open != 7029) return fail(open);
        JsonArray inItems = in.has("items") ? in.getAsJsonArray("items") : new JsonArray();
        if (inItems.size() == 0) return fail(7007);
        List<JsonObject> newItems = new ArrayList<>();
        float total = 0;
        int quantity = 0;
        for (JsonElement e : inItems) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = product(shop, num(it, "productId"));
            int q = num(it, "quantity");
            if (p == null) return fail(5002);
            if (q < 1 || q > 99) return fail(7007);
            JsonObject item = new JsonObject();
            item.addProperty("productId", num(p, "productId"));
            item.addProperty("productName", str(p, "name"));
            item.addProperty("productDescription", str(p, "description"));
            item.addProperty("imageUrl", str(p, "imageUrl"));
            item.addProperty("price", p.get("price").getAsFloat());
            item.addProperty("quantity", q);
            item.addProperty("extraInformation", str(it, "extraInformation"));
            JsonArray subitems = new JsonArray();
            double subtotal = p.get("price").getAsDouble() * q;
            int chosen = 0;
            for (JsonElement se : it.has("subitems") ? it.getAsJsonArray("subitems") : new JsonArray()) {
                JsonObject si = se.getAsJsonObject();
                JsonObject sp = find(subproductsOf(p), "subproductId", num(si, "subproductId"));
                if (sp == null) return fail(7007);
                if (num(si, "quantity") <= 0) continue;
                JsonObject sub = new JsonObject();
                sub.addProperty("subproductId", num(sp, "subproductId"));
                sub.addProperty("subproductName", str(sp, "name"));
                sub.addProperty("imageUrl", str(sp, "imageUrl"));
                sub.addProperty("price", sp.get("price").getAsFloat());
                sub.addProperty("quantity", num(si, "quantity"));
                subitems.add(sub);
                chosen += num(si, "quantity");
                subtotal += sp.get("price").getAsDouble() * num(si, "quantity");
            }
            if (chosen < num(p, "subproductMin") * q || chosen > num(p, "subproductMax") * q) return fail(7007);
            item.add("subitems", subitems);
            item.addProperty("subtotal", money(subtotal));
            newItems.add(item);
            total += money(subtotal);
            quantity += q;
        }
        JsonObject address = null;
        if (typeId == DELIVERY && num(in, "userAddressId") != 0) {
            JsonObject a = find(addresses, "userAddressId", num(in, "userAddressId"));
            if (a == null || num(a, "userId") != uid) return fail(2027);
        } else if (typeId == DELIVERY && !str(in, "deliveryAddressName").trim().isEmpty()) {
            address = new JsonObject();
            address.addProperty("userAddressId", ++lastId);
            address.addProperty("userId", uid);
            address.addProperty("name", str(in, "deliveryAddressName").trim());
            for (String k : new String[]{"Street", "Number", "Floor", "Dpto", "City", "State", "Country", "Zipcode", "Latitude", "Longitude", "AdditionalInformation"})
                address.addProperty(Character.toLowerCase(k.charAt(0)) + k.substring(1), str(in, "delivery" + k));
            address.addProperty("isAddressValid", bool(in, "deliveryIsAddressValid"));
        }
        JsonObject payment = in.has("payment") && in.get("payment").isJsonObject() ? in.getAsJsonObject("payment") : new JsonObject();
        boolean byCard = !str(payment, "token").isEmpty();
        if (byCard && !cardPaymentsApproved) return rejected();

        JsonObject o = copy(in);
        o.remove("items");
        o.remove("shop");
        orderId = ++lastId;
        o.addProperty("orderId", orderId);
        o.addProperty("code", String.format("%s%03d", str(shop, "name").substring(0, 1).toUpperCase(), orderId % 1000));
        o.addProperty("userId", uid);
        o.add("user", publicUser(find(users, "userId", uid)));
        o.addProperty("typeId", typeId);
        o.addProperty("statusId", NUEVO);
        o.addProperty("isActive", true);
        o.addProperty("isConfirmed", false);
        o.addProperty("needClientAction", false);
        o.addProperty("isLastModifiedByShop", false);
        o.addProperty("detailReject", "");
        o.addProperty("shopName", str(shop, "name"));
        o.addProperty("address", str(shop, "address"));
        o.addProperty("latitude", str(shop, "latitude"));
        o.addProperty("longitude", str(shop, "longitude"));
        o.addProperty("companyName", str(shop, "companyName"));
        o.addProperty("logoUrl", str(shop, "logoUrl"));
        o.addProperty("creationTimestamp", now());
        o.addProperty("dateTime", now());
        o.addProperty("total", money(total));
        o.addProperty("itemsQuantity", quantity);
        o.addProperty("deliveryCost", typeId == DELIVERY ? shop.get("deliveryCost").getAsFloat() : 0);
        o.addProperty("isPayed", byCard);
        o.addProperty("paymentRejectId", 0);
        if (byCard) {
            o.addProperty("payTimestamp", now());
            // The payment id is made from this server's own id counter, where a real billing
            // service would issue it for the charge it made.
            o.addProperty("paymentId", "PAY-" + (++lastId));
            o.addProperty("paymentMethodId", str(payment, "payment_method_id"));
            saveCard(uid, str(payment, "payment_method_id"));
        }
        if (address != null) {
            addresses.add(address);
            o.addProperty("userAddressId", num(address, "userAddressId"));
        }
        for (JsonObject item : newItems) {
            item.addProperty("itemId", ++lastId);
            item.addProperty("orderId", orderId);
            for (JsonElement sub : item.getAsJsonArray("subitems")) {
                sub.getAsJsonObject().addProperty("subitemId", ++lastId);
                sub.getAsJsonObject().addProperty("itemId", num(item, "itemId"));
            }
            items.add(item);
        }
        orders.add(o);
        return ok(7003, array(o));
    }

    private static JsonObject rejected() {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("code", CARD_REJECT_CODE);
        return o;
    }

    /**
     * The client may cancel while NUEVO/PENDIENTE, move the pickup time (NUEVO, or PENDIENTE waiting for it) or
     * confirm the shop's proposal; the shop's side (isLastModifiedByShop) sets the status, the rejection detail and
     * may propose a time, which then waits for the client.
     */
    private JsonObject updateOrder(JsonObject in, JsonObject o, int uid) {
        boolean byShop = bool(in, "isLastModifiedByShop");
        if (o == null || !byShop && num(o, "userId") != uid) return fail(7002);
        int status = num(o, "statusId"), wanted = num(in, "statusId");
        String time = str(in, "estimatedPickupTimestamp");
        boolean timeChanged = !time.equals(str(o, "estimatedPickupTimestamp"));
        if (byShop) {
            if (wanted < NUEVO || wanted > CANCELADO) return fail(7007);
            o.addProperty("statusId", wanted);
            o.addProperty("detailReject", str(in, "detailReject"));
            if (timeChanged) {
                o.addProperty("estimatedPickupTimestamp", time);
                o.addProperty("needClientAction", true);
                o.addProperty("isConfirmed", false);
            }
        } else if (wanted == CANCELADO && status != CANCELADO) {
            if (status != NUEVO && status != PENDIENTE) return fail(7007);
            o.addProperty("statusId", CANCELADO);
        } else if (bool(in, "isConfirmed") && !bool(o, "isConfirmed")) {
            if (status != PENDIENTE || !bool(o, "needClientAction")) return fail(7007);
            o.addProperty("isConfirmed", true);
            o.addProperty("needClientAction", false);
        } else if (timeChanged && wanted == status) {
            if (status != NUEVO && !(status == PENDIENTE && bool(o, "needClientAction"))) return fail(7007);
            Date when;
            try {
                when = new SimpleDateFormat(DATE_FORMAT).parse(time);
            } catch (ParseException e) {
                return fail(7007);
            }
            if (when.before(new Date())) return fail(7007);
            int open = openCode(shop(num(o, "shopId")), num(o, "typeId"), when);
            if (open != 7029) return fail(open);
            o.addProperty("estimatedPickupTimestamp", time);
            o.addProperty("needClientAction", false);
        } else {
            return fail(7007);
        }
        o.addProperty("isLastModifiedByShop", byShop);
        o.addProperty("isActive", num(o, "statusId") < ENTREGADO);
        return ok(200, array(o));
    }

    private JsonObject ordersOfUser(int userId, int uid) {
        if (userId != uid) return fail(8002);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : orders) if (num(o, "userId") == uid) l.add(0, o);
        return l.isEmpty() ? fail(7002) : ok(7014, array(l));
    }

    private JsonObject orderById(int orderId, int uid) {
        JsonObject o = find(orders, "orderId", orderId);
        return o == null || num(o, "userId") != uid ? fail(7002) : ok(7014, array(o));
    }

    private JsonObject itemsOfOrder(int orderId, int uid) {
        JsonObject o = find(orders, "orderId", orderId);
        if (o == null || num(o, "userId") != uid) return fail(7002);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : items) if (num(it, "orderId") == orderId) l.add(it);
        return l.isEmpty() ? fail(7016) : ok(7015, array(l));
    }

    // ---- billing customers and cards ----

    /** A paid card is kept for the customer (created on first payment) unless one of that payment method is already saved. */
    private void saveCard(int uid, String paymentMethodId) {
        String email = str(find(users, "userId", uid), "email");
        JsonObject c = find(customers, "email", email);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", "cus-" + (++lastId));
            c.addProperty("email", email);
            customers.add(c);
        }
        for (JsonObject card : cards)
            if (str(card, "customer_id").equals(str(c, "id")) && str(card, "payment_method_id").equals(paymentMethodId)) return;
        JsonObject card = new JsonObject();
        card.addProperty("id", "card-" + (++lastId));
        card.addProperty("customer_id", str(c, "id"));
        // Every saved card gets an empty last_four_digits here, unlike a real card store, which
        // records the last four digits of the card that was charged.
        card.addProperty("last_four_digits", "");
        card.addProperty("payment_method_id", paymentMethodId);
        cards.add(card);
    }

    private JsonObject customerByEmail(int shopId, String email, int uid) {
        if (shop(shopId) == null) return fail(4002);
        if (email == null || !email.equalsIgnoreCase(str(find(users, "userId", uid), "email"))) return fail(8002);
        JsonObject c = find(customers, "email", email);
        if (c == null) return fail(11002);
        JsonArray list = new JsonArray();
        for (JsonObject card : cards) {
            if (!str(card, "customer_id").equals(str(c, "id"))) continue;
            JsonObject out = copy(card);
            JsonObject pm = new JsonObject();
            pm.addProperty("id", str(card, "payment_method_id"));
            pm.addProperty("thumbnail", url() + "images/" + str(card, "payment_method_id") + ".png");
            out.add("payment_method", pm);
            list.add(out);
        }
        if (list.size() == 0) return fail(11004);
        JsonObject res = copy(c);
        res.add("cards", list);
        return ok(11003, res);
    }

    private JsonObject deleteCard(String customerId, String cardId, int uid) {
        JsonObject c = find(customers, "id", customerId);
        if (c == null || !str(c, "email").equals(str(find(users, "userId", uid), "email"))) return fail(11002);
        JsonObject card = find(cards, "id", cardId);
        if (card == null || !str(card, "customer_id").equals(customerId)) return fail(11009);
        cards.remove(card);
        return ok(11010, card.get("id"));
    }

    // ---- images ----

    /** A 64x64 PNG of one colour picked from the image's name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
