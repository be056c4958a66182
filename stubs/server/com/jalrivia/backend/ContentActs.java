/* Stand-in for the app's backend, which can't be had: home, content and geo acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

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
        t.put("user/shopdetail", this::shopdetail);
        t.put("user/shopstreet", this::shopstreet);
    }

    /** The keys under which the data file names pictures (bare fids, or arrays of them). */
    private static final Set<String> FID_KEYS = Set.of("fid", "picture", "pictures", "shoppic", "headfid", "logo");

    /** The data file names pictures by fid only: each gets a small solid-colour PNG. */
    @Override
    public void init(Store store) {
        Set<String> fids = new LinkedHashSet<>();
        fids(Store.load(), "", fids);
        for (String fid : fids) {
            if (!fid.isEmpty() && store.file(fid) == null) {
                store.putFile(fid, fid + ".png", "image/png", png(fid.hashCode()));
            }
        }
    }

    /** Adds the fids found in a value of the data file under key (arrays keep their key). */
    private static void fids(JsonElement v, String key, Set<String> out) {
        if (v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                fids(e, key, out);
            }
        } else if (v.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                fids(e.getValue(), e.getKey(), out);
            }
        } else if (v.isJsonPrimitive() && FID_KEYS.contains(key)) {
            out.add(v.getAsString());
        }
    }

    /** A 16x12 PNG of one muted colour taken from seed. */
    static byte[] png(int seed) {
        int w = 16;
        int h = 12;
        byte[] rgb = {(byte) (96 + (seed & 0x7f)), (byte) (96 + (seed >> 8 & 0x7f)), (byte) (96 + (seed >> 16 & 0x7f))};
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", header.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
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
        row.addProperty("fid", Ctx.first(pictures(car)));
        if (!row.has("city")) {
            row.addProperty("city", Ctx.s(car, "sourceplace"));
        }
        if (!row.has("sourceplace")) {
            row.addProperty("sourceplace", Ctx.s(car, "city"));
        }
        return row;
    }

    /** A car's name: its name, else brand, model and configuration. */
    static String carName(JsonObject car) {
        String name = Ctx.s(car, "name");
        if (!name.isEmpty()) {
            return name;
        }
        return (Ctx.s(car, "carbrand") + " " + Ctx.s(car, "cartype") + " " + Ctx.s(car, "carconfig")).trim();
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

    /** A shop (showroom) by its id, or by the shopid it carries; null if none. */
    static JsonObject shop(Store store, String id) {
        JsonObject shop = store.get("shops", id);
        if (shop == null && id != null && !id.isEmpty()) {
            List<JsonObject> found = store.find("shops", s -> id.equals(Ctx.s(s, "shopid")));
            shop = found.isEmpty() ? null : found.get(0);
        }
        return shop;
    }

    /** The car's shop: its shopid, else the shop its owner runs; null if neither. */
    static JsonObject shopOf(Store store, JsonObject car) {
        JsonObject shop = store.get("shops", Ctx.s(car, "shopid"));
        if (shop == null && !Ctx.s(car, "account_id").isEmpty()) {
            List<JsonObject> own = store.find("shops", s -> Ctx.s(car, "account_id").equals(Ctx.s(s, "account_id")));
            shop = own.isEmpty() ? null : own.get(0);
        }
        return shop;
    }

    /** A shop's id as the screens send it back. */
    static String shopId(JsonObject shop) {
        String id = Ctx.s(shop, "shopid");
        return id.isEmpty() ? Ctx.s(shop, "id") : id;
    }

    /** A shop's photos (the "shoppic" array, or one fid). */
    static JsonArray shopPictures(JsonObject shop) {
        JsonObject o = new JsonObject();
        o.add("picture", shop.has("shoppic") ? shop.get("shoppic") : new JsonArray());
        return pictures(o);
    }

    /** The cars on sale in a shop: those naming it, and those of its owner's account that name no shop. */
    static List<JsonObject> shopCars(Store store, JsonObject shop) {
        String id = Ctx.s(shop, "id");
        String sid = shopId(shop);
        String owner = Ctx.s(shop, "account_id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : carsOnSale(store)) {
            String carShop = Ctx.s(car, "shopid");
            if (carShop.isEmpty() ? !owner.isEmpty() && owner.equals(Ctx.s(car, "account_id"))
                    : carShop.equals(id) || carShop.equals(sid)) {
                out.add(car);
            }
        }
        return out;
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

    /** The catalogue's brands, by letter and order. */
    static List<JsonObject> brands(Store store) {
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

    // ---- showrooms ----

    private void shopdetail(Ctx c) {
        JsonObject shop = shop(c.store, c.str("id"));
        if (shop == null) {
            c.put("shoppic", new JsonArray());
            c.fail("展厅不存在");
            return;
        }
        c.put("shoppic", shopPictures(shop));
        for (String key : new String[]{"shopname", "shopaddress", "latitude", "longitude", "servicephone", "serviceid"}) {
            c.put(key, Ctx.s(shop, key));
        }
        c.put("carinfo", rows(c.page(shopCars(c.store, shop)),
                "carsource", "city", "date", "deadline", "fid", "id", "name", "price", "sale"));
    }

    private void shopstreet(Ctx c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : c.page(c.store.list("shops"))) {
            JsonObject o = new JsonObject();
            o.addProperty("shopid", shopId(shop));
            o.addProperty("shoppic", Ctx.first(shopPictures(shop)));
            o.add("carinfo", Ctx.arrayOf(rows(shopCars(c.store, shop), "fid", "id", "price", "name")));
            out.add(o);
        }
        c.put("shop", out);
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
    static JsonArray grouped(TreeMap<String, JsonArray> byLetter) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            JsonObject o = new JsonObject();
            o.add(e.getKey(), e.getValue());
            out.add(o);
        }
        return out;
    }
}
