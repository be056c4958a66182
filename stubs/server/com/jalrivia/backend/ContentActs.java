/* Stand-in for the app's backend, which can't be had: home, content and geo acts (PROTOCOL.md sections 3 and 4). */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Reads the collections seeded from data.json: ads, articles, cars, brands, finance, provinces. */
final class ContentActs implements Acts {

    private static final String[] AD_FIELDS = {"id", "fid", "linktype", "name", "link", "type", "content"};

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/homepage", this::homepage);
        t.put("user/ymcpage", this::ymcpage);
        t.put("user/ymcpagercd", this::ymcpagercd);
        t.put("user/readinglist", c -> articleList(c, "reading"));
        t.put("user/toplinelist", c -> articleList(c, "topline"));
        t.put("user/toplinedetail", this::articleDetail);
        t.put("user/readingdetail", this::articleDetail);
        t.put("user/searchlist", this::searchlist);
        t.put("user/abroadpic", c -> c.put("advertising", ads(c, "abroadpic")));
        t.put("user/modifypic", c -> c.put("advertising", ads(c, "modifypic")));
        t.put("user/shopstreetad", c -> c.put("advertising", ads(c, "shopstreetad")));
        t.put("user/seelimit", this::seelimit);
        t.put("user/jinronglist", this::jinronglist);
        t.put("user/cityprovince", this::cityprovince);
        t.put("user/citylist", this::citylist);
    }

    // ---- shared with other areas ----

    /** A car is listed when it is on sale (data-file cars, and published cars once approved). */
    static boolean onSale(JsonObject car) {
        String status = Ctx.s(car, "status");
        return status.isEmpty() || "上架".equals(status);
    }

    /** The cars on sale, newest first. */
    static List<JsonObject> carsOnSale(Store store) {
        List<JsonObject> cars = store.find("cars", ContentActs::onSale);
        cars.sort(Comparator.comparing((JsonObject o) -> Ctx.s(o, "time")).reversed());
        return cars;
    }

    /** A list row of a car: its fields, with fid = its first picture, and city/sourceplace filled. */
    static JsonObject carRow(JsonObject car) {
        JsonObject row = car.deepCopy();
        JsonArray pics = pictures(car);
        row.addProperty("fid", pics.size() > 0 ? Ctx.text(pics.get(0)) : "");
        if (!row.has("city")) {
            row.addProperty("city", Ctx.s(car, "sourceplace"));
        }
        if (!row.has("sourceplace")) {
            row.addProperty("sourceplace", Ctx.s(car, "city"));
        }
        return row;
    }

    /** A car's pictures (the "picture" array, or JSON text of one). */
    static JsonArray pictures(JsonObject car) {
        JsonElement p = car.get("picture");
        if (p != null && p.isJsonArray()) {
            return p.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        String s = Ctx.text(p).trim();
        if (s.startsWith("[")) {
            try {
                return com.google.gson.JsonParser.parseString(s).getAsJsonArray();
            } catch (RuntimeException ignored) {
                // not an array
            }
        } else if (!s.isEmpty()) {
            a.add(s);
        }
        return a;
    }

    // ---- home ----

    private static List<JsonObject> ads(Ctx c, String place) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : c.store.find("ads", a -> place.equals(Ctx.s(a, "place")))) {
            out.add(Ctx.pick(ad, AD_FIELDS));
        }
        return out;
    }

    private static List<JsonObject> rows(List<JsonObject> cars, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : cars) {
            out.add(Ctx.pick(carRow(car), keys));
        }
        return out;
    }

    private static List<JsonObject> flagged(Store store, String flag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : carsOnSale(store)) {
            if ("true".equals(Ctx.s(car, flag))) {
                out.add(car);
            }
        }
        return out;
    }

    private void homepage(Ctx c) {
        c.put("advertising", ads(c, "homepage"));
        c.put("banner", ads(c, "homebanner"));
        List<JsonObject> topline = new ArrayList<>();
        for (JsonObject a : articles(c.store, "topline")) {
            topline.add(Ctx.pick(a, "id", "title"));
        }
        c.put("topline", topline);
        c.put("recommend", rows(flagged(c.store, "recommend"), "id", "name", "price", "fid"));
        c.put("seckill", rows(flagged(c.store, "seckill"),
                "id", "name", "price", "fid", "deadline", "carsource", "seckillvalue"));
    }

    private void ymcpage(Ctx c) {
        c.put("banner", ads(c, "ymcpage"));
        c.put("seckill", rows(flagged(c.store, "seckill"),
                "id", "name", "price", "fid", "deadline", "carsource", "seckillvalue"));
        List<JsonObject> cartype = new ArrayList<>();
        for (JsonObject brand : brands(c.store)) {
            for (JsonElement m : brand.getAsJsonArray("subtype")) {
                JsonObject model = m.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("carbrand", Ctx.s(brand, "type"));
                o.addProperty("type", Ctx.s(model, "type"));
                o.addProperty("picture", Ctx.s(model, "picture"));
                cartype.add(o);
            }
        }
        c.put("cartype", cartype);
    }

    private void ymcpagercd(Ctx c) {
        c.put("info", rows(c.page(flagged(c.store, "recommend")),
                "id", "fid", "name", "price", "carsource", "deadline"));
    }

    private static List<JsonObject> brands(Store store) {
        List<JsonObject> brands = store.list("brands");
        brands.sort(Comparator.comparing((JsonObject b) -> Ctx.s(b, "letter"))
                .thenComparing(b -> Ctx.s(b, "order")));
        return brands;
    }

    // ---- articles ----

    private static List<JsonObject> articles(Store store, String kind) {
        List<JsonObject> list = store.find("articles", a -> kind.equals(Ctx.s(a, "kind")));
        list.sort(Comparator.comparing((JsonObject a) -> Ctx.s(a, "time")).reversed());
        return list;
    }

    private void articleList(Ctx c, String kind) {
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject a : c.page(articles(c.store, kind))) {
            JsonObject o = Ctx.pick(a, "id", "title", "time", "picture", "pictures");
            if (!o.has("pictures")) {
                o.add("pictures", new JsonArray());
            }
            info.add(o);
        }
        c.put("info", info);
    }

    private void articleDetail(Ctx c) {
        JsonObject a = c.store.get("articles", c.str("id"));
        if (a == null) {
            c.fail("文章不存在");
            return;
        }
        c.put("info", Ctx.pick(a, "id", "title", "time", "content", "picture", "pictures"));
    }

    // ---- search, limits, finance ----

    private void searchlist(Ctx c) {
        String q = c.str("content").trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject car : carsOnSale(c.store)) {
            String text = (Ctx.s(car, "name") + " " + Ctx.s(car, "carbrand") + " " + Ctx.s(car, "cartype")
                    + " " + Ctx.s(car, "carconfig") + " " + Ctx.s(car, "carsource")).toLowerCase();
            if (q.isEmpty() || text.contains(q)) {
                hits.add(car);
            }
        }
        c.put("info", rows(c.page(hits),
                "id", "fid", "name", "price", "deadline", "carsource", "sourceplace", "date"));
    }

    private void seelimit(Ctx c) {
        JsonElement limits = c.store.data("seelimit");
        if (limits != null && limits.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : limits.getAsJsonObject().entrySet()) {
                c.put(e.getKey(), e.getValue());
            }
        }
    }

    private void jinronglist(Ctx c) {
        String subtype = c.str("subtype");
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject f : c.page(c.store.find("finance", o -> subtype.equals(Ctx.s(o, "subtype"))))) {
            info.add(Ctx.pick(f, "id", "subtype", "title", "link", "picture"));
        }
        c.put("info", info);
    }

    // ---- geo ----

    private void cityprovince(Ctx c) {
        TreeMap<String, JsonArray> byLetter = new TreeMap<>();
        List<JsonObject> provinces = c.store.list("provinces");
        provinces.sort(Comparator.comparing((JsonObject p) -> Ctx.s(p, "order")));
        for (JsonObject p : provinces) {
            JsonObject o = new JsonObject();
            o.addProperty("province", Ctx.s(p, "province"));
            o.addProperty("order", Ctx.s(p, "order"));
            JsonArray cities = new JsonArray();
            for (JsonElement city : p.getAsJsonArray("cities")) {
                cities.add(Ctx.s(city.getAsJsonObject(), "name"));
            }
            o.add("city", cities);
            byLetter.computeIfAbsent(Ctx.s(p, "letter"), k -> new JsonArray()).add(o);
        }
        c.put("provincecity", grouped(byLetter));
    }

    private void citylist(Ctx c) {
        String q = c.str("content").trim();
        TreeMap<String, JsonArray> byLetter = new TreeMap<>();
        for (JsonObject p : c.store.list("provinces")) {
            for (JsonElement e : p.getAsJsonArray("cities")) {
                JsonObject city = e.getAsJsonObject();
                String name = Ctx.s(city, "name");
                if (q.isEmpty() || name.contains(q) || Ctx.s(city, "letter").equalsIgnoreCase(q)) {
                    byLetter.computeIfAbsent(Ctx.s(city, "letter"), k -> new JsonArray()).add(name);
                }
            }
        }
        c.put("citylist", grouped(byLetter));
        JsonElement hot = c.store.data("hotcity");
        c.put("hotcity", hot != null && hot.isJsonArray() ? hot : new JsonArray());
    }

    /** [{"A": [...]}, {"B": [...]}] */
    private static JsonArray grouped(TreeMap<String, JsonArray> byLetter) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            JsonObject o = new JsonObject();
            o.add(e.getKey(), e.getValue());
            out.add(o);
        }
        return out;
    }
}
