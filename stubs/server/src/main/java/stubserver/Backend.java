// Part of the stand-in for the app's backend server, which can't be had here: the endpoints of the
// app's Retrofit API, computed from what the app sends and from in-memory state seeded by data.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Backend {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final List<String> TYPES = Arrays.asList("parts", "service", "evacuator", "tyres");

    static final class Out {
        final int code;
        final String type;
        final byte[] body;
        String location;

        Out(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Out json(int code, JsonObject o) {
            return new Out(code, "application/json; charset=utf-8", G.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    private interface H {
        Object h(Req r, Matcher m);
    }

    private final List<Object[]> routes = new ArrayList<>();
    private final JsonObject d;
    private final String cur;
    private final int per;
    private int seq = 1000;
    private final Map<Integer, JsonObject> profiles = new LinkedHashMap<>(), requests = new LinkedHashMap<>(), bookings = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Set by refuseBonusOrder: the next approval or rejection of a bonus order is refused with it. */
    private String bonusOrderRefusal;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> taken = new HashMap<>();
    private final Map<String, List<JsonObject>> baskets = new HashMap<>();
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();
    private final List<JsonObject> answers = new ArrayList<>(), messages = new ArrayList<>(), placed = new ArrayList<>(),
            refunds = new ArrayList<>(), bonusOrders = new ArrayList<>(), receipts = new ArrayList<>();

    Backend(JsonObject seed) {
        d = seed;
        cur = str(d, "currency");
        per = d.has("per_page") ? d.get("per_page").getAsInt() : 10;
        for (JsonObject c : list("cards")) cards.put(str(c, "id"), c.deepCopy());
        for (JsonObject p : list("profiles")) {
            JsonObject prof = o("id", num(p, "id"), "confirm", num(p, "confirm"));
            applyCar(prof, k -> str(p, k), true);
            prof.addProperty("confirm", num(p, "confirm"));
            profiles.put(num(p, "id"), prof);
        }
        routes();
    }

    // ---- plumbing

    private void on(String spec, H h) {
        String[] p = spec.split(" ", 2);
        routes.add(new Object[]{p[0], Pattern.compile("/" + p[1].replace("{n}", "(-?\\d+)").replace("{s}", "([^/]+)")), h});
    }

    synchronized Out handle(Req r) {
        base = r.base;
        for (Object[] rt : routes) {
            Matcher m = ((Pattern) rt[1]).matcher(r.path);
            if (rt[0].equals(r.method) && m.matches()) {
                Object res = ((H) rt[2]).h(r, m);
                return res instanceof Out ? (Out) res : Out.json(200, (JsonObject) res);
            }
        }
        return Out.json(404, err("Нет такого адреса: " + r.method + " " + r.path));
    }

    static JsonElement t(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : G.toJsonTree(v);
    }

    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.add((String) kv[i], t(kv[i + 1]));
        return r;
    }

    static JsonObject ok(Object... kv) {
        JsonObject r = o(kv);
        r.addProperty("status", "ok");
        r.add("errors", new JsonArray());
        return r;
    }

    /** A refusal that the app's callbacks show as a toast and route to badResponse/errorEvent. */
    static JsonObject err(String msg) {
        JsonObject r = o("status", "error", "message", msg);
        r.add("errors", arr(Collections.singletonList(t(msg))));
        return r;
    }

    /** A refusal that reaches goodResponse, where the screen checks status and message itself. */
    static JsonObject refuse(String status, String msg, Object... kv) {
        JsonObject r = o(kv);
        r.addProperty("status", status);
        r.addProperty("message", msg);
        r.add("errors", new JsonArray());
        return r;
    }

    static JsonArray arr(Iterable<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    private JsonObject page(Req r, List<? extends JsonElement> all, String key, Object... kv) {
        int p = Math.max(1, r.i("page", 1)), total = all.size(), from = Math.min(total, (p - 1) * per);
        JsonObject res = ok(kv);
        res.add(key, arr(all.subList(from, Math.min(total, from + per))));
        res.add("paginator", o("total", total, "total_pages", (total + per - 1) / per, "current_page", p, "per_page", per));
        return res;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }

    private List<JsonObject> list(String key) {
        return list(d.getAsJsonArray(key));
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject byId(String key, int id) {
        return find(list(key), x -> num(x, "id") == id);
    }

    static <T> T find(List<T> l, Predicate<T> p) {
        return l.stream().filter(p).findFirst().orElse(null);
    }

    static boolean in(JsonArray a, String v) {
        if (a != null) for (JsonElement e : a) if (e.getAsString().equalsIgnoreCase(v)) return true;
        return false;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2)
                + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private String url(Req r, String path) {
        return path == null || path.startsWith("http") ? path : r.base + path;
    }

    private String saveFile(Req r, byte[] bytes) {
        String name = "f" + (++seq) + ".jpg";
        files.put(name, bytes);
        return r.base + "files/" + name;
    }

    static JsonObject images(String... urls) {
        JsonObject im = o("origin", new JsonArray(), "thumb", new JsonArray(), "small", new JsonArray());
        for (String u : urls) addImage(im, u);
        return im;
    }

    static void addImage(JsonObject images, String url) {
        for (String k : new String[]{"origin", "thumb", "small"}) images.getAsJsonArray(k).add(o("url", url));
    }

    private JsonObject imagesOf(Req r, String key) {
        byte[] b = r.file(key);
        return b == null || b.length == 0 ? images() : images(saveFile(r, b));
    }

    // ---- public Java API for tests

    synchronized String lastCode(String phone) {
        return codes.get(digits(phone));
    }

    synchronized void supportReply(String carProfile, String text) {
        messages.add(msg(supportChat(carProfile), text, false, images()));
    }

    synchronized void shopMessage(int requestId, int shopId, String text) {
        messages.add(msg("chat:" + requestId + ":" + shopId, text, false, images()));
    }

    synchronized void refuseBonusOrder(String message) {
        bonusOrderRefusal = message;
    }

    synchronized void issueOrder(int orderId) {
        JsonObject ord = find(placed, x -> num(x, "id") == orderId);
        if (ord != null) ord.addProperty("status", "issued");
    }

    // ---- routes

    private void routes() {
        on("GET files/{s}", (r, m) -> files.containsKey(m.group(1)) ? new Out(200, "image/jpeg", files.get(m.group(1)))
                : Out.json(404, err("Файл не найден")));
        on("GET invoice/{n}", (r, m) -> invoice(r, toInt(m.group(1)), false));
        on("GET invoice/{n}/pay", (r, m) -> invoice(r, toInt(m.group(1)), true));
        // cars and profiles
        on("GET api/v2/brands", (r, m) -> brands(r));
        on("GET api/v1/models", (r, m) -> models(r.s("type"), r.s("brand"), -1));
        on("GET api/v2/models", (r, m) -> byId("brands", r.i("brand_id", -1)) == null ? err("Марка не найдена") : models(null, null, r.i("brand_id", -1)));
        on("GET api/v2/modifications", (r, m) -> modifications(r.i("model_id", -1)));
        on("GET api/v1/car-profiles/vin", (r, m) -> vinInfo(r));
        on("GET api/v1/car-profiles/search", (r, m) -> findCar(r.s("vin")));
        on("POST api/v1/car-profiles/create", (r, m) -> saveProfile(r, null));
        on("POST api/v1/car-profiles/{n}/update", (r, m) -> saveProfile(r, profiles.get(toInt(m.group(1)))));
        on("POST api/v1/car-profiles/{n}/photo", (r, m) -> profilePhoto(r, profiles.get(toInt(m.group(1)))));
        on("POST api/v1/car-profiles/{n}/delete", (r, m) -> deleteProfile(toInt(m.group(1))));
        on("POST api/v1/car-profiles/activation/send", (r, m) -> sendSms(r));
        on("POST api/v1/car-profiles/activation/confirm", (r, m) -> confirmSms(r));
        on("GET api/v1/banners/get", (r, m) -> banner(r));
        // places
        on("GET api/v1/locations/exists", (r, m) -> cityAt(r.d("latitude", 0), r.d("longitude", 0)));
        on("GET api/v2/locations/cities", (r, m) -> ok("cities", arr(list("cities").stream()
                .filter(c -> !r.has("region") || str(c, "region").equals(r.s("region"))).map(this::cityView).collect(Collectors.toList()))));
        on("GET api/v2/locations/regions", (r, m) -> ok("regions", arr(list("regions").stream()
                .filter(c -> !r.has("country") || r.s("country").equalsIgnoreCase(str(c, "country"))).map(c -> o("id", num(c, "id"), "title", str(c, "title"))).collect(Collectors.toList()))));
        // requests, answers, shops
        on("POST api/v1/requests/add", (r, m) -> createRequest(r));
        on("GET api/v1/requests", (r, m) -> requestsList(r));
        on("POST api/v1/requests/{n}/photo", (r, m) -> requestPhoto(r, requests.get(toInt(m.group(1)))));
        on("POST api/v1/requests/{n}/close", (r, m) -> withRequest(toInt(m.group(1)), q -> {
            q.addProperty("status", "closed");
            return ok("request", q);
        }));
        on("GET api/v1/requests/{n}/options", (r, m) -> withRequest(toInt(m.group(1)), q -> ok("durations", d.get("durations"))));
        on("POST api/v1/requests/{n}", (r, m) -> withRequest(toInt(m.group(1)), q -> updateRequest(r, q)));
        on("GET api/v1/requests/{n}/status", (r, m) -> withRequest(toInt(m.group(1)), q -> ok("info", info(q, r.s("time")))));
        on("GET api/v1/requests/{n}/answers/{n}", (r, m) -> withRequest(toInt(m.group(1)), q -> {
            JsonObject a = answerOf(num(q, "id"), toInt(m.group(2)));
            return a == null ? err("Ответ магазина не найден") : ok("request", q, "shop", shopAnswer(q, a, 1));
        }));
        on("GET api/v1/requests/{n}/answers", (r, m) -> withRequest(toInt(m.group(1)), q -> ok("request", q)));
        on("GET api/v1/answers/group", (r, m) -> answersList(r));
        on("POST api/v1/answers/order", (r, m) -> orderAnswer(r));
        on("GET api/v1/answers/messages", (r, m) -> chat(r, false));
        on("POST api/v1/answers/messages/read", (r, m) -> chat(r, true));
        on("POST api/v1/answers/messages/add", (r, m) -> addChat(r));
        on("POST android/android.php", (r, m) -> callMe(r));
        on("POST api/v1/stats/calls/count", (r, m) -> {
            JsonObject a = answerOf(r.i("request_id", -1), r.i("shop_id", -1));
            if (a == null) return err("Ответ магазина не найден");
            a.addProperty("calls", num(a, "calls") + 1);
            return ok();
        });
        on("POST api/v1/booking/create", (r, m) -> book(r));
        on("POST api/v1/booking/{n}/close", (r, m) -> {
            JsonObject b = bookings.get(toInt(m.group(1)));
            if (b == null) return err("Запись не найдена");
            b.addProperty("status", "closed");
            return ok("booking", b);
        });
        on("POST api/v1/receipt/create", (r, m) -> receipt(r));
        on("POST api/v1/receipt/missing", (r, m) -> withRequest(r.i("request_id", -1), q -> {
            q.addProperty("can_send_receipt", 0);
            return ok();
        }));
        // catalogue, basket, placed orders, returns
        on("GET api/v1/car-profiles/categories", (r, m) -> withProfile(r, p -> ok("data", d.get("categories"))));
        on("GET api/v1/car-profiles/parts", (r, m) -> withProfile(r, p -> partBrands(p, r.i("category", -1))));
        on("GET api/v1/car-profiles/parts/detail", (r, m) -> withProfile(r, p -> partsOf(r, p)));
        on("GET api/v1/articles/search", (r, m) -> articles(r.s("q")));
        on("GET api/v1/articles/cross", (r, m) -> cross(r, r.s("article"), r.s("brand")));
        on("GET api/v1/oils", (r, m) -> oils(r));
        on("GET api/v1/basket", (r, m) -> withProfile(r, p -> basket(r, num(p, "id"), null)));
        on("POST api/v1/basket/create", (r, m) -> withProfile(r, p -> toBasket(r, p, "parts", true)));
        on("POST api/v1/basket/oils/create", (r, m) -> withProfile(r, p -> toBasket(r, p, "oils", true)));
        on("POST api/v1/basket/quantity", (r, m) -> withProfile(r, p -> toBasket(r, p, null, false)));
        on("POST api/v1/orders/create", (r, m) -> withProfile(r, p -> placeOrder(r, p)));
        on("GET api/v1/orders", (r, m) -> withProfile(r, p -> ok("data", arr(rev(placed, x -> num(x, "car_profile_id") == num(p, "id"))))));
        on("POST api/v1/orders/refunds", (r, m) -> refund(r));
        on("GET api/v1/refunds", (r, m) -> withProfile(r, p -> ok("data", arr(rev(refunds, x -> num(x, "car_profile") == num(p, "id"))))));
        // delivery and payment
        on("GET api/v1/payments/methods", (r, m) -> ok("data", d.get("payments")));
        on("GET api/v1/pages-delivery/cities", (r, m) -> ok("data", arr(list("delivery_cities").stream().map(this::deliveryCity).collect(Collectors.toList()))));
        on("GET api/v1/pages-delivery/info", (r, m) -> deliveryInfo(r.i("city_id", -1)));
        on("GET api/v1/delivery/points", (r, m) -> pickups(r));
        // bonuses
        on("GET api/v1/bonus/cities", (r, m) -> ok("cities", arr(list("cities").stream()
                .filter(c -> list("bonuses").stream().anyMatch(b -> in(b.getAsJsonArray("cities"), str(c, "id")))).map(this::cityView).collect(Collectors.toList()))));
        on("GET api/v1/bonus/categories", (r, m) -> ok("categories", arr(list("bonus_categories").stream()
                .filter(c -> bonuses(r.s("city"), str(c, "key")).size() > 0).collect(Collectors.toList()))));
        on("GET api/v1/bonus", (r, m) -> page(r, bonuses(r.s("city_id"), r.s("category")).stream()
                .map(b -> bonusView(b, cards.get(r.s("card")), true)).collect(Collectors.toList()), "bonuses"));
        on("POST api/v1/bonus/buy", (r, m) -> buyBonus(r));
        on("POST api/v1/bonus/card/get", (r, m) -> card(r));
        on("POST api/v1/bonus/order/approve", (r, m) -> bonusOrder(r, true));
        on("POST api/v1/bonus/order/reject", (r, m) -> bonusOrder(r, false));
        on("GET api/v1/bonus/{s}/orders", (r, m) -> page(r, rev(bonusOrders, x -> m.group(1).equals(str(x.getAsJsonObject("card"), "id")))
                .stream().map(this::orderView).collect(Collectors.toList()), "orders"));
        on("GET api/v1/bonus/{n}", (r, m) -> {
            JsonObject b = byId("bonuses", toInt(m.group(1)));
            return b == null ? err("Бонус не найден") : ok("bonus", bonusView(b, null, true));
        });
        on("GET api/v1/receipt/{s}", (r, m) -> {
            JsonObject c = cards.get(m.group(1));
            List<JsonObject> l = rev(receipts, x -> m.group(1).equals(str(x, "card")));
            return c == null ? refuse("not_found", "Карта не найдена", "receipts", new JsonArray()) : page(r, l, "receipts", "card", cardView(c));
        });
        // news and support
        on("GET api/v1/pages", (r, m) -> {
            List<JsonObject> l = list("news").stream().map(JsonObject::deepCopy)
                    .sorted((a, b) -> str(b, "created_at").compareTo(str(a, "created_at"))).collect(Collectors.toList());
            l.forEach(n -> {
                if (n.has("image")) n.addProperty("image", url(r, str(n, "image")));
            });
            return page(r, l, "data");
        });
        on("POST api/v1/support/messages", (r, m) -> addSupport(r));
        on("GET api/v1/support/messages", (r, m) -> ok("messages", arr(thread(supportChat(r.s("car_profile")), true))));
        on("GET api/v1/counters", (r, m) -> withProfile(r, p -> ok("counters", o("support",
                messages.stream().filter(x -> ("support:" + num(p, "id")).equals(str(x, "chat")) && num(x, "is_owner") == 0 && num(x, "new") == 1).count()))));
    }

    // ---- cars and profiles

    private JsonObject carJson(JsonObject model) {
        JsonObject b = byId("brands", num(model, "brand"));
        return o("id", num(model, "id"), "brand_id", num(b, "id"), "title", str(model, "title"), "brand_title", str(b, "title"),
                "full_title", str(b, "title") + " " + str(model, "title"), "type", str(model, "type"));
    }

    private static String type(String t) {
        if (t == null) return null;
        switch (t.trim()) {
            case "1": return "car";
            case "2": return "truck";
            case "3": return "moto";
            default: return t.trim().toLowerCase(Locale.ROOT);
        }
    }

    private JsonObject brands(Req r) {
        String t = type(r.s("type"));
        if (t == null || t.isEmpty()) return err("Выберите тип транспортного средства");
        return ok("brands", arr(list("brands").stream().filter(b -> in(b.getAsJsonArray("types"), t))
                .map(b -> o("id", num(b, "id"), "title", str(b, "title"))).collect(Collectors.toList())));
    }

    private JsonObject models(String t, String brandTitle, int brandId) {
        JsonObject b = brandTitle == null ? byId("brands", brandId) : find(list("brands"), x -> str(x, "title").equalsIgnoreCase(brandTitle.trim()));
        if (b == null) return refuse("not_found", "Марка не найдена", "models", new JsonArray());
        return ok("models", arr(list("models").stream().filter(x -> num(x, "brand") == num(b, "id") && (t == null || type(t).equals(str(x, "type"))))
                .map(x -> o("id", num(x, "id"), "title", str(x, "title"))).collect(Collectors.toList())), "brand", o("id", num(b, "id"), "title", str(b, "title")));
    }

    private JsonObject modifications(int model) {
        if (byId("models", model) == null) return err("Модель не найдена");
        return ok("modifications", arr(list("modifications").stream().filter(x -> num(x, "model") == model)
                .map(x -> o("id", num(x, "id"), "title", str(x, "title"))).collect(Collectors.toList())));
    }

    /** Fills a car profile from named values (the app's fields, a VIN record or the seed); returns an error text or null. */
    private String applyCar(JsonObject p, Function<String, String> in, boolean create) {
        if (create || in.apply("car_id") != null) {
            JsonObject model = in.apply("car_id") == null ? null : byId("models", toInt(in.apply("car_id")));
            if (model == null) return "Выберите марку и модель автомобиля";
            p.add("car", carJson(model));
            p.remove("car_modification");
        }
        if (in.apply("car_modification") != null) {
            JsonObject mod = byId("modifications", toInt(in.apply("car_modification")));
            if (mod == null || num(mod, "model") != num(p.getAsJsonObject("car"), "id")) return "Модификация не подходит к модели";
            p.add("car_modification", o("id", num(mod, "id"), "title", str(mod, "title")));
        }
        for (String k : new String[]{"car_year", "engine_size", "engine_power", "mileage"}) {
            if (in.apply(k) != null && toInt(in.apply(k)) != Integer.MIN_VALUE) p.addProperty(k, toInt(in.apply(k)));
            else if (create) p.addProperty(k, 0);
        }
        for (String k : new String[]{"vin", "car_body", "engine_type", "transmission"})
            if (in.apply(k) != null) p.addProperty(k, in.apply(k).trim());
        if (in.apply("vin_profile_id") != null) p.addProperty("car_vin_data_id", toInt(in.apply("vin_profile_id")));
        else if (create && !p.has("car_vin_data_id")) p.addProperty("car_vin_data_id", -1);
        String phone = in.apply("phone");
        if (phone != null && !digits(phone).equals(digits(str(p, "phone")))) {
            p.addProperty("phone", phone.replaceAll("\\s", ""));
            p.addProperty("confirm", 0);
        }
        if (!p.has("images")) p.add("images", images());
        return null;
    }

    private JsonObject findCar(String vin) {
        if (vin == null || vin.trim().isEmpty()) return err("Укажите VIN");
        List<JsonObject> l = profiles.values().stream().filter(p -> vin.trim().equalsIgnoreCase(str(p, "vin"))).collect(Collectors.toList());
        return l.isEmpty() ? refuse("not_found", "Автомобиль с VIN " + vin.trim() + " не найден", "car_profiles", new JsonArray()) : ok("car_profiles", arr(l));
    }

    private JsonObject vinInfo(Req r) {
        String vin = r.s("vin") == null ? "" : r.s("vin").trim();
        if (vin.length() < 8) return err("Укажите VIN (от 8 до 17 знаков)");
        List<JsonObject> all = list("vins");
        JsonObject rec = find(all, v -> str(v, "vin").equalsIgnoreCase(vin));
        if (rec == null) return refuse("not_found", "Не удалось определить автомобиль по VIN " + vin, "data", new JsonArray());
        List<JsonObject> vars = list(rec.getAsJsonArray("variants"));
        if (r.has("id")) vars = vars.stream().filter(v -> str(v, "id").equals(r.s("id"))).collect(Collectors.toList());
        if (vars.isEmpty()) return refuse("not_found", "Не удалось определить вариант автомобиля " + r.s("id"), "data", new JsonArray());
        if (vars.size() > 1) return refuse("not_found", "По VIN найдено несколько автомобилей, выберите свой", "data", arr(vars.stream()
                .map(v -> o("id", str(v, "id"), "title", str(carJson(byId("models", num(v, "car_id"))), "full_title") + " "
                        + str(byId("modifications", num(v, "car_modification")), "title") + ", " + num(v, "car_year"))).collect(Collectors.toList())));
        JsonObject v = vars.get(0), p = o("id", 0, "vin", vin.toUpperCase(Locale.ROOT), "confirm", 0,
                "car_vin_data_id", (all.indexOf(rec) + 1) * 100 + list(rec.getAsJsonArray("variants")).indexOf(v) + 1);
        applyCar(p, k -> str(v, k), true);
        return ok("profile", p, "data", new JsonArray());
    }

    private JsonObject saveProfile(Req r, JsonObject old) {
        boolean create = r.path.endsWith("create");
        if (!create && old == null) return err("Профиль автомобиля не найден");
        if (create && !r.has("car_year")) return err("Выберите год выпуска");
        String vin = r.s("vin");
        if (create && vin != null && !vin.trim().isEmpty()) {
            if (!vin.trim().matches("(?i)[a-z0-9+\\-/]{8,17}")) return err("Неверный VIN");
            if (findCar(vin).getAsJsonArray("car_profiles").size() > 0) return err("Профиль с VIN " + vin.trim() + " уже есть: найдите его по VIN");
        }
        JsonObject p = create ? o("id", ++seq, "confirm", 0) : old.deepCopy();
        String e = applyCar(p, r::s, create);
        if (e != null) return err(e);
        profiles.put(num(p, "id"), p);
        return ok("car_profile", p);
    }

    private JsonObject profilePhoto(Req r, JsonObject p) {
        if (p == null) return err("Профиль автомобиля не найден");
        byte[] b = r.file("photo");
        if (b == null || b.length == 0) return err("Фото не получено");
        p.add("images", images(saveFile(r, b)));
        return ok("car_profile", p);
    }

    private JsonObject deleteProfile(int id) {
        if (profiles.remove(id) == null) return err("Профиль автомобиля не найден");
        baskets.remove(String.valueOf(id));
        return ok("car_profiles", new JsonArray());
    }

    private JsonObject withProfile(Req r, Function<JsonObject, JsonObject> f) {
        JsonObject p = profiles.get(r.has("car_profile") ? toInt(r.s("car_profile")) : -1);
        return p == null ? err("Профиль автомобиля не найден") : f.apply(p);
    }

    private JsonObject sendSms(Req r) {
        return withProfile(r, p -> {
            if (digits(r.s("phone")).length() < 9) return err("Укажите номер телефона");
            // No SMS is sent. The four-digit code is only stored under the phone's digits, where
            // lastCode hands it to a test, whereas the real activation sends it to the phone by
            // SMS.
            String code = String.valueOf(ThreadLocalRandom.current().nextInt(1000, 10000));
            codes.put(digits(r.s("phone")), code);
            return ok("car_profile", p);
        });
    }

    private JsonObject confirmSms(Req r) {
        return withProfile(r, p -> {
            String code = codes.get(digits(r.s("phone")));
            if (code == null) return err("Сначала запросите код по СМС");
            if (!code.equals(r.s("code") == null ? "" : r.s("code").trim())) return err("Неверный код из СМС");
            codes.remove(digits(r.s("phone")));
            p.addProperty("phone", r.s("phone").replaceAll("\\s", ""));
            p.addProperty("confirm", 1);
            return ok("car_profile", p);
        });
    }

    private JsonObject banner(Req r) {
        JsonObject b = d.getAsJsonObject("banners").getAsJsonObject(r.s("section") == null ? "" : r.s("section"));
        if (b == null) return refuse("not_found", "Нет баннера для раздела " + r.s("section"));
        JsonObject v = b.deepCopy();
        v.addProperty("url", url(r, str(b, "url")));
        return ok("banner", v);
    }

    // ---- places

    private JsonObject cityView(JsonObject c) {
        JsonObject reg = byId("regions", num(c, "region"));
        JsonObject country = find(list("countries"), x -> str(x, "country_code").equals(str(reg, "country")));
        return o("id", num(c, "id"), "title", str(c, "title"), "region", o("id", num(reg, "id"), "title", str(reg, "title")), "country", country);
    }

    private JsonObject nearestCity(double lat, double lng, double maxKm) {
        JsonObject best = null;
        for (JsonObject c : list("cities"))
            if (km(lat, lng, dbl(c, "latitude"), dbl(c, "longitude")) <= maxKm
                    && (best == null || km(lat, lng, dbl(c, "latitude"), dbl(c, "longitude")) < km(lat, lng, dbl(best, "latitude"), dbl(best, "longitude"))))
                best = c;
        return best;
    }

    private JsonObject cityAt(double lat, double lng) {
        JsonObject c = nearestCity(lat, lng, 50);
        return c == null ? ok("exists", false) : ok("exists", true, "city", cityView(c), "location", loc(lat, lng, str(c, "title"), null));
    }

    static JsonObject loc(double lat, double lng, String city, String address) {
        return o("latitude", String.valueOf(lat), "longitude", String.valueOf(lng), "city", city, "address", address);
    }

    private JsonArray schedule(JsonObject s) {
        JsonArray h = s.getAsJsonArray("hours"), a = new JsonArray();
        for (int day = 0; day < 7; day++)
            a.add(o("day", day, "holiday", in(s.getAsJsonArray("holidays"), String.valueOf(day)) ? 1 : 0,
                    "start", h.get(0).getAsInt() * 3600, "end", h.get(1).getAsInt() * 3600));
        return a;
    }

    /** A shop, pickup point or courier service as the app's ShopAnswer reads it. */
    private JsonObject shopView(JsonObject s) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "title", "address", "description", "manager", "website", "logo", "call_phones", "sms_phones", "services", "discount_cards"})
            if (s.has(k)) v.add(k, s.get(k).deepCopy());
        for (String k : new String[]{"services", "discount_cards"}) if (!v.has(k)) v.add(k, new JsonArray());
        JsonObject city = byId("cities", num(s, "city"));
        v.add("location", loc(dbl(s, "latitude"), dbl(s, "longitude"), city == null ? null : str(city, "title"), str(s, "address")));
        v.add("schedule", schedule(s));
        v.add("delivery", o("status", num(s, "delivery")));
        v.add("messages", o("count", 0, "count_new", 0));
        return v;
    }

    private JsonObject shop(int id) {
        JsonObject s = byId("shops", id);
        return s != null ? s : byId("deliveries", id);
    }

    private boolean openAt(JsonObject s, String hhmm) {
        LocalDateTime now = LocalDateTime.now();
        int day = now.getDayOfWeek().getValue() - 1, hour = now.getHour();
        if (hhmm != null && hhmm.matches("\\d{1,2}:\\d{2}")) hour = Integer.parseInt(hhmm.split(":")[0]);
        JsonArray h = s.getAsJsonArray("hours");
        return !in(s.getAsJsonArray("holidays"), String.valueOf(day)) && h.get(0).getAsInt() <= hour && hour < h.get(1).getAsInt();
    }

    // ---- requests and the shops' answers

    private JsonObject withRequest(int id, Function<JsonObject, JsonObject> f) {
        JsonObject q = requests.get(id);
        return q == null ? err("Заявка №" + id + " не найдена") : f.apply(q);
    }

    private JsonObject createRequest(Req r) {
        String type = r.s("type");
        if (!TYPES.contains(type)) return err("Выберите тип заявки");
        return withProfile(r, p -> {
            double lat, lng, radius = r.d("radius", 0), route = 0;
            JsonObject city = null;
            if (type.equals("evacuator")) {
                if (!r.has("origin_latitude") || !r.has("destination_latitude")) return err("Укажите маршрут эвакуации");
                lat = r.d("origin_latitude", 0);
                lng = r.d("origin_longitude", 0);
                route = km(lat, lng, r.d("destination_latitude", 0), r.d("destination_longitude", 0));
            } else if (r.has("city")) {
                city = byId("cities", r.i("city", -1));
                if (city == null) return err("Город не найден");
                lat = dbl(city, "latitude");
                lng = dbl(city, "longitude");
            } else if (r.has("latitude") && r.has("longitude")) {
                lat = r.d("latitude", 0);
                lng = r.d("longitude", 0);
                if (radius <= 0) radius = 10;
            } else return err("Выберите город или место на карте");
            JsonObject near = city != null ? city : nearestCity(lat, lng, 100);
            JsonObject model = r.has("car_id") ? byId("models", r.i("car_id", -1)) : null;
            String text = r.s("message") == null ? "" : r.s("message").trim();
            JsonObject q = o("id", ++seq, "type", type, "text", text, "status", "open", "created_at", now(),
                    "car", model != null ? carJson(model) : p.get("car"), "car_year", r.has("car_year") ? r.s("car_year") : str(p, "car_year"),
                    "repair_type", r.s("repair_type"), "phone", str(p, "phone"), "can_send_receipt", 1, "promo", 0, "images", images(),
                    "location", loc(lat, lng, near == null ? null : str(near, "title"), null), "car_profile", num(p, "id"));
            for (String k : new String[]{"brand", "class", "diameter", "width", "height", "can_used", "only_used"})
                if (r.has(k)) q.addProperty(k, r.s(k));
            requests.put(num(q, "id"), q);
            StringBuilder words = new StringBuilder(text);
            for (String k : new String[]{"repair_type", "brand", "class", "car_size"}) if (r.has(k)) words.append(' ').append(r.s(k));
            if (r.i("diameter", 0) > 0) words.append(" r").append(r.i("diameter", 0));
            // Shops answer at once, inside this same create call, from their seeded offers. On the
            // real service, answers come later as shops reply, which is what the status text built
            // in info tells the user.
            answer(q, words.toString().toLowerCase(Locale.ROOT), city, lat, lng, radius, route, r.s("brand"));
            return ok("request", q);
        });
    }

    /** Every seeded shop of the request's type in its city (or radius, or service area for a tow truck) answers with its matching offers. */
    private void answer(JsonObject q, String words, JsonObject city, double lat, double lng, double radius, double route, String brand) {
        String type = str(q, "type");
        Set<String> stems = new LinkedHashSet<>();
        for (String w : words.split("[^\\p{L}\\p{N}]+")) if (w.length() >= 3) stems.add(w.substring(0, Math.min(5, w.length())));
        int n = 0;
        for (JsonObject s : list("shops")) {
            if (!in(s.getAsJsonArray("types"), type)) continue;
            double dist = km(lat, lng, dbl(s, "latitude"), dbl(s, "longitude"));
            if (type.equals("evacuator") ? dist > (s.has("radius") ? dbl(s, "radius") : 50)
                    : city != null ? num(s, "city") != num(city, "id") : dist > radius) continue;
            List<JsonObject> offers = list(s.getAsJsonObject("offers").getAsJsonArray(type));
            Function<JsonObject, Long> score = of -> stems.stream().filter(w -> str(of, "title").toLowerCase(Locale.ROOT).contains(w) || w.equals(str(of, "code"))).count();
            long best = offers.stream().mapToLong(score::apply).max().orElse(0);
            List<JsonObject> hit = offers.stream().filter(of -> best == 0 ? of == offers.get(0) : score.apply(of) == best).collect(Collectors.toList());
            double price = 0;
            JsonArray items = new JsonArray();
            for (JsonObject of : hit) {
                double pr = round2(dbl(of, "price") + dbl(of, "per_km") * route);
                price += pr;
                items.add(o("id", offers.indexOf(of) + 1, "code", str(of, "code"), "title", str(of, "title"), "currency", cur, "price", pr));
            }
            int hours = num(s.getAsJsonObject("time"), type);
            String text = hit.stream().map(x -> str(x, "title")).collect(Collectors.joining(", ")) + ": " + money(round2(price), cur)
                    + (hours > 0 ? ", срок " + hours + " ч." : "");
            JsonObject a = o("id", ++seq, "request_id", num(q, "id"), "shop_id", num(s, "id"), "state", "new", "price", round2(price), "currency", cur,
                    "brand", brand, "in_stock", 1, "time", hours, "message", text, "call", new JsonObject(), "items", items, "images", images());
            answers.add(a);
            messages.add(msg("chat:" + num(q, "id") + ":" + num(s, "id"), text, false, images()));
            n++;
        }
        q.add("answers_count", o("total", n, "shops", n));
        q.addProperty("answers", n);
    }

    static String money(double p, String c) {
        return (p == Math.rint(p) ? String.valueOf((long) p) : String.valueOf(p)) + " " + c;
    }

    private JsonObject answerOf(int requestId, int shopId) {
        return find(answers, a -> num(a, "request_id") == requestId && num(a, "shop_id") == shopId);
    }

    private JsonObject shopAnswer(JsonObject q, JsonObject a, int position) {
        JsonObject v = shopView(shop(num(a, "shop_id")));
        String chat = "chat:" + num(q, "id") + ":" + num(a, "shop_id");
        List<JsonObject> th = messages.stream().filter(x -> chat.equals(str(x, "chat"))).collect(Collectors.toList());
        v.add("messages", o("count", th.size(), "count_new", th.stream().filter(x -> num(x, "is_owner") == 0 && num(x, "new") == 1).count()));
        v.add("answers", arr(Collections.singletonList(a.deepCopy())));
        v.addProperty("position", position);
        return v;
    }

    private JsonObject requestsList(Req r) {
        return withProfile(r, p -> page(r, rev(new ArrayList<>(requests.values()), q -> num(q, "car_profile") == num(p, "id")
                && (!r.has("status") || (r.s("status").equals("open") == "open".equals(str(q, "status"))))
                && (!r.has("type") || r.s("type").equals(str(q, "type")))), "requests"));
    }

    private JsonObject requestPhoto(Req r, JsonObject q) {
        if (q == null) return err("Заявка не найдена");
        byte[] b = r.file("photo");
        if (b == null || b.length == 0) return err("Фото не получено");
        addImage(q.getAsJsonObject("images"), saveFile(r, b));
        return ok("request", q);
    }

    private JsonObject updateRequest(Req r, JsonObject q) {
        if (r.has("duration")) {
            if (find(list("durations"), x -> str(x, "key").equals(r.s("duration"))) == null) return err("Неизвестный срок");
            q.addProperty("duration", r.s("duration"));
        }
        if (r.has("message")) q.addProperty("text", r.s("message"));
        return ok("request", q);
    }

    private JsonObject info(JsonObject q, String time) {
        List<JsonObject> l = answers.stream().filter(a -> num(a, "request_id") == num(q, "id")).collect(Collectors.toList());
        long open = l.stream().filter(a -> openAt(shop(num(a, "shop_id")), time)).count();
        String m = l.isEmpty() ? "По заявке №" + num(q, "id") + " пока нет ответов. Мы сообщим, когда магазины ответят."
                : "По заявке №" + num(q, "id") + " ответов: " + l.size() + ", лучшая цена "
                + money(l.stream().mapToDouble(a -> dbl(a, "price")).min().orElse(0), cur) + ". Сейчас работают: " + open + " из " + l.size() + ".";
        return o("message", m, "time", time, "shop", String.valueOf(open));
    }

    private JsonObject answersList(Req r) {
        int id = r.has("request_id") ? r.i("request_id", -1) : r.has("request") ? r.i("request", -1) : r.i("id", -1);
        return withRequest(id, q -> {
            List<JsonObject> l = answers.stream().filter(a -> num(a, "request_id") == id).collect(Collectors.toList());
            if ("price".equals(r.s("sort"))) l.sort((a, b) -> Double.compare(dbl(a, "price"), dbl(b, "price")));
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject a : l) shops.add(shopAnswer(q, a, shops.size() + 1));
            l.forEach(a -> a.addProperty("state", "seen"));
            JsonObject booking = bookings.values().stream().filter(b -> num(b, "request_id") == id).reduce((a, b) -> b).orElse(null);
            return page(r, shops, "shops", "can_send_receipt", num(q, "can_send_receipt"), "booking", booking,
                    "can_book", booking != null && "booked".equals(str(booking, "status")) ? 0 : 1);
        });
    }

    private JsonObject answerById(int id) {
        return find(answers, a -> num(a, "id") == id);
    }

    private JsonObject orderAnswer(Req r) {
        JsonObject a = answerById(r.i("answer", -1));
        if (a == null) return err("Ответ магазина не найден");
        if (a.has("order")) return err("Заказ по этому ответу уже оформлен");
        JsonObject ord = o("id", ++seq, "number", answers.stream().filter(x -> x.has("order")).count() + 1);
        a.add("order", ord);
        requests.get(num(a, "request_id")).add("order", ord);
        return ok("order", ord);
    }

    private JsonObject msg(String chat, String text, boolean mine, JsonObject images) {
        return o("id", ++seq, "chat", chat, "message", text, "is_owner", mine ? 1 : 0, "shop", mine ? 0 : 1, "new", mine ? 0 : 1,
                "created_at", now(), "images", images);
    }

    /** A chat's messages as they are now; reading marks the other side's messages as read. */
    private List<JsonObject> thread(String chat, boolean read) {
        List<JsonObject> l = messages.stream().filter(x -> chat.equals(str(x, "chat"))).collect(Collectors.toList());
        List<JsonObject> copy = l.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
        if (read) l.stream().filter(x -> num(x, "is_owner") == 0).forEach(x -> x.addProperty("new", 0));
        return copy;
    }

    private JsonObject chat(Req r, boolean read) {
        if (answerOf(r.i("request_id", -1), r.i("shop_id", -1)) == null) return err("Чат не найден");
        return ok("messages", arr(thread("chat:" + r.i("request_id", -1) + ":" + r.i("shop_id", -1), read)));
    }

    private JsonObject addChat(Req r) {
        if (answerOf(r.i("request_id", -1), r.i("shop_id", -1)) == null) return err("Чат не найден");
        if (!r.has("message") && r.file("image") == null) return err("Введите сообщение");
        String chat = "chat:" + r.i("request_id", -1) + ":" + r.i("shop_id", -1);
        messages.add(msg(chat, r.s("message"), true, imagesOf(r, "image")));
        return ok("messages", arr(thread(chat, false)));
    }

    private JsonObject callMe(Req r) {
        if (!"addCallMe".equals(r.s("action"))) return err("Неизвестное действие");
        if (digits(r.s("phone")).length() < 7) return err("Укажите номер телефона");
        JsonObject a = answerOf(r.i("rId", -1), r.i("shopId", -1));
        if (a == null) return err("Ответ магазина не найден");
        a.add("call", o("phone", r.s("phone").trim(), "created_at", now()));
        return ok();
    }

    private JsonObject book(Req r) {
        JsonObject a = answerById(r.i("answer", -1));
        if (a == null) return err("Ответ магазина не найден");
        JsonObject q = requests.get(num(a, "request_id"));
        if (bookings.values().stream().anyMatch(b -> num(b, "request_id") == num(q, "id") && "booked".equals(str(b, "status"))))
            return err("По этой заявке уже есть запись");
        JsonArray items = new JsonArray();
        for (JsonElement e : r.a("items"))
            for (JsonObject it : list(a.getAsJsonArray("items")))
                if (e.getAsString().equals(str(it, "code")) || e.getAsString().equals(str(it, "title")) || e.getAsString().equals(str(it, "id"))) items.add(it);
        if (items.size() == 0) return err("Выберите услуги для записи");
        JsonObject b = o("id", ++seq, "request_id", num(q, "id"), "answer_id", num(a, "id"), "phone", r.has("phone") ? r.s("phone") : str(q, "phone"),
                "comment", r.s("comment"), "status", "booked", "type", str(q, "type"), "created_at", now(), "items", items);
        bookings.put(num(b, "id"), b);
        return ok("booking", b);
    }

    private JsonObject receipt(Req r) {
        if (r.d("amount", 0) <= 0) return err("Укажите сумму чека");
        JsonObject c = cards.get(r.s("card"));
        if (r.has("card") && c == null) return err("Карта не найдена");
        JsonObject q = requests.get(r.i("request_id", -1));
        if (r.has("request_id") && q == null) return err("Заявка не найдена");
        JsonObject photo = imagesOf(r, "photo");
        // points as the receipt dialog shows them: 5% with a photo of the receipt, 3% without
        double pct = c == null ? 0 : photo.getAsJsonArray("origin").size() > 0 ? 5 : 3;
        int id = ++seq;
        JsonObject rc = o("id", id, "status", "pending", "currency", r.has("currency") ? r.s("currency") : cur, "amount", r.d("amount", 0),
                "bonus_amount", round2(r.d("amount", 0) * pct / 100), "request", q, "card", r.s("card"), "number", String.valueOf(id), "type", "user",
                "created_at", now(), "shop_id", r.i("shop_id", 0), "images", photo);
        receipts.add(rc);
        if (q != null) {
            q.addProperty("can_send_receipt", 0);
            JsonObject a = answerOf(num(q, "id"), r.i("shop_id", -1));
            if (a != null && a.has("order") && (!r.has("order_id") || num(a.getAsJsonObject("order"), "id") == r.i("order_id", -1)))
                a.getAsJsonObject("order").add("receipt", rc.deepCopy());
        }
        return ok("receipt", rc);
    }

    // ---- catalogue and basket

    private boolean fits(JsonObject part, JsonObject profile) {
        JsonArray m = part.getAsJsonArray("models");
        return m == null || m.size() == 0 || in(m, str(profile.getAsJsonObject("car"), "id"));
    }

    private int stock(JsonObject part, JsonObject offer) {
        return num(offer, "stock") - taken.getOrDefault(num(part, "id") + ":" + num(offer, "shop"), 0);
    }

    private JsonObject categoryOf(int id, JsonArray level) {
        for (JsonObject c : list(level)) {
            if (num(c, "id") == id) return c;
            JsonObject f = c.has("children") ? categoryOf(id, c.getAsJsonArray("children")) : null;
            if (f != null) return f;
        }
        return null;
    }

    private JsonObject itemView(JsonObject part) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "title", "description", "brand", "article", "promo", "attributes"}) if (part.has(k)) v.add(k, part.get(k).deepCopy());
        if (!v.has("attributes")) v.add("attributes", new JsonArray());
        String[][] facets = {{"composition", "Состав"}, {"viscosity", "Вязкость"}, {"tare_volume", "Объём"}};
        for (String[] f : facets)
            if (part.has(f[0])) v.getAsJsonArray("attributes").add(o("name", f[1], "shortName", f[0], "unit", "", "value", str(part, f[0])));
        return v;
    }

    /** A part with its offers as the app's OrderItemPriceable reads it. */
    private JsonObject priceable(JsonObject part) {
        JsonObject v = itemView(part);
        JsonArray prices = new JsonArray();
        for (JsonObject of : list(part.getAsJsonArray("offers")))
            prices.add(o("price", dbl(of, "disc"), "quantity", Math.max(0, stock(part, of)), "currency", cur, "description", str(part, "description"),
                    "price_loan", o("price", dbl(of, "price"), "currency", cur), "shop", shopView(shop(num(of, "shop")))));
        v.add("prices", prices);
        return v;
    }

    private List<JsonObject> partsIn(JsonObject p, int category) {
        return list("parts").stream().filter(x -> num(x, "category") == category && fits(x, p)).collect(Collectors.toList());
    }

    private JsonObject partBrands(JsonObject p, int category) {
        if (categoryOf(category, d.getAsJsonArray("categories")) == null) return err("Категория не найдена");
        Map<String, List<JsonObject>> by = partsIn(p, category).stream().collect(Collectors.groupingBy(x -> str(x, "brand"), LinkedHashMap::new, Collectors.toList()));
        JsonArray out = new JsonArray();
        by.forEach((brand, l) -> {
            double min = l.stream().flatMap(x -> list(x.getAsJsonArray("offers")).stream()).mapToDouble(of -> dbl(of, "disc")).min().orElse(0);
            out.add(o("brand", brand, "currency", cur, "price", min, "label", "от " + money(min, cur), "promo", l.stream().anyMatch(x -> x.has("promo")) ? 1 : 0));
        });
        return ok("data", out);
    }

    private JsonObject partsOf(Req r, JsonObject p) {
        JsonObject c = categoryOf(r.i("category", -1), d.getAsJsonArray("categories"));
        if (c == null) return err("Категория не найдена");
        List<JsonObject> l = partsIn(p, num(c, "id")).stream().filter(x -> !r.has("brands[]") || str(x, "brand").equalsIgnoreCase(r.s("brands[]"))).collect(Collectors.toList());
        if (r.i("grouped", 0) != 1) return ok("data", arr(l.stream().map(this::priceable).collect(Collectors.toList())));
        Map<String, List<JsonObject>> by = l.stream().collect(Collectors.groupingBy(x -> x.has("group") ? str(x, "group") : "", LinkedHashMap::new, Collectors.toList()));
        JsonArray out = new JsonArray();
        by.forEach((g, ps) -> out.add(o("attribute", str(c, "group_attribute"), "group", g, "parts", arr(ps.stream().map(this::priceable).collect(Collectors.toList())))));
        return ok("data", out);
    }

    static String art(String a) {
        return a == null ? "" : a.replaceAll("[^\\p{L}\\p{N}]", "").toUpperCase(Locale.ROOT);
    }

    private JsonObject articles(String q) {
        if (art(q).length() < 3) return err("Введите артикул (не короче 3 знаков)");
        List<JsonElement> l = new ArrayList<>();
        for (String key : new String[]{"parts", "oils"})
            for (JsonObject x : list(key)) if (art(str(x, "article")).contains(art(q))) l.add(o("article", str(x, "article"), "brand", str(x, "brand")));
        return l.isEmpty() ? refuse("not_found", "По артикулу " + q + " ничего не найдено", "data", new JsonArray()) : ok("data", arr(l));
    }

    private JsonObject cross(Req r, String article, String brand) {
        List<JsonObject> all = new ArrayList<>(list("parts"));
        all.addAll(list("oils"));
        JsonObject x = find(all, p -> art(str(p, "article")).equals(art(article)) && (brand == null || str(p, "brand").equalsIgnoreCase(brand.trim())));
        if (x == null) return refuse("not_found", "По артикулу " + article + " ничего не найдено", "data", new JsonArray());
        List<JsonObject> l = new ArrayList<>(Collections.singletonList(x));
        for (JsonObject p : all) if (p != x && (in(x.getAsJsonArray("cross"), str(p, "article")) || in(p.getAsJsonArray("cross"), str(x, "article")))) l.add(p);
        return ok("data", arr(l.stream().map(this::priceable).collect(Collectors.toList())));
    }

    private JsonObject oils(Req r) {
        String[] facets = {"brand", "composition", "viscosity", "tare_volume"};
        List<JsonObject> all = list("oils");
        Predicate<JsonObject> q = x -> !r.has("q") || (str(x, "brand") + " " + str(x, "title") + " " + str(x, "article")).toLowerCase(Locale.ROOT).contains(r.s("q").toLowerCase(Locale.ROOT));
        JsonObject fc = new JsonObject();
        for (String f : facets) {
            Map<String, List<JsonObject>> by = all.stream().filter(q).filter(x -> Arrays.stream(facets).allMatch(g -> g.equals(f) || !r.has(g) || r.s(g).equals(str(x, g))))
                    .collect(Collectors.groupingBy(x -> str(x, f), LinkedHashMap::new, Collectors.toList()));
            JsonArray a = new JsonArray();
            by.forEach((val, l) -> a.add(o("title", val, "value", val, "count", l.size(), "promo", l.stream().anyMatch(x -> x.has("promo")) ? 1 : 0)));
            fc.add(f, a);
        }
        List<JsonObject> hit = all.stream().filter(q).filter(x -> Arrays.stream(facets).allMatch(g -> !r.has(g) || r.s(g).equals(str(x, g))))
                .map(this::priceable).collect(Collectors.toList());
        return page(r, hit, "data", "facets", fc);
    }

    private JsonObject basket(Req r, int profile, String message) {
        JsonArray items = new JsonArray();
        double total = 0, full = 0;
        for (JsonObject b : baskets.getOrDefault(String.valueOf(profile), new ArrayList<>())) {
            JsonObject part = byId(str(b, "kind"), num(b, "part")), of = find(list(part.getAsJsonArray("offers")), x -> num(x, "shop") == num(b, "shop"));
            int st = Math.max(0, stock(part, of)), qn = num(b, "quantity");
            JsonObject v = itemView(part);
            v.addProperty("id", num(b, "id"));
            JsonObject cat = "parts".equals(str(b, "kind")) ? categoryOf(num(part, "category"), d.getAsJsonArray("categories")) : null;
            v.add("category", cat == null ? null : o("id", num(cat, "id"), "title", str(cat, "title"), "group", num(cat, "group")));
            for (Object[] kv : new Object[][]{{"provider", shopView(shop(num(of, "shop")))}, {"currency", cur}, {"quantity", qn}, {"price", dbl(of, "disc")},
                    {"price_loan", o("price", dbl(of, "price"), "currency", cur)}, {"car_profile_id", profile}, {"in_stock", st > 0 ? 1 : 0}, {"quantity_stock", st}})
                v.add((String) kv[0], t(kv[1]));
            if (st > 0) {
                total += qn * dbl(of, "disc");
                full += qn * dbl(of, "price");
            }
            items.add(v);
        }
        JsonObject res = ok("data", items, "total", round2(total), "total_full", round2(full), "count", items.size());
        if (message != null) res.addProperty("message", message);
        return res;
    }

    private JsonObject toBasket(Req r, JsonObject p, String kind, boolean add) {
        String key = String.valueOf(num(p, "id"));
        List<JsonObject> bk = baskets.computeIfAbsent(key, k -> new ArrayList<>());
        int q = r.i("quantity", add ? 1 : -1), shopId = r.i("provider_id", -1);
        JsonObject item = null, part = null;
        for (String k : kind != null ? new String[]{kind} : new String[]{"parts", "oils"}) {
            JsonObject x = find(list(k), y -> art(str(y, "article")).equals(art(r.s("article"))) && (!r.has("brand") || str(y, "brand").equalsIgnoreCase(r.s("brand").trim())));
            if (x == null) continue;
            part = x;
            item = find(bk, b -> str(b, "kind").equals(k) && num(b, "part") == num(x, "id") && num(b, "shop") == shopId);
            if (item == null && add) item = o("id", ++seq, "kind", k, "part", num(x, "id"), "shop", shopId, "quantity", 0);
            break;
        }
        if (part == null) return err("Товар с артикулом " + r.s("article") + " не найден");
        if (item == null) return err("Этого товара нет в корзине");
        JsonObject it = item, pt = part, of = find(list(part.getAsJsonArray("offers")), x -> num(x, "shop") == shopId);
        if (of == null) return err("Этот магазин не продаёт товар " + r.s("article"));
        int want = add ? num(item, "quantity") + q : q;
        if (q < (add ? 1 : 0)) return err("Укажите количество");
        if (want == 0) bk.removeIf(b -> num(b, "id") == num(it, "id"));
        else if (want > stock(pt, of)) return basket(r, num(p, "id"), "На складе только " + Math.max(0, stock(pt, of)) + " шт.");
        else {
            item.addProperty("quantity", want);
            if (!bk.contains(item)) bk.add(item);
        }
        return basket(r, num(p, "id"), null);
    }

    // ---- checkout, placed orders, returns

    private JsonObject placeOrder(Req r, JsonObject p) {
        JsonArray items = basket(r, num(p, "id"), null).getAsJsonArray("data"), bought = new JsonArray();
        for (JsonElement e : items) if (num(e.getAsJsonObject(), "in_stock") == 1) bought.add(e);
        if (bought.size() == 0) return err("Корзина пуста");
        for (String k : new String[]{"surname", "name"})
            if (!r.has(k) || r.s(k).trim().equals("---")) return err("Укажите получателя заказа");
        JsonObject delivery = byId("deliveries", r.i("delivery_id", -1));
        if (delivery == null) return err("Выберите способ доставки");
        JsonObject pay = byId("payments", r.i("payment_method", -1));
        if (pay == null) return err("Выберите способ оплаты");
        int id = ++seq;
        for (JsonElement e : bought) {
            JsonObject it = e.getAsJsonObject();
            List<JsonObject> bk = baskets.get(String.valueOf(num(p, "id")));
            JsonObject src = find(bk, b -> num(b, "id") == num(it, "id"));
            taken.merge(num(src, "part") + ":" + num(src, "shop"), num(it, "quantity"), Integer::sum);
            it.addProperty("id", ++seq);
            if (num(pay, "credit") == 1) it.addProperty("price", dbl(it.getAsJsonObject("price_loan"), "price"));
        }
        baskets.remove(String.valueOf(num(p, "id")));
        JsonObject ord = o("id", id, "number", placed.stream().filter(x -> num(x, "car_profile_id") == num(p, "id")).count() + 1, "car_profile_id", num(p, "id"),
                "date", r.has("date") ? r.s("date") + (r.s("date").trim().length() == 10 ? " 00:00:00" : "") : now(), "delivery", shopView(delivery), "provider", bought.get(0).getAsJsonObject().get("provider"),
                "delivery_price", r.d("delivery_price", 0), "payment_method", pay, "surname", r.s("surname"), "name", r.s("name"), "patronymic", r.s("patronymic"),
                "status", "new", "client_comment", r.s("client_comment"), "phone", str(p, "phone"), "gcmid", r.s("gcmid"), "is_delivery", r.i("is_delivery", 0),
                "payment_invoice", num(pay, "online") == 1 ? r.base + "invoice/" + id : null, "items", bought, "created_at", now());
        placed.add(ord);
        return ok("order", ord);
    }

    private Object invoice(Req r, int id, boolean pay) {
        JsonObject ord = find(placed, x -> num(x, "id") == id);
        if (ord == null) return Out.json(404, err("Счёт не найден"));
        if (pay) {
            // No payment is taken. Opening the pay link marks the order paid and redirects to a
            // fixed address, which the invoice page then shows as paid.
            ord.addProperty("payment_invoice", "https://paid");
            Out o = new Out(302, "text/plain", new byte[0]);
            o.location = "https://paid";
            return o;
        }
        double sum = dbl(ord, "delivery_price");
        for (JsonObject it : list(ord.getAsJsonArray("items"))) sum += num(it, "quantity") * dbl(it, "price");
        String html = "<html><body><h3>Счёт по заказу №" + num(ord, "number") + "</h3><p>К оплате: " + money(round2(sum), cur) + "</p>"
                + ("https://paid".equals(str(ord, "payment_invoice")) ? "<p>Оплачено</p>" : "<a id=\"pay\" href=\"/invoice/" + id + "/pay\">Оплатить</a>") + "</body></html>";
        return new Out(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject refund(Req r) {
        if (!r.has("reason")) return err("Укажите причину возврата");
        JsonArray ids = r.a("items");
        if (ids.size() == 0) return err("Выберите товар(-ы) для возврата");
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonElement e : ids) {
            JsonObject[] hit = null;
            for (JsonObject ord : placed)
                for (JsonObject it : list(ord.getAsJsonArray("items"))) if (num(it, "id") == e.getAsInt()) hit = new JsonObject[]{ord, it};
            if (hit == null) return err("Товар " + e.getAsString() + " не найден в заказах");
            if (find(refunds, b -> num(b.getAsJsonObject("order_item"), "id") == e.getAsInt() && !"rejected".equals(str(b, "status"))) != null)
                return err("Возврат товара «" + str(hit[1], "description") + "» уже оформлен");
            found.add(hit);
        }
        for (JsonObject[] h : found)
            refunds.add(o("id", ++seq, "order_item", h[1], "order", o("id", num(h[0], "id"), "car_profile_id", num(h[0], "car_profile_id"),
                    "number", str(h[0], "number"), "status", str(h[0], "status")), "status", "new", "reason", r.s("reason"), "date", r.s("date"),
                    "car_profile", num(h[0], "car_profile_id")));
        return ok();
    }

    private JsonObject deliveryCity(JsonObject c) {
        return o("id", num(c, "id"), "title", str(c, "title"), "location", loc(dbl(c, "latitude"), dbl(c, "longitude"), str(c, "title"), null));
    }

    private JsonObject deliveryInfo(int id) {
        JsonObject c = byId("delivery_cities", id);
        if (c == null) return refuse("not_found", "Нет сведений о доставке в этот город");
        JsonObject info = c.getAsJsonObject("info").deepCopy();
        info.addProperty("id", id);
        info.add("city", deliveryCity(c));
        return ok("page_delivery", info);
    }

    private JsonObject pickups(Req r) {
        double lat = r.d("latitude", 0), lng = r.d("longitude", 0), rad = r.d("radius", 5);
        List<JsonObject> l = list("deliveries").stream().filter(x -> "pickup".equals(str(x, "kind")) && km(lat, lng, dbl(x, "latitude"), dbl(x, "longitude")) <= rad)
                .sorted((a, b) -> Double.compare(km(lat, lng, dbl(a, "latitude"), dbl(a, "longitude")), km(lat, lng, dbl(b, "latitude"), dbl(b, "longitude"))))
                .map(x -> {
                    JsonObject v = shopView(x);
                    double k = km(lat, lng, dbl(x, "latitude"), dbl(x, "longitude"));
                    v.addProperty("length", Math.round(k * 1000));
                    v.addProperty("text_km", String.format(Locale.ROOT, "%.1f км", k));
                    return v;
                }).collect(Collectors.toList());
        return page(r, l, "shops");
    }

    // ---- bonuses

    /** Where this server is reached, for the bonuses' picture addresses. */
    private String base = "";

    private JsonObject pictures(JsonObject b, int max) {
        JsonObject im = images();
        if (b.has("images")) for (JsonElement e : b.getAsJsonArray("images"))
            if (im.getAsJsonArray("origin").size() < max) addImage(im, base + e.getAsString());
        return im;
    }

    private List<JsonObject> bonuses(String city, String category) {
        return list("bonuses").stream().filter(b -> (city == null || city.isEmpty() || in(b.getAsJsonArray("cities"), city))
                && (category == null || category.isEmpty() || category.equals(str(b, "category")))).collect(Collectors.toList());
    }

    private JsonObject cardView(JsonObject c) {
        return o("id", str(c, "id"), "balance", dbl(c, "balance"), "percent", str(c, "percent"));
    }

    private long left(JsonObject b) {
        return num(b, "quantity") - bonusOrders.stream().filter(x -> num(x, "bonus_id") == num(b, "id") && !"rejected".equals(str(x, "status"))).count();
    }

    private JsonObject activeOrder(JsonObject b, JsonObject card) {
        return card == null ? null : find(bonusOrders, x -> num(x, "bonus_id") == num(b, "id") && str(card, "id").equals(str(x.getAsJsonObject("card"), "id"))
                && ("purchased".equals(str(x, "status")) || "approved".equals(str(x, "status"))));
    }

    /** A bonus as the app reads it; whether it can be bought is decided here from the card's points. */
    private JsonObject bonusView(JsonObject b, JsonObject card, boolean withOrder) {
        JsonObject cat = find(list("bonus_categories"), c -> str(c, "key").equals(str(b, "category")));
        JsonObject v = o("id", num(b, "id"), "title", str(b, "title"), "description", str(b, "description"), "quantity", String.valueOf(left(b)),
                "phones", b.get("phones"), "address", b.get("address"), "category", cat, "schedule", schedule(b), "price", dbl(b, "price"),
                "can_buy", left(b) > 0 && (card == null || dbl(card, "balance") >= dbl(b, "price")) ? 1 : 0, "next_buy", 0, "images", pictures(b, 99), "logo", pictures(b, 1));
        JsonObject ord = withOrder ? activeOrder(b, card) : null;
        if (ord != null) v.add("order", orderView(ord));
        return v;
    }

    private JsonObject orderView(JsonObject ord) {
        JsonObject v = ord.deepCopy(), c = cards.get(str(ord.getAsJsonObject("card"), "id"));
        if (c != null) v.add("card", cardView(c));
        v.add("bonus", bonusView(byId("bonuses", num(ord, "bonus_id")), null, false));
        return v;
    }

    private JsonObject card(Req r) {
        JsonObject c = r.has("card") ? cards.get(r.s("card").trim()) : find(new ArrayList<>(cards.values()), x -> str(x, "car_profile") != null && str(x, "car_profile").equals(r.s("car_profile")));
        if (c == null) return refuse("not_found", r.has("card") ? "Карта " + r.s("card") + " не найдена" : "Введите номер карты");
        if (r.has("car_profile") && profiles.containsKey(toInt(r.s("car_profile")))) c.addProperty("car_profile", toInt(r.s("car_profile")));
        return ok("card", cardView(c));
    }

    private JsonObject buyBonus(Req r) {
        if (!r.has("card")) return refuse("error", "Введите номер карты");
        JsonObject c = cards.get(r.s("card").trim()), b = byId("bonuses", r.i("bonus_id", -1));
        if (c == null) return refuse("error", "Карта " + r.s("card") + " не найдена");
        if (b == null) return err("Бонус не найден");
        if (activeOrder(b, c) != null) return refuse("error", "Этот бонус уже куплен");
        if (left(b) <= 0) return refuse("error", "Бонусы закончились");
        if (dbl(c, "balance") < dbl(b, "price"))
            return refuse("error", "Недостаточно баллов: на карте " + dbl(c, "balance") + ", нужно " + dbl(b, "price"));
        c.addProperty("balance", round2(dbl(c, "balance") - dbl(b, "price")));
        JsonObject ord = o("id", ++seq, "bonus_id", num(b, "id"), "amount", String.valueOf(dbl(b, "price")), "status", "purchased", "created_at", now(), "card", cardView(c));
        bonusOrders.add(ord);
        return ok("bonus", bonusView(b, c, true), "order", orderView(ord));
    }

    private JsonObject bonusOrder(Req r, boolean approve) {
        String refusal = bonusOrderRefusal;
        bonusOrderRefusal = null;
        if (refusal != null) return refuse("error", refusal);
        JsonObject ord = find(bonusOrders, x -> str(x, "id").equals(r.s("order")));
        if (ord == null) return err("Заказ бонуса не найден");
        if (!"purchased".equals(str(ord, "status")) && !"approved".equals(str(ord, "status"))) return err("Заказ бонуса уже закрыт");
        JsonObject c = cards.get(str(ord.getAsJsonObject("card"), "id")), b = byId("bonuses", num(ord, "bonus_id"));
        if (approve) ord.addProperty("status", "successful");
        else {
            if (!r.has("reason")) return err("Укажите причину отказа");
            ord.addProperty("status", "rejected");
            ord.addProperty("reason", r.s("reason"));
            c.addProperty("balance", round2(dbl(c, "balance") + dbl(b, "price")));
        }
        return ok("bonus", bonusView(b, c, true), "order", orderView(ord));
    }

    // ---- support

    /** A car's support thread; the app offers the chat before any car exists, so a user with no car has one keyed by the car_profile sent. */
    private String supportChat(String carProfile) {
        JsonObject p = profiles.get(toInt(carProfile));
        return p == null ? "support:no-car:" + (carProfile == null ? "" : carProfile) : "support:" + num(p, "id");
    }

    private JsonObject addSupport(Req r) {
        if (!r.has("message") && r.file("image") == null) return err("Введите сообщение");
        String chat = supportChat(r.s("car_profile"));
        messages.add(msg(chat, r.s("message"), true, imagesOf(r, "image")));
        return ok("messages", arr(thread(chat, false)));
    }

    /** Newest first. */
    static List<JsonObject> rev(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = l.stream().filter(p).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }
}
