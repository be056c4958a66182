/* Stand-in for the app's backend, which can't be had: car catalogue acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Brands and models (data file "brands"), the cars on sale ("cars": the data file's and the published
 * ones), a car's detail, favourites ("favourites") and reports of false listings ("reports").
 */
final class CatalogueActs implements Acts {

    /** The list filters' "no filter" value. */
    private static final String ALL = "所有";
    private static final String[] DETAIL_FIELDS = {"carbrand", "cartype", "carconfig", "light", "carsource", "deadline",
            "price", "supplyprice", "procedure", "color", "freeze", "sourceinfo", "sourceplace", "comment", "ycgpresent"};

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/findbrandlist", this::findbrandlist);
        t.put("user/cartype", this::cartype);
        t.put("user/carconfig", this::carconfig);
        t.put("user/findclickcarlist", this::findclickcarlist);
        t.put("user/filtercarlist", this::filtercarlist);
        t.put("user/newcardetail", this::newcardetail);
        t.put("user/carcollection", Act.error(this::carcollection));
        t.put("user/mycollectlist", this::mycollectlist);
        t.put("user/carreport", Act.error(this::carreport));
    }

    // ---- brands and models ----

    /** [{"B": [{order, type, subtype: [...]}]}, ...]; a model is an object or, with names, its name. */
    private static JsonArray byLetter(Store store, String query, boolean names) {
        TreeMap<String, JsonArray> letters = new TreeMap<>();
        for (JsonObject brand : ContentActs.brands(store)) {
            boolean brandHit = query.isEmpty() || Ctx.s(brand, "type").contains(query);
            JsonArray subtype = new JsonArray();
            for (JsonElement e : Ctx.arr(brand, "subtype")) {
                JsonObject model = e.getAsJsonObject();
                if (brandHit || Ctx.s(model, "type").contains(query)) {
                    subtype.add(names ? Ctx.json(Ctx.s(model, "type")) : Ctx.pick(model, "type", "picture"));
                }
            }
            if (subtype.size() == 0 && !brandHit) {
                continue;
            }
            JsonObject o = Ctx.pick(brand, "order", "type", "picture");
            o.add("subtype", subtype);
            letters.computeIfAbsent(Ctx.s(brand, "letter"), k -> new JsonArray()).add(o);
        }
        return ContentActs.grouped(letters);
    }

    private void findbrandlist(Ctx c) {
        c.put("cartype", byLetter(c.store, "", false));
    }

    private void cartype(Ctx c) {
        c.put("cartype", byLetter(c.store, c.str("content").trim(), true));
    }

    /** The configurations the catalogue gives a model. */
    private static List<String> configs(Store store, String carbrand, String cartype) {
        List<String> out = new ArrayList<>();
        for (JsonObject brand : ContentActs.brands(store)) {
            if (!carbrand.equals(Ctx.s(brand, "type"))) {
                continue;
            }
            for (JsonElement e : Ctx.arr(brand, "subtype")) {
                JsonObject model = e.getAsJsonObject();
                if (cartype.equals(Ctx.s(model, "type")) && model.has("config")) {
                    for (JsonElement config : model.getAsJsonArray("config")) {
                        out.add(Ctx.text(config));
                    }
                }
            }
        }
        return out;
    }

    private void carconfig(Ctx c) {
        c.put("carconfig", configs(c.store, c.str("carbrand"), c.str("cartype")));
    }

    // ---- the lists ----

    /** A city as the list compares it: "天津市" is "天津". */
    static String cityName(String city) {
        String s = city.trim();
        return s.endsWith("市") && s.length() > 1 ? s.substring(0, s.length() - 1) : s;
    }

    /** A request filter: missing, empty or "所有" passes everything. */
    static boolean passes(Ctx c, String key, String value) {
        String want = c.str(key);
        return want.isEmpty() || ALL.equals(want) || want.equals(value);
    }

    static BigDecimal price(JsonObject car) {
        try {
            return new BigDecimal(Ctx.s(car, "price").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The cars on sale of the request's model, city, source, status and (filtercarlist) configuration. */
    private static List<JsonObject> matching(Ctx c) {
        String city = cityName(c.str("city"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : ContentActs.carsOnSale(c.store)) {
            JsonObject row = ContentActs.carRow(car);
            if (passes(c, "carbrand", Ctx.s(car, "carbrand")) && passes(c, "cartype", Ctx.s(car, "cartype"))
                    && passes(c, "carconfig", Ctx.s(car, "carconfig"))
                    && passes(c, "carsource", Ctx.s(car, "carsource"))
                    && passes(c, "deadline", Ctx.s(car, "deadline"))
                    && (city.isEmpty() || city.equals(cityName(Ctx.s(row, "city"))))) {
                out.add(car);
            }
        }
        return out;
    }

    /** The rows both car lists read (the older one also the seller's companyname). */
    private static List<JsonObject> rows(Store store, List<JsonObject> cars) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : cars) {
            out.add(OldHostActs.row(store, car));
        }
        return out;
    }

    private void findclickcarlist(Ctx c) {
        // The model's configurations, as the config filter's options.
        JsonArray carconfig = new JsonArray();
        for (JsonObject brand : ContentActs.brands(c.store)) {
            for (JsonElement e : Ctx.arr(brand, "subtype")) {
                JsonObject model = e.getAsJsonObject();
                if (!passes(c, "carbrand", Ctx.s(brand, "type")) || !passes(c, "cartype", Ctx.s(model, "type"))) {
                    continue;
                }
                JsonObject labels = new JsonObject();
                for (String config : configs(c.store, Ctx.s(brand, "type"), Ctx.s(model, "type"))) {
                    labels.addProperty(String.valueOf(labels.size()), config);
                }
                JsonObject o = new JsonObject();
                o.addProperty("carbrand", Ctx.s(brand, "type"));
                o.addProperty("cartype", Ctx.s(model, "type"));
                o.add("carconfig", labels);
                carconfig.add(o);
            }
        }
        c.put("carconfig", carconfig);
        c.put("carseclist", rows(c.store, c.page(matching(c))));
    }

    private void filtercarlist(Ctx c) {
        List<JsonObject> cars = matching(c);
        // sale "true" keeps the default order (newest first), "false" puts the lowest price first.
        if ("false".equals(c.str("sale"))) {
            cars.sort(Comparator.comparing(CatalogueActs::price));
        }
        c.put("carseclist", rows(c.store, c.page(cars)));
    }

    // ---- a car ----

    static boolean collected(Store store, String accountId, String carid) {
        return accountId != null && store.count("favourites",
                f -> accountId.equals(Ctx.s(f, "account_id")) && carid.equals(Ctx.s(f, "carid"))) > 0;
    }

    private void newcardetail(Ctx c) {
        JsonObject car = c.store.get("cars", c.str("id"));
        if (car == null) {
            c.put("fid", new JsonArray());
            c.fail("车辆不存在");
            return;
        }
        for (String key : DETAIL_FIELDS) {
            c.put(key, Ctx.s(car, key));
        }
        c.put("fid", ContentActs.pictures(car));
        c.put("carname", ContentActs.carName(car));
        JsonObject shop = ContentActs.shopOf(c.store, car);
        Account owner = c.store.account(Ctx.s(car, "account_id"));
        if (shop != null) {
            c.put("shopid", Ctx.s(shop, "id"));
            c.put("shopname", Ctx.s(shop, "shopname"));
            c.put("shopaddress", Ctx.s(shop, "shopaddress"));
            c.put("latitude", Ctx.s(shop, "latitude"));
            c.put("longitude", Ctx.s(shop, "longitude"));
            c.put("phone", Ctx.s(shop, "servicephone"));
            c.put("servicename", Ctx.s(shop, "shopname"));
            c.put("serviceid", Ctx.s(shop, "serviceid"));
        } else {
            for (String key : new String[]{"shopid", "shopname", "shopaddress", "latitude", "longitude"}) {
                c.put(key, "");
            }
            c.put("phone", owner == null ? "" : owner.phone);
            c.put("servicename", owner == null ? "" : owner.displayName());
            c.put("serviceid", owner == null ? "" : owner.id);
        }
        c.put("collection", collected(c.store, c.session.accountId(), Ctx.s(car, "id")) ? "是" : "否");
    }

    /** The request's carid if it names a car, else null after failing the reply. */
    private static String carId(Ctx c) {
        String carid = c.str("carid");
        if (c.store.get("cars", carid) == null) {
            c.fail("车辆不存在");
            return null;
        }
        return carid;
    }

    private void carcollection(Ctx c) {
        Account a = c.user();
        String carid = a == null ? null : carId(c);
        if (carid == null) {
            return;
        }
        List<JsonObject> mine = c.store.find("favourites",
                f -> a.id.equals(Ctx.s(f, "account_id")) && carid.equals(Ctx.s(f, "carid")));
        if ("collect".equals(c.str("xtype"))) {
            if (mine.isEmpty()) {
                JsonObject f = new JsonObject();
                f.addProperty("account_id", a.id);
                f.addProperty("carid", carid);
                f.addProperty("ut", String.valueOf(System.currentTimeMillis() / 1000));
                c.store.insert("favourites", f);
            }
            c.put("info", "收藏成功");
        } else if ("nocollect".equals(c.str("xtype"))) {
            for (JsonObject f : mine) {
                c.store.remove("favourites", Ctx.s(f, "id"));
            }
            c.put("info", "已取消收藏");
        } else {
            c.fail("操作类型错误");
        }
    }

    private void mycollectlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        List<JsonObject> favourites = c.store.find("favourites", f -> a.id.equals(Ctx.s(f, "account_id")));
        List<JsonObject> info = new ArrayList<>();
        for (int i = favourites.size() - 1; i >= 0; i--) {
            JsonObject f = favourites.get(i);
            JsonObject car = c.store.get("cars", Ctx.s(f, "carid"));
            if (car == null) {
                continue;
            }
            JsonObject row = ContentActs.carRow(car);
            JsonObject o = Ctx.pick(row, "carbrand", "cartype", "carconfig", "price", "city");
            o.addProperty("carid", Ctx.s(car, "id"));
            o.addProperty("picture", Ctx.s(row, "fid"));
            o.addProperty("ut", Ctx.s(f, "ut"));
            info.add(o);
        }
        c.put("info", c.page(info));
    }

    private void carreport(Ctx c) {
        Account a = c.user();
        String carid = a == null ? null : carId(c);
        if (carid == null) {
            return;
        }
        if (c.str("commnet").trim().isEmpty()) {
            c.fail("请输入举报内容");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("account_id", a.id);
        r.addProperty("carid", carid);
        r.addProperty("commnet", c.str("commnet"));
        r.addProperty("infosham", c.str("infosham"));
        r.addProperty("pricesham", c.str("pricesham"));
        r.addProperty("time", Store.now());
        c.store.insert("reports", r);
        c.put("info", "举报成功，我们会尽快核实");
    }
}
