/* Stand-in for the app's backend, which can't be had: car sources, garage and sell order acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.jalrivia.backend.CatalogueActs.passes;

/**
 * A partner's published cars ("cars" with the owner's account_id; a new one waits for review as
 * "待审核" until an operator calls {@link #approveCar}), the YCB stock lists, and the seller's side
 * of the buy orders ("buyorders" whose car the seller owns).
 */
public final class SellActs implements Acts {

    static final String PENDING = "待审核";
    static final String ON_SALE = "上架";
    static final String OFF_SALE = "下架";
    /** The fields a car source is published with (carsourcerequest, carmodifyrequest). */
    private static final String[] SOURCE_FIELDS = {"carsource", "carbrand", "cartype", "carconfig", "color", "light",
            "price", "supplyprice", "freeze", "sourceinfo", "deadline", "sourceplace", "procedure", "comment"};

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/carcenterlist", this::carcenterlist);
        t.put("user/carupdown", this::carupdown);
        t.put("user/cardelete", this::cardelete);
        t.put("user/carsourcerequest", this::carsourcerequest);
        t.put("user/carmodifyrequest", this::carmodifyrequest);
        t.put("user/ycbcarlist", this::ycbcarlist);
        t.put("user/ycbfiltercarlist", this::ycbfiltercarlist);
        t.put("user/findselledcarlist", this::findselledcarlist);
        t.put("user/findselleddetail", this::findselleddetail);
        t.put("user/findsendcar", this::findsendcar);
        t.put("user/pollpicset", this::pollpicset);
    }

    // ---- operator ----

    /** Operator: a car waiting for review goes on sale. False if there is no such car. */
    public static boolean approveCar(Store store, String carId) {
        JsonObject car = store.get("cars", carId);
        if (car == null || !PENDING.equals(Ctx.s(car, "status"))) {
            return false;
        }
        store.update("cars", carId, r -> r.addProperty("status", ON_SALE));
        return true;
    }

    // ---- my garage ----

    /** By that time, newest first; records of the same second newest first too (the store lists oldest first). */
    private static void newestFirst(List<JsonObject> list, String time) {
        Collections.reverse(list);
        list.sort(Comparator.comparing((JsonObject o) -> Ctx.s(o, time)).reversed());
    }

    private void carcenterlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        List<JsonObject> mine = c.store.find("cars", car -> a.id.equals(Ctx.s(car, "account_id"))
                && passes(c, "status", Ctx.s(car, "status")) && passes(c, "deadline", Ctx.s(car, "deadline")));
        newestFirst(mine, "time");
        List<JsonObject> carinfo = new ArrayList<>();
        for (JsonObject car : c.page(mine)) {
            carinfo.add(Ctx.pick(ContentActs.carRow(car), "id", "fid", "name", "price", "deadline", "status"));
        }
        c.put("carinfo", carinfo);
    }

    private void carupdown(Ctx c) {
        JsonObject car = c.mine("cars", "车源不存在");
        if (car == null) {
            return;
        }
        String sell = c.str("sell");
        String status = Ctx.s(car, "status");
        if (ON_SALE.equals(sell) && OFF_SALE.equals(status) || OFF_SALE.equals(sell) && ON_SALE.equals(status)) {
            c.store.update("cars", Ctx.s(car, "id"), r -> r.addProperty("status", sell));
            c.put("info", sell + "成功");
        } else {
            c.fail("当前状态不能" + sell);
        }
    }

    private void cardelete(Ctx c) {
        JsonObject car = c.mine("cars", "车源不存在");
        if (car == null) {
            return;
        }
        c.store.remove("cars", Ctx.s(car, "id"));
        c.put("info", "删除成功");
    }

    /** The request's car source fields, or null after failing the reply when one is missing. */
    private static JsonObject source(Ctx c) {
        // No supply price is required: the older form (index/PublishCarActivity) has none.
        for (String key : new String[]{"carsource", "carbrand", "cartype", "price", "sourceplace"}) {
            if (c.str(key).trim().isEmpty()) {
                failBoth(c, "请填写完整的车源信息");
                return null;
            }
        }
        JsonArray picture = c.array("picture");
        if (picture.size() == 0) {
            failBoth(c, "至少选择一张车辆图片");
            return null;
        }
        JsonObject car = new JsonObject();
        for (String key : SOURCE_FIELDS) {
            car.addProperty(key, c.str(key));
        }
        car.add("picture", picture);
        car.addProperty("name", (c.str("carbrand") + " " + c.str("cartype") + " " + c.str("carconfig")).trim());
        car.addProperty("city", c.str("sourceplace"));
        return car;
    }

    private void carsourcerequest(Ctx c) {
        Account a = c.user();
        JsonObject car = a == null ? null : source(c);
        if (car == null) {
            return;
        }
        // A re-listed stock car, sent with its pictures, keeps that car's one-price offer.
        JsonArray picture = car.getAsJsonArray("picture");
        for (JsonObject stock : c.store.find("cars",
                s -> picture.contains(Ctx.json(Ctx.first(ContentActs.pictures(s)))))) {
            car.addProperty("ycgpresent", Ctx.s(stock, "ycgpresent"));
        }
        car.addProperty("account_id", a.id);
        car.addProperty("status", PENDING);
        car.addProperty("sale", "0");
        car.addProperty("time", Store.now());
        car.addProperty("date", Store.now().substring(0, 10));
        JsonObject stored = c.store.insert("cars", car);
        c.put("id", Ctx.s(stored, "id"));
        c.put("info", "发布成功，请等待审核");
    }

    private void carmodifyrequest(Ctx c) {
        JsonObject own = c.mine("cars", "车源不存在");
        JsonObject car = own == null ? null : source(c);
        if (car == null) {
            return;
        }
        c.store.update("cars", Ctx.s(own, "id"), r -> Ctx.copy(car, r));
        c.put("info", "修改成功");
    }

    // ---- YCB stock ----

    /** A city the data knows ("天津市" is "天津"); "" for anything else, e.g. the screen's first "发布车源". */
    private static String knownCity(Store store, String city) {
        String name = CatalogueActs.cityName(city);
        for (JsonObject p : store.list("provinces")) {
            for (JsonElement e : p.getAsJsonArray("cities")) {
                if (name.equals(Ctx.s(e.getAsJsonObject(), "name"))) {
                    return name;
                }
            }
        }
        return "";
    }

    /** The cars on sale that pass the request's filters. */
    private static List<JsonObject> stock(Ctx c, boolean filters) {
        String city = knownCity(c.store, c.str("city"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject car : ContentActs.carsOnSale(c.store)) {
            JsonObject row = ContentActs.carRow(car);
            if (passes(c, "carbrand", Ctx.s(car, "carbrand")) && passes(c, "cartype", Ctx.s(car, "cartype"))
                    && (!filters || passes(c, "carsource", Ctx.s(car, "carsource"))
                    && passes(c, "deadline", Ctx.s(car, "deadline"))
                    && passes(c, "carconfig", Ctx.s(car, "carconfig"))
                    && (city.isEmpty() || city.equals(Ctx.s(row, "city"))))) {
                out.add(row);
            }
        }
        return out;
    }

    private static List<JsonObject> rows(List<JsonObject> cars) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : cars) {
            out.add(Ctx.pick(row, "id", "fid", "name", "price", "deadline", "carsource", "city", "time"));
        }
        return out;
    }

    private void ycbcarlist(Ctx c) {
        // The config filter's options: the configurations in stock, by brand.
        Map<String, JsonObject> byBrand = new LinkedHashMap<>();
        for (JsonObject car : stock(c, false)) {
            JsonObject labels = byBrand.computeIfAbsent(Ctx.s(car, "carbrand"), k -> new JsonObject());
            String config = Ctx.s(car, "carconfig");
            boolean known = false;
            for (Map.Entry<String, JsonElement> e : labels.entrySet()) {
                known |= config.equals(Ctx.text(e.getValue()));
            }
            if (!config.isEmpty() && !known) {
                labels.addProperty(String.valueOf(labels.size()), config);
            }
        }
        JsonArray carconfig = new JsonArray();
        for (Map.Entry<String, JsonObject> e : byBrand.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("carbrand", e.getKey());
            o.add("carconfig", e.getValue());
            carconfig.add(o);
        }
        c.put("carconfig", carconfig);
        c.put("carseclist", rows(c.page(stock(c, true))));
    }

    private void ycbfiltercarlist(Ctx c) {
        List<JsonObject> cars = stock(c, true);
        // sale "true" keeps the default order (newest first), "false" puts the lowest price first.
        if ("false".equals(c.str("sale"))) {
            cars.sort(Comparator.comparing(CatalogueActs::price));
        }
        c.put("carseclist", rows(c.page(cars)));
    }

    // ---- sell orders: the buy orders of my cars (codes as OrderActs keeps them) ----

    /** The newer screens read ustr, the older ones (index/PublishCarActivity, car/MySaleCarList) error. */
    private static void failBoth(Ctx c, String message) {
        c.fail(message);
        c.put("error", message);
    }

    /** An order of the seller's car, or null after failing the reply. */
    private static JsonObject soldOrder(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return null;
        }
        JsonObject o = c.store.get("buyorders", c.str("id"));
        if (o == null || !a.id.equals(Ctx.s(o, "seller"))) {
            failBoth(c, "订单不存在");
            return null;
        }
        return o;
    }

    private void findselledcarlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            c.put("error", "请先登录");
            return;
        }
        String content = c.str("content");
        List<JsonObject> sold = c.store.find("buyorders",
                o -> a.id.equals(Ctx.s(o, "seller")) && OrderActs.inTab(o, content, "已付款"));
        newestFirst(sold, "ordertime");
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject o : c.page(sold)) {
            String code = Ctx.s(o, "code");
            JsonObject row = Ctx.pick(o, "id", "orderid", "carname", "pictureid", "earnest", "price", "carsource",
                    "color", "deadline", "buynumber", "name", "phone", "shopname", "body", "subject", "add");
            row.addProperty("status", OrderActs.buyStatus(code));
            row.addProperty("time", Ctx.s(o, "ordertime"));
            JsonArray pictures = Ctx.arr(o, "lookpictures");
            row.addProperty("setpic", "04".equals(code) && pictures.size() == 0 ? "true" : "false");
            row.add("lookpictures", pictures);
            row.addProperty("traffic", o.has("logistics") ? "true" : "false");
            // The older list (car/MySaleCarList) ships a paid order through its "发货" button.
            boolean ship = "02".equals(code) && !o.has("refund");
            row.addProperty("refund", o.has("refund") || ship ? "true" : "false");
            row.addProperty("refundname", o.has("refund") ? "查看退款" : ship ? "发货" : "");
            data.add(row);
        }
        c.put("content", content);
        c.put("data", data);
    }

    private void findselleddetail(Ctx c) {
        JsonObject o = soldOrder(c);
        if (o == null) {
            return;
        }
        String code = Ctx.s(o, "code");
        JsonObject info = Ctx.pick(o, "id", "orderid", "pictureid", "carname", "deadline", "carsource", "price",
                "earnest", "ordertime", "paytime", "easybuy", "name", "phone", "payway");
        info.addProperty("buyway", OrderActs.buyWay(o));
        info.addProperty("status", "04".equals(code) ? "交易成功" : OrderActs.buyStatus(code));
        info.addProperty("payed", Ctx.s(o, "paytime").isEmpty() ? "false" : "true");
        info.addProperty("cancel", "01".equals(code) ? "true" : "false");
        info.addProperty("traffic", "02".equals(code) ? "true" : "false");
        JsonArray pictures = Ctx.arr(o, "lookpictures");
        info.addProperty("setpic", "04".equals(code) && pictures.size() == 0 ? "true" : "false");
        info.addProperty("lookpic", pictures.size() > 0 ? "true" : "false");
        info.add("lookpictures", pictures);
        c.put("info", info);
    }

    /** The seller has done the paperwork (the older screens add the carrier): the buyer may take the car. */
    private void findsendcar(Ctx c) {
        JsonObject o = soldOrder(c);
        if (o == null) {
            return;
        }
        if (!"02".equals(Ctx.s(o, "code"))) {
            failBoth(c, "订单当前状态不能操作");
            return;
        }
        c.store.update("buyorders", Ctx.s(o, "id"), r -> {
            r.addProperty("code", "03");
            r.addProperty("sendtime", Store.now());
            if (c.has("company") || c.has("number")) {
                r.add("logistics", Ctx.pick(c.req, "company", "name", "phone", "number"));
            }
        });
        c.put("info", "操作成功");
    }

    /** The seller shows the photos of a car taken; the buyer sees them as lookpictures. */
    private void pollpicset(Ctx c) {
        JsonObject o = soldOrder(c);
        if (o == null) {
            return;
        }
        if (!"04".equals(Ctx.s(o, "code")) || Ctx.arr(o, "lookpictures").size() > 0) {
            c.fail("该订单不能晒图");
            return;
        }
        JsonArray pollpic = c.array("pollpic");
        if (pollpic.size() == 0 || pollpic.size() > 5) {
            c.fail("请选择1至5张提车图片");
            return;
        }
        for (JsonElement fid : pollpic) {
            if (c.store.file(Ctx.text(fid)) == null) {
                c.fail("图片不存在，请重新上传");
                return;
            }
        }
        c.store.update("buyorders", Ctx.s(o, "id"), r -> r.add("lookpictures", pollpic));
        c.put("info", "晒图成功");
    }
}
