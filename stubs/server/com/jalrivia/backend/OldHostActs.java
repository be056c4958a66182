/* Stand-in for the app's backend, which can't be had: acts only the older tab host's screens send. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older screens' car search and detail, the seckill list, the user's own cars, their view of
 * the car searches ("searches", kept as OrderActs keeps them; dealers' bids in "bids"), warehouses
 * by city ("ycbstore"), warehouse and shop applications ("applications" of kind "store" and
 * "shop"), and the loan, bank, financing and insurance requests (kept in "requests").
 */
public final class OldHostActs implements Acts {

    /** Car search states in "searches" (OrderActs), and what the older screens call them. */
    static final String UNPAID = "待付款";
    static final String SEARCHING = "寻车中";
    static final String FOUND = "已寻到";
    static final String ENDED = "已结束";
    private static final String[][] OLD_NAMES = {{UNPAID, UNPAID}, {SEARCHING, "竞价中"}, {FOUND, "竞价成功"},
            {ENDED, "失效"}};
    /** A seckill is running, over or not yet started. */
    static final String RUNNING = "活动正在进行";
    static final String OVER = "活动已结束";
    static final String COMING = "活动未开始";
    /** i170Activity treats a page shorter than this as the last one. */
    private static final int SECKILL_PAGE = 5;

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/findserachcarlist", this::findserachcarlist);
        t.put("user/cardetail", Act.error(c -> cardetail(c, false)));
        t.put("user/seccardetail", Act.error(c -> cardetail(c, true)));
        t.put("user/seccarlist", this::seccarlist);
        t.put("user/carpersonlist", Act.error(this::carpersonlist));
        t.put("user/mysearchrequest", Act.error(this::mysearchrequest));
        t.put("user/mysearchlist", Act.error(this::mysearchlist));
        t.put("user/mysearchdetail", Act.error(this::mysearchdetail));
        t.put("user/carsearchselect", Act.error(this::carsearchselect));
        t.put("user/mysearchstop", Act.error(this::mysearchstop));
        t.put("user/storecity", this::storecity);
        t.put("user/storelist", this::storelist);
        t.put("user/storerequest", Act.error(this::storerequest));
        t.put("user/shoprequest", Act.error(this::shoprequest));
        t.put("user/carloanrequest", Act.error(c -> finance(c, "carloan", "carbrand", "cartype", "carconfig", "price", "loan")));
        t.put("user/carbankrequest", Act.error(this::carbankrequest));
        t.put("user/carpurchaserequest", Act.error(c -> finance(c, "carpurchase",
                "carbrand", "cartype", "carconfig", "price", "loantype", "loanbank", "loan")));
        t.put("user/carinsurancerequest", Act.error(c -> finance(c, "carinsurance",
                "carbrand", "cartype", "carconfig", "price", "instype", "inscompany")));
    }

    /** Kinds of a warehouse application and of a shop application (申请开店) in "applications";
     *  Store.approveApplication decides them. */
    public static final String STORE = "store";
    public static final String SHOP = "shop";

    @Override
    public void init(Store store) {
        store.onApproved(app -> {
            if (STORE.equals(Ctx.s(app, "kind"))) {
                JsonObject w = Ctx.pick(app, "company", "city", "scope", "phone", "name", "account_id");
                w.addProperty("logo", "");
                store.insert("ycbstore", w);
            }
        });
    }

    // ---- operator ----

    /** Operator: a dealer's bid on a paid car search; null if the search takes no bids. */
    public static JsonObject addBid(Store store, String searchId, String company, String name, String price) {
        JsonObject s = store.get("searches", searchId);
        if (s == null || !SEARCHING.equals(Ctx.s(s, "status"))) {
            return null;
        }
        JsonObject bid = new JsonObject();
        bid.addProperty("search_id", searchId);
        bid.addProperty("company", company);
        bid.addProperty("name", name);
        bid.addProperty("price", price);
        bid.addProperty("region", Ctx.s(s, "region"));
        bid.addProperty("time", Store.now());
        return store.insert("bids", bid);
    }

    // ---- cars ----

    /** The seller as the old lists show it: the shop's company, else the owner's name. */
    private static String companyName(Store store, JsonObject car) {
        JsonObject shop = ContentActs.shopOf(store, car);
        if (shop != null) {
            return Ctx.s(shop, "companyname").isEmpty() ? Ctx.s(shop, "shopname") : Ctx.s(shop, "companyname");
        }
        Account owner = store.account(Ctx.s(car, "account_id"));
        return owner == null ? "" : owner.displayName();
    }

    /** A row of the car lists. */
    static JsonObject row(Store store, JsonObject car) {
        JsonObject r = ContentActs.carRow(car);
        JsonObject o = Ctx.pick(r, "id", "fid", "price", "deadline", "carsource", "color", "time", "date", "city");
        o.addProperty("name", ContentActs.carName(car));
        o.addProperty("sale", Ctx.s(car, "sale").isEmpty() ? "0" : Ctx.s(car, "sale"));
        o.addProperty("companyname", companyName(store, car));
        return o;
    }

    private void findserachcarlist(Ctx c) {
        String q = c.str("content").trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject car : ContentActs.carsOnSale(c.store)) {
            String text = (ContentActs.carName(car) + " " + Ctx.s(car, "carbrand") + " " + Ctx.s(car, "cartype") + " "
                    + Ctx.s(car, "carconfig") + " " + Ctx.s(car, "carsource")).toLowerCase();
            if (q.isEmpty() || text.contains(q)) {
                hits.add(row(c.store, car));
            }
        }
        c.put("carseclist", c.page(hits));
    }

    private static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** The seckill state of a car: from its seckillstart/seckillend when set, else running. */
    private static String seckillStatus(JsonObject car) {
        long now = System.currentTimeMillis();
        long start = time(Ctx.s(car, "seckillstart"));
        long end = time(Ctx.s(car, "seckillend"));
        if (start > now) {
            return COMING;
        }
        return end >= 0 && end <= now ? OVER : RUNNING;
    }

    /** What the screens show next to the state: the start time, or the seconds left. */
    private static String seckillTime(JsonObject car, String status) {
        if (COMING.equals(status)) {
            return Ctx.s(car, "seckillstart");
        }
        long end = time(Ctx.s(car, "seckillend"));
        return RUNNING.equals(status) && end >= 0 ? String.valueOf((end - System.currentTimeMillis()) / 1000) : "";
    }

    private void cardetail(Ctx c, boolean seckill) {
        JsonObject car = c.store.get("cars", c.str("id"));
        // Its owner also sees a car that is not on sale (车辆管理 lists them all).
        boolean own = car != null && c.session.accountId() != null
                && c.session.accountId().equals(Ctx.s(car, "account_id"));
        if (car == null || !ContentActs.onSale(car) && !own || seckill && !"true".equals(Ctx.s(car, "seckill"))) {
            c.fail("车辆不存在");
            return;
        }
        c.put("carid", Ctx.s(car, "id"));
        c.put("carname", ContentActs.carName(car));
        for (String key : new String[]{"carsource", "color", "comment", "freeze", "light", "price", "seckillvalue",
                "procedure", "sourceinfo", "sourceplace", "deadline", "date"}) {
            c.put(key, Ctx.s(car, key));
        }
        c.put("sale", Ctx.s(car, "sale").isEmpty() ? "0" : Ctx.s(car, "sale"));
        c.put("fid", ContentActs.pictures(car));
        JsonObject shop = ContentActs.shopOf(c.store, car);
        Account owner = c.store.account(Ctx.s(car, "account_id"));
        if (shop != null) {
            c.put("shopid", Ctx.s(shop, "id"));
            c.put("shopname", Ctx.s(shop, "shopname"));
            c.put("shoptype", Ctx.s(shop, "shoptype"));
            c.put("phone", Ctx.s(shop, "servicephone"));
            c.put("serviceid", Ctx.s(shop, "serviceid"));
        } else {
            c.put("shopid", "");
            c.put("shopname", owner == null ? "" : owner.displayName());
            c.put("shoptype", "");
            c.put("phone", owner == null ? "" : owner.phone);
            c.put("serviceid", owner == null ? "" : owner.id);
        }
        c.put("collection", CatalogueActs.collected(c.store, c.session.accountId(), Ctx.s(car, "id")) ? "是" : "否");
        String status = seckill ? seckillStatus(car) : "";
        c.put("status", status);
        c.put("time", seckill ? seckillTime(car, status) : Ctx.s(car, "time"));
    }

    private void seccarlist(Ctx c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject car : ContentActs.carsOnSale(c.store)) {
            if (!"true".equals(Ctx.s(car, "seckill"))) {
                continue;
            }
            JsonObject o = row(c.store, car);
            String status = seckillStatus(car);
            o.addProperty("seckillvalue", Ctx.s(car, "seckillvalue"));
            o.addProperty("status", status);
            String left = seckillTime(car, status);
            o.addProperty("time", RUNNING.equals(status) && !left.isEmpty() ? left : String.valueOf(
                    Math.max(0, time(Ctx.s(car, "seckillstart")) / 1000)));
            o.addProperty("num", Ctx.s(car, "seckillnum").isEmpty() ? "1" : Ctx.s(car, "seckillnum"));
            rows.add(o);
        }
        int from = c.pageNum() * SECKILL_PAGE;
        c.put("carseclist", from >= rows.size() ? new ArrayList<JsonObject>()
                : rows.subList(from, Math.min(rows.size(), from + SECKILL_PAGE)));
    }

    private void carpersonlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        List<JsonObject> mine = c.store.find("cars", car -> a.id.equals(Ctx.s(car, "account_id")));
        mine.sort(Comparator.comparing((JsonObject o) -> Ctx.s(o, "time")).reversed());
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject car : mine) {
            JsonObject o = row(c.store, car);
            o.addProperty("status", Ctx.s(car, "status"));
            data.add(o);
        }
        c.put("data", data);
    }

    // ---- old find-car requests (car searches, as OrderActs keeps them) ----

    private static final String[] SEARCH_FIELDS = {"carbrand", "cartype", "carconfig", "carsource", "color", "region",
            "discharge", "deadline", "procedure", "tickettype", "ticketvalue", "config", "other", "name", "phone", "days"};

    private static String oldName(String status) {
        for (String[] n : OLD_NAMES) {
            if (n[0].equals(status)) {
                return n[1];
            }
        }
        return status;
    }

    private void mysearchrequest(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        for (String key : new String[]{"carsource", "carbrand", "cartype", "color", "region", "deadline", "name"}) {
            if (c.str(key).trim().isEmpty()) {
                c.fail("请填写完整的寻车信息");
                return;
            }
        }
        if (!ServiceActs.mobile(c.str("phone"))) {
            c.fail("请输入正确的手机号码");
            return;
        }
        if (c.integer("days", 0) < 1) {
            c.fail("请输入正确的有效期天数");
            return;
        }
        JsonObject s = new JsonObject();
        for (String key : SEARCH_FIELDS) {
            s.addProperty(key, c.str(key).trim());
        }
        JsonObject stored = OrderActs.newSearch(c.store, a, s,
                (c.str("carbrand") + " " + c.str("cartype") + " " + c.str("carconfig")).trim());
        c.put("id", Ctx.s(stored, "id"));
        for (String key : new String[]{"earnest", "body", "subject"}) {
            c.put(key, Ctx.s(stored, key));
        }
        c.put("type", OrderActs.TYPE_SEARCH);
    }

    private static String flag(String status) {
        if (UNPAID.equals(status)) {
            return "pay";
        }
        return SEARCHING.equals(status) || FOUND.equals(status) ? "look" : "no";
    }

    private void mysearchlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String content = c.str("content").trim();
        List<JsonObject> mine = c.store.find("searches", s -> a.id.equals(Ctx.s(s, "account_id"))
                && (content.isEmpty() || "全部".equals(content) || content.equals(oldName(Ctx.s(s, "status")))));
        List<JsonObject> data = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject s = mine.get(i);
            JsonObject o = Ctx.pick(s, "id", "carsource", "earnest", "color", "body", "subject", "region");
            o.addProperty("name", Ctx.s(s, "carname"));
            o.addProperty("time", Ctx.s(s, "ordertime"));
            o.addProperty("status", oldName(Ctx.s(s, "status")));
            o.addProperty("flag", flag(Ctx.s(s, "status")));
            data.add(o);
        }
        c.put("data", c.page(data));
    }

    private void mysearchdetail(Ctx c) {
        JsonObject s = c.mine("searches", "寻车记录不存在");
        if (s == null) {
            return;
        }
        JsonArray data = new JsonArray();
        for (JsonObject bid : c.store.find("bids", b -> Ctx.s(s, "id").equals(Ctx.s(b, "search_id")))) {
            JsonObject o = Ctx.pick(bid, "id", "name", "region", "company", "price", "time");
            o.addProperty("bidding_id", Ctx.s(bid, "id"));
            data.add(o);
        }
        c.put("data", data);
    }

    private void carsearchselect(Ctx c) {
        JsonObject s = c.mine("searches", "寻车记录不存在");
        if (s == null) {
            return;
        }
        JsonObject bid = c.store.get("bids", c.str("bidding_id"));
        if (bid == null || !Ctx.s(s, "id").equals(Ctx.s(bid, "search_id"))) {
            c.fail("竞价不存在");
            return;
        }
        if (!SEARCHING.equals(Ctx.s(s, "status"))) {
            c.fail("当前状态不能选择竞价");
            return;
        }
        c.store.update("searches", Ctx.s(s, "id"), r -> {
            r.addProperty("status", FOUND);
            r.addProperty("bidding_id", Ctx.s(bid, "id"));
        });
        c.put("info", "已选择" + Ctx.s(bid, "company") + "的竞价");
    }

    private void mysearchstop(Ctx c) {
        JsonObject s = c.mine("searches", "寻车记录不存在");
        if (s == null) {
            return;
        }
        String status = Ctx.s(s, "status");
        if (!UNPAID.equals(status) && !SEARCHING.equals(status)) {
            c.fail("当前状态不能停止寻车");
            return;
        }
        c.store.update("searches", Ctx.s(s, "id"), r -> r.addProperty("status", ENDED));
        c.put("info", "已停止寻车");
    }

    // ---- warehouses ----

    private void storecity(Ctx c) {
        Set<String> cities = new LinkedHashSet<>();
        for (JsonObject w : c.store.list("ycbstore")) {
            if (!Ctx.s(w, "city").isEmpty()) {
                cities.add(Ctx.s(w, "city"));
            }
        }
        c.put("data", new ArrayList<>(cities));
    }

    private void storelist(Ctx c) {
        String city = c.str("content").trim();
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject w : c.store.find("ycbstore", r -> city.equals(Ctx.s(r, "city")))) {
            JsonObject o = Ctx.pick(w, "id", "city", "company", "logo", "phone", "scope");
            if (Ctx.s(o, "company").isEmpty()) {
                o.addProperty("company", Ctx.s(w, "name"));
            }
            data.add(o);
        }
        c.put("data", c.page(data));
    }

    private void storerequest(Ctx c) {
        apply(c, STORE, "您的仓储已入驻", "company", "city", "scope", "name", "phone");
    }

    private void shoprequest(Ctx c) {
        apply(c, SHOP, "您已开通店铺", "corname", "corphone", "number", "companyname", "companyphone", "servicephone",
                "servicemail", "address");
    }

    /** Stores the form as the account's application of that kind, waiting for review. */
    private static void apply(Ctx c, String kind, String approvedText, String... keys) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        JsonObject app = c.store.application(a.id, kind);
        String state = app == null ? Account.AUTH_NONE : Ctx.s(app, "state");
        if (Account.AUTH_PENDING.equals(state) || Account.AUTH_APPROVED.equals(state)) {
            c.fail(Account.AUTH_PENDING.equals(state) ? "您的申请正在审核中" : approvedText);
            return;
        }
        JsonObject form = new JsonObject();
        for (String key : keys) {
            if (c.str(key).trim().isEmpty()) {
                c.fail("请填写完整的申请信息");
                return;
            }
            form.addProperty(key, c.str(key).trim());
        }
        c.store.submitApplication(a.id, kind, form);
        c.put("info", "申请已提交，请等待审核");
    }

    // ---- loans, bank instalments, financing, insurance ----

    /** Checks name, phone and region; false after failing the reply. */
    private static boolean contact(Ctx c) {
        if (c.str("name").trim().isEmpty() || c.str("region").trim().isEmpty()) {
            c.fail("请填写姓名和地区");
            return false;
        }
        if (!ServiceActs.mobile(c.str("phone"))) {
            c.fail("请输入正确的手机号码");
            return false;
        }
        return true;
    }

    private static JsonObject request(Ctx c, Account a, String type) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("account_id", a.id);
        r.addProperty("name", c.str("name").trim());
        r.addProperty("phone", c.str("phone").trim());
        r.addProperty("region", c.str("region").trim());
        r.addProperty("status", ServiceActs.STATUS_NEW);
        r.addProperty("time", Store.now());
        return r;
    }

    private void finance(Ctx c, String type, String... keys) {
        Account a = c.user();
        if (a == null || !contact(c)) {
            return;
        }
        for (String key : keys) {
            if (!"carconfig".equals(key) && c.str(key).trim().isEmpty()) {
                c.fail("请填写完整的申请信息");
                return;
            }
        }
        JsonObject r = request(c, a, type);
        for (String key : keys) {
            r.addProperty(key, c.str(key).trim());
        }
        c.store.insert("requests", r);
        c.put("info", "申请已提交，我们会尽快与您联系");
    }

    /** Parallel arrays, one entry per car: carbrand, cartype, carconfig, carnumber, price. */
    private void carbankrequest(Ctx c) {
        Account a = c.user();
        if (a == null || !contact(c)) {
            return;
        }
        String[] keys = {"carbrand", "cartype", "carconfig", "carnumber", "price"};
        JsonArray brands = c.array("carbrand");
        if (brands.size() == 0 || c.str("loan").trim().isEmpty()) {
            c.fail("请填写完整的申请信息");
            return;
        }
        JsonArray cars = new JsonArray();
        for (int i = 0; i < brands.size(); i++) {
            JsonObject car = new JsonObject();
            for (String key : keys) {
                JsonArray values = c.array(key);
                String v = i < values.size() ? Ctx.text(values.get(i)).trim() : "";
                if (v.isEmpty() && !"carconfig".equals(key)) {
                    c.fail("请填写完整的申请信息");
                    return;
                }
                car.addProperty(key, v);
            }
            cars.add(car);
        }
        JsonObject r = request(c, a, "carbank");
        r.add("cars", cars);
        r.addProperty("loan", c.str("loan").trim());
        c.store.insert("requests", r);
        c.put("info", "申请已提交，我们会尽快与您联系");
    }
}
