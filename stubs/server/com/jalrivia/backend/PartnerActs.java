/* Stand-in for the app's backend, which can't be had: partner, importer and dream programme acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Applications ("applications": kind partner, importer or dreamer, state an Account.AUTH_* code that
 * only the operator moves on, see Store.approveApplication), the centres of approved partners and
 * importers (an approved one runs a shop in "shops"), the shop lists of the map and the showroom tab,
 * and a dream partner's needs ("needs") and orders ("dreamorders").
 */
final class PartnerActs implements Acts {

    /** The form of a partner or importer application, all required. */
    private static final String[] COMPANY_FIELDS = {"corname", "corphone", "number", "address", "companyname",
            "companyphone", "servicephone", "servicemail", "province", "city", "opepic", "cardidbyhand",
            "cardidpositive", "cardidreverse"};
    /** The form of a dream partner application: the text fields are required, the ID photos are not. */
    private static final String[] DREAMER_FIELDS = {"corname", "corphone", "cardid", "years", "province", "city",
            "bankid", "bank"};
    private static final String[] DREAMER_PHOTOS = {"cardidpositive", "cardidreverse"};
    /** The shop type of an approved partner's shop (the data file's showrooms) and of an importer's. */
    private static final String SHOWROOM = "城市展厅";
    private static final String IMPORTER_SHOP = "进口商";
    /** Dream order states, in order. */
    static final String REVIEW = "订单审核";
    static final String WAIT_FIRST = "待付首付";
    static final String WAIT_BALANCE = "待付尾款";
    static final String WAIT_HANDOVER = "待交车";
    static final String DONE = "已完成";
    static final String CANCELLED = "已取消";
    private static final String[] ORDER_ROW = {"_id", "status", "time", "carbrand", "carsource", "supplyprice",
            "price", "earnest"};

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/partnerquery", c -> query(c, Store.PARTNER));
        t.put("user/partnerrequest", c -> companyRequest(c, Store.PARTNER));
        t.put("user/partneradvise", c -> advise(c, "partneradvise"));
        t.put("user/partnercenter", c -> center(c, Store.PARTNER));
        t.put("user/partnermodify", c -> companyModify(c, Store.PARTNER));
        t.put("user/partnerlist", c -> shopList(c, SHOWROOM));
        t.put("user/shopquery", c -> query(c, Store.IMPORTER));
        t.put("user/shopimportrequest", c -> companyRequest(c, Store.IMPORTER));
        t.put("user/shopimportadvise", c -> advise(c, "shopimportadvise"));
        t.put("user/shopcenter", c -> center(c, Store.IMPORTER));
        t.put("user/shopimportmodify", c -> companyModify(c, Store.IMPORTER));
        t.put("user/shopimportlist", c -> shopList(c, IMPORTER_SHOP));
        t.put("user/dreamerquery", c -> query(c, Store.DREAMER));
        t.put("user/dreamerrequest", this::dreamerrequest);
        t.put("user/dreamercenter", this::dreamercenter);
        t.put("user/drequirementadd", this::drequirementadd);
        t.put("user/drequirementlist", this::drequirementlist);
        t.put("user/dorderadd", this::dorderadd);
        t.put("user/dorderlist", this::dorderlist);
        t.put("user/dorderread", this::dorderread);
        t.put("user/dordercancel", this::dordercancel);
        t.put("user/dorderone", this::dorderone);
        t.put("user/dordersecond", this::dordersecond);
        t.put("user/dorderthird", this::dorderthird);
    }

    @Override
    public void init(Store store) {
        store.onApproved(app -> openShop(store, app));
        // The older Mine tab shows the name of the shop the user runs.
        store.onMycenter((a, reply) -> {
            List<JsonObject> own = store.find("shops", s -> a.id.equals(Ctx.s(s, "account_id")));
            reply.addProperty("shopname", own.isEmpty() ? "" : Ctx.s(own.get(0), "shopname"));
        });
    }

    // ---- review state ----

    private static String state(JsonObject app) {
        return app == null ? Account.AUTH_NONE : Ctx.s(app, "state");
    }

    /** partnerquery, shopquery, dreamerquery: code, and for a refused application what was sent. */
    private void query(Ctx c, String kind) {
        Account a = c.user();
        if (a == null) {
            if (Store.IMPORTER.equals(kind)) {
                // The older home page (IndexFragment) reads a guest's failure from error.
                c.put("error", Ctx.s(c.reply, "ustr"));
            }
            return;
        }
        JsonObject app = c.store.application(a.id, kind);
        c.put("code", state(app));
        if (Account.AUTH_REFUSED.equals(state(app))) {
            c.put("info", Store.DREAMER.equals(kind) ? dreamerInfo(app) : companyInfo(app));
        }
        if (Store.IMPORTER.equals(kind)) {
            // The older home page (IndexFragment) opens its shop form on a non-empty info, else shows error.
            JsonObject shop = c.store.application(a.id, OldHostActs.SHOP);
            if (Account.AUTH_PENDING.equals(state(app)) || Account.AUTH_PENDING.equals(state(shop))) {
                c.put("error", "您的开店申请正在审核中");
            } else if (Account.AUTH_APPROVED.equals(state(app)) || Account.AUTH_APPROVED.equals(state(shop))) {
                c.put("error", "您已开通店铺");
            } else if (!c.reply.has("info")) {
                c.put("info", "可以申请开店");
            }
        }
    }

    /** Fails the reply unless a new application may be sent (none yet, or the last was refused). */
    private static boolean mayApply(Ctx c, JsonObject app) {
        if (Account.AUTH_PENDING.equals(state(app))) {
            c.fail("您的申请正在审核中");
            return false;
        }
        if (Account.AUTH_APPROVED.equals(state(app))) {
            c.fail("您的申请已通过审核");
            return false;
        }
        return true;
    }

    /** The approved application of that kind, or null after failing the reply. */
    private static JsonObject approved(Ctx c, Account a, String kind) {
        JsonObject app = c.store.application(a.id, kind);
        if (!Account.AUTH_APPROVED.equals(state(app))) {
            c.fail(Store.DREAMER.equals(kind) ? "您还不是梦想合伙人" : "您还没有通过入驻审核");
            return null;
        }
        return app;
    }

    // ---- partner and importer ----

    /** The sent company form, or null after failing the reply when something is missing. */
    private static JsonObject companyForm(Ctx c) {
        JsonObject form = new JsonObject();
        for (String key : COMPANY_FIELDS) {
            String v = c.str(key).trim();
            if (v.isEmpty()) {
                c.fail("请填写完整的申请信息");
                return null;
            }
            form.addProperty(key, v);
        }
        try {
            form.addProperty("longitude", Double.parseDouble(c.str("longitude")));
            form.addProperty("latitude", Double.parseDouble(c.str("latitude")));
        } catch (NumberFormatException e) {
            c.fail("未选择地址");
            return null;
        }
        JsonArray pictures = c.array("brandfid");
        if (pictures.size() == 0) {
            c.fail("至少选择店铺一张图片");
            return null;
        }
        form.add("pictures", pictures);
        return form;
    }

    private void companyRequest(Ctx c, String kind) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        JsonObject app = c.store.application(a.id, kind);
        if (!mayApply(c, app)) {
            return;
        }
        JsonObject form = companyForm(c);
        if (form == null) {
            return;
        }
        c.store.submitApplication(a.id, kind, form);
        c.put("info", "提交成功，请耐心等待结果");
    }

    private void companyModify(Ctx c, String kind) {
        Account a = c.user();
        JsonObject app = a == null ? null : approved(c, a, kind);
        JsonObject form = app == null ? null : companyForm(c);
        if (form == null) {
            return;
        }
        JsonObject changed = c.store.update("applications", Ctx.s(app, "id"), r -> Ctx.copy(form, r));
        c.store.update("shops", Ctx.s(changed, "shopid"), shop -> Ctx.copy(shopFields(changed), shop));
        c.put("info", "修改成功");
    }

    /** The application as the screens read it (PartnerQueryBean/PartnerCenterBean.InfoBean). */
    private static JsonObject companyInfo(JsonObject app) {
        JsonObject info = Ctx.pick(app, COMPANY_FIELDS);
        info.addProperty("_id", Ctx.s(app, "id"));
        info.addProperty("person_id", Ctx.s(app, "account_id"));
        info.add("latitude", app.get("latitude").deepCopy());
        info.add("longitude", app.get("longitude").deepCopy());
        info.add("pictures", app.get("pictures").deepCopy());
        return info;
    }

    private void center(Ctx c, String kind) {
        Account a = c.user();
        JsonObject app = a == null ? null : approved(c, a, kind);
        if (app == null) {
            return;
        }
        Store store = c.store;
        JsonObject info = companyInfo(app);
        JsonObject shop = store.get("shops", Ctx.s(app, "shopid"));
        info.addProperty("type", Store.PARTNER.equals(kind) ? "合伙人" : "进口商");
        info.addProperty("shoptype", shop == null ? "" : Ctx.s(shop, "shoptype"));
        info.addProperty("status", "审核通过");
        // Sale orders of the user's cars (their state is a code); transfer orders the user placed.
        List<String> sales = new ArrayList<>();
        for (JsonObject o : store.find("buyorders", r -> a.id.equals(Ctx.s(r, "seller")))) {
            sales.add(OrderActs.buyStatus(Ctx.s(o, "code")));
        }
        List<String> bookings = new ArrayList<>();
        for (JsonObject o : store.find("bookorders", r -> a.id.equals(Ctx.s(r, "account_id")))) {
            bookings.add(Ctx.s(o, "status"));
        }
        info.addProperty("all", sales.size());
        info.addProperty("ongoing", count(sales, false));
        info.addProperty("done", count(sales, true));
        info.addProperty("resell", count(bookings, false));
        info.addProperty("mysell", store.count("cars",
                car -> a.id.equals(Ctx.s(car, "account_id")) && ContentActs.onSale(car)));
        info.addProperty("ycb", ContentActs.carsOnSale(store).size());
        c.put("info", info);
    }

    /** Finished orders when done is true, else the ones still running (neither finished nor closed). */
    private static int count(List<String> statuses, boolean done) {
        int n = 0;
        for (String status : statuses) {
            boolean finished = DONE.equals(status);
            boolean closed = "已关闭".equals(status) || CANCELLED.equals(status);
            n += (done ? finished : !finished && !closed) ? 1 : 0;
        }
        return n;
    }

    /** partneradvise, shopimportadvise: the banner of the data file's ads at that place. */
    private void advise(Ctx c, String place) {
        List<JsonObject> ads = c.store.find("ads", ad -> place.equals(Ctx.s(ad, "place")));
        if (ads.isEmpty()) {
            return;
        }
        JsonObject ad = ads.get(0);
        c.put("picture", Ctx.s(ad, "fid"));
        c.put("title", Ctx.s(ad, "name"));
        c.put("website", Ctx.s(ad, "link"));
    }

    // ---- shops ----

    /** The shop an approved partner or importer runs: its name, photos, address and service. */
    private static JsonObject shopFields(JsonObject app) {
        JsonObject shop = new JsonObject();
        shop.addProperty("shopname", Ctx.s(app, "companyname"));
        shop.addProperty("companyname", Ctx.s(app, "companyname"));
        shop.add("shoppic", app.get("pictures").deepCopy());
        shop.addProperty("province", Ctx.s(app, "province"));
        shop.addProperty("city", Ctx.s(app, "city"));
        shop.addProperty("shopaddress", Ctx.s(app, "address"));
        shop.addProperty("latitude", Ctx.s(app, "latitude"));
        shop.addProperty("longitude", Ctx.s(app, "longitude"));
        shop.addProperty("servicephone", Ctx.s(app, "servicephone"));
        shop.addProperty("serviceid", Ctx.s(app, "account_id"));
        return shop;
    }

    private static void openShop(Store store, JsonObject app) {
        String kind = Ctx.s(app, "kind");
        if (!Store.PARTNER.equals(kind) && !Store.IMPORTER.equals(kind)) {
            return;
        }
        JsonObject shop = shopFields(app);
        shop.addProperty("account_id", Ctx.s(app, "account_id"));
        shop.addProperty("shoptype", Store.PARTNER.equals(kind) ? SHOWROOM : IMPORTER_SHOP);
        String id = Ctx.s(store.insert("shops", shop), "id");
        store.update("shops", id, r -> r.addProperty("shopid", id));
        store.update("applications", Ctx.s(app, "id"), r -> r.addProperty("shopid", id));
    }

    /** partnerlist (the map and the showroom tab), shopimportlist (the map): shops of that type. */
    private void shopList(Ctx c, String shoptype) {
        Store store = c.store;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject shop : c.page(store.find("shops", s -> shoptype.equals(Ctx.s(s, "shoptype"))))) {
            String id = Ctx.s(shop, "id");
            String owner = Ctx.s(shop, "account_id");
            int cars = store.count("cars", car -> ContentActs.onSale(car) && (id.equals(Ctx.s(car, "shopid"))
                    || !owner.isEmpty() && owner.equals(Ctx.s(car, "account_id"))));
            JsonObject row = Ctx.pick(shop, "shopname", "shopaddress", "latitude", "longitude");
            row.addProperty("shopid", id);
            // One picture per row: the first of the shop's photos.
            JsonElement pic = shop.get("shoppic");
            if (pic != null && pic.isJsonArray()) {
                pic = pic.getAsJsonArray().size() > 0 ? pic.getAsJsonArray().get(0) : null;
            }
            row.addProperty("shoppic", Ctx.text(pic));
            row.addProperty("count", String.valueOf(cars));
            rows.add(row);
        }
        c.put("shop", rows);
    }

    // ---- dream partner ----

    private static JsonObject dreamerInfo(JsonObject app) {
        JsonObject info = Ctx.pick(app, DREAMER_FIELDS);
        Ctx.copy(Ctx.pick(app, DREAMER_PHOTOS), info);
        return info;
    }

    private void dreamerrequest(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        JsonObject app = c.store.application(a.id, Store.DREAMER);
        if (!mayApply(c, app)) {
            return;
        }
        JsonObject form = new JsonObject();
        for (String key : DREAMER_FIELDS) {
            String v = c.str(key).trim();
            if (v.isEmpty()) {
                c.fail("请填写完整的申请信息");
                return;
            }
            form.addProperty(key, v);
        }
        for (String key : DREAMER_PHOTOS) {
            form.addProperty(key, c.str(key).trim());
        }
        c.store.submitApplication(a.id, Store.DREAMER, form);
        c.put("info", "提交成功，请耐心等待审核");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        Collections.reverse(list);
        return list;
    }

    private static List<JsonObject> myOrders(Store store, Account a) {
        return newestFirst(store.find("dreamorders", o -> a.id.equals(Ctx.s(o, "account_id"))));
    }

    private void dreamercenter(Ctx c) {
        Account a = c.user();
        JsonObject app = a == null ? null : approved(c, a, Store.DREAMER);
        if (app == null) {
            return;
        }
        List<JsonObject> orders = myOrders(c.store, a);
        List<JsonObject> done = new ArrayList<>();
        for (JsonObject o : orders) {
            if (DONE.equals(Ctx.s(o, "status"))) {
                done.add(o);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : c.page(done)) {
            JsonObject row = Ctx.pick(o, "id", "carbrand");
            row.addProperty("corname", Ctx.s(app, "corname"));
            row.addProperty("time", Ctx.s(o, "donetime"));
            list.add(row);
        }
        JsonObject info = Ctx.pick(app, "corname", "years");
        info.addProperty("address", Ctx.s(app, "province") + Ctx.s(app, "city"));
        info.addProperty("drequirement", c.store.count("needs", n -> a.id.equals(Ctx.s(n, "account_id"))));
        info.addProperty("dorder", orders.size());
        info.addProperty("done", done.size());
        info.add("list", list);
        c.put("info", info);
    }

    private void drequirementadd(Ctx c) {
        Account a = c.user();
        if (a == null || approved(c, a, Store.DREAMER) == null) {
            return;
        }
        if (c.str("carbrand").trim().isEmpty() || c.str("province").trim().isEmpty() || c.str("date").trim().isEmpty()) {
            c.fail("请填写完整的需求信息");
            return;
        }
        JsonObject need = Ctx.pick(c.req, "carbrand", "province", "city", "date");
        need.addProperty("account_id", a.id);
        need.addProperty("time", Store.now());
        need.addProperty("status", "待确认");
        c.store.insert("needs", need);
        c.put("info", "需求发布成功");
    }

    private void drequirementlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject n : c.page(newestFirst(c.store.find("needs", n -> a.id.equals(Ctx.s(n, "account_id")))))) {
            info.add(Ctx.pick(n, "id", "carbrand", "date", "time", "status"));
        }
        c.put("info", info);
    }

    // ---- dream orders ----

    private void dorderadd(Ctx c) {
        Account a = c.user();
        if (a == null || approved(c, a, Store.DREAMER) == null) {
            return;
        }
        String[] keys = {"carbrand", "carsource", "color", "supplyprice", "price", "earnest"};
        for (String key : keys) {
            if (c.str(key).trim().isEmpty()) {
                c.fail("请填写完整的订单信息");
                return;
            }
        }
        if (c.str("earnestid").trim().isEmpty()) {
            c.fail("请上传定金凭证");
            return;
        }
        JsonObject order = Ctx.pick(c.req, keys);
        order.addProperty("earnestid", c.str("earnestid"));
        order.addProperty("account_id", a.id);
        order.addProperty("status", REVIEW);
        order.addProperty("time", Store.now());
        order.add("history", new JsonArray());
        addHistory(order, "支付定金");
        c.put("id", Ctx.s(c.store.insert("dreamorders", order), "id"));
        c.put("info", "订单添加成功");
    }

    private void dorderlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String type = c.str("type");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : myOrders(c.store, a)) {
            if (type.isEmpty() || "全部".equals(type) || type.equals(Ctx.s(o, "status"))) {
                orders.add(o);
            }
        }
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject o : c.page(orders)) {
            data.add(Ctx.pick(o, ORDER_ROW));
        }
        c.put("data", data);
    }

    /** The user's dream order named by "id" if it is at that step, else null after failing the reply. */
    private static JsonObject orderAt(Ctx c, String status) {
        JsonObject o = c.mine("dreamorders", "订单不存在");
        if (o != null && !status.equals(Ctx.s(o, "status"))) {
            c.fail("订单当前状态不能进行此操作");
            return null;
        }
        return o;
    }

    /** Records (or replaces) the time of one step of the order. */
    private static void addHistory(JsonObject order, String type) {
        JsonArray history = order.getAsJsonArray("history");
        for (int i = history.size() - 1; i >= 0; i--) {
            if (type.equals(Ctx.s(history.get(i).getAsJsonObject(), "type"))) {
                history.remove(i);
            }
        }
        JsonObject step = new JsonObject();
        step.addProperty("type", type);
        step.addProperty("time", Store.now());
        history.add(step);
    }

    private void dorderread(Ctx c) {
        JsonObject o = c.mine("dreamorders", "订单不存在");
        if (o == null) {
            return;
        }
        JsonObject info = o.deepCopy();
        info.remove("account_id");
        // The order is the dream partner's own: the name, phone and ID on it are theirs.
        JsonObject app = c.store.application(c.session.accountId(), Store.DREAMER);
        if (app != null) {
            Ctx.copy(Ctx.pick(app, "corname", "corphone", "cardid"), info);
        }
        c.put("info", info);
    }

    private void dordercancel(Ctx c) {
        JsonObject o = orderAt(c, REVIEW);
        if (o == null) {
            return;
        }
        c.store.update("dreamorders", Ctx.s(o, "id"), r -> r.addProperty("status", CANCELLED));
        c.put("info", "订单已取消");
    }

    private void dorderone(Ctx c) {
        JsonObject o = orderAt(c, WAIT_FIRST);
        if (o == null) {
            return;
        }
        String oneid = c.str("oneid").trim();
        if (oneid.isEmpty()) {
            c.fail("请上传首付凭证");
            return;
        }
        c.store.update("dreamorders", Ctx.s(o, "id"), r -> {
            r.addProperty("oneid", oneid);
            addHistory(r, "支付首付");
        });
        c.put("info", "首付凭证上传成功");
    }

    private void dordersecond(Ctx c) {
        JsonObject o = orderAt(c, WAIT_BALANCE);
        if (o == null) {
            return;
        }
        String subtype = c.str("subtype");
        boolean finance = "汽车金融".equals(subtype);
        if (!finance && !"尾款全款".equals(subtype)) {
            c.fail("请选择支付尾款方式");
            return;
        }
        if (c.str("money").trim().isEmpty() || c.str("insurance").trim().isEmpty()
                || finance && c.str("service").trim().isEmpty()) {
            c.fail("请填写完整的尾款信息");
            return;
        }
        if (c.str("secondid").trim().isEmpty()) {
            c.fail("请上传尾款凭证");
            return;
        }
        c.store.update("dreamorders", Ctx.s(o, "id"), r -> {
            Ctx.copy(Ctx.pick(c.req, "subtype", "money", "insurance", "secondid"), r);
            r.addProperty("service", finance ? c.str("service") : "");
            addHistory(r, "支付尾款");
        });
        c.put("info", "尾款信息提交成功");
    }

    private void dorderthird(Ctx c) {
        JsonObject o = orderAt(c, WAIT_HANDOVER);
        if (o == null) {
            return;
        }
        String carx = c.str("carx").trim();
        String cary = c.str("cary").trim();
        if (carx.isEmpty() || cary.isEmpty()) {
            c.fail("请填写车牌号和车架号");
            return;
        }
        c.store.update("dreamorders", Ctx.s(o, "id"), r -> {
            r.addProperty("carx", carx);
            r.addProperty("cary", cary);
            r.addProperty("status", DONE);
            r.addProperty("donetime", Store.now());
            addHistory(r, "交付车辆");
        });
        c.put("info", "交车成功");
    }
}
