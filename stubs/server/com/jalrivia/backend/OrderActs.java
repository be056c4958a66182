/* Stand-in for the app's backend, which can't be had: buy orders, bookings, car searches and payment acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collections: {@code buyorders} (findcarrequest; buyer account_id, seller = the car's owner,
 * state in {@code code}: 01 待付款, 02 进行中, 03 待提车, 04 已完成, 05 已关闭), {@code bookorders}
 * (ycbcarrequest; {@code status} text), {@code searches} (quicksrhrequest; {@code status} text) and
 * {@code payments} (one per alipayinfo/wepayinfo request). No act marks a payment paid: that is
 * the payment provider's notice, which only tests send; transfers, shipping and found cars are
 * operator decisions ({@link #confirmTransfer}, {@link #refuseTransfer}, {@link #shipBooking},
 * {@link #foundCar}).
 */
public final class OrderActs implements Acts {

    /** Payment types: the collection an order of that type lives in. */
    public static final String TYPE_BUY = "buycar";
    public static final String TYPE_SEARCH = "searchcar";

    public static final String[] BUY_STATUS = {"", "待付款", "进行中", "待提车", "已完成", "已关闭"};

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/buywayread", this::buywayread);
        t.put("user/baoxianread", this::baoxianread);
        t.put("user/findcarrequest", this::findcarrequest);
        t.put("user/findmycarlist", Act.error(this::findmycarlist));
        t.put("user/findmycardetail", this::findmycardetail);
        t.put("user/findcancel", this::findcancel);
        t.put("user/findackreceive", this::findackreceive);
        t.put("user/findrefundrequest", Act.error(this::findrefundrequest));
        t.put("user/findreadtraffic", Act.error(this::findreadtraffic));

        t.put("user/bookwayread", this::bookwayread);
        t.put("user/ycbcarrequest", this::ycbcarrequest);
        t.put("user/bookorderlist", this::bookorderlist);
        t.put("user/bookorderdetail", this::bookorderdetail);
        t.put("user/bookorderread", this::bookorderread);
        t.put("user/ycbcarpay", this::ycbcarpay);
        t.put("user/bookorderack", this::bookorderack);
        t.put("user/bookordercancel", this::bookordercancel);

        t.put("user/quicksrhrequest", this::quicksrhrequest);
        t.put("user/quicksrhlist", this::quicksrhlist);
        t.put("user/quicksrhdetail", this::quicksrhdetail);
        t.put("user/quicksrhcancel", this::quicksrhcancel);

        t.put("user/alipayinfo", c -> payinfo(c, "支付宝"));
        t.put("user/wepayinfo", c -> payinfo(c, "微信"));
        t.put("user/checkalipayInfo", Act.error(this::checkalipayInfo));
        t.put("user/checkwepayInfo", Act.error(this::checkwepayInfo));
    }

    @Override
    public void init(Store store) {
        // The order badges of the Mine tab: my purchase orders waiting to be paid, handled, taken.
        store.onMycenter((a, reply) -> {
            reply.addProperty("waitpay", countBuy(store, a.id, "01"));
            reply.addProperty("waitsend", countBuy(store, a.id, "02"));
            reply.addProperty("waittake", countBuy(store, a.id, "03"));
        });
    }

    private static int countBuy(Store store, String accountId, String code) {
        return store.count("buyorders",
                o -> accountId.equals(Ctx.s(o, "account_id")) && code.equals(Ctx.s(o, "code")));
    }

    // ---- shared helpers ----

    /** The text of a buy order's state code. */
    public static String buyStatus(String code) {
        int i = code.isEmpty() ? 0 : Integer.parseInt(code);
        return i > 0 && i < BUY_STATUS.length ? BUY_STATUS[i] : "";
    }

    static String shopName(Store store, JsonObject car) {
        JsonObject shop = store.get("shops", Ctx.s(car, "shopid"));
        return shop != null ? Ctx.s(shop, "shopname") : Ctx.s(car, "shopname");
    }

    /** "1000" → "1000.00". */
    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal number(String s, BigDecimal def) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String orderNo(String id) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> Ctx.s(o, "ordertime")).reversed()
                .thenComparing(o -> Long.parseLong(Ctx.s(o, "id")), Comparator.reverseOrder()));
        return list;
    }

    private static JsonObject paybasic(JsonObject o, String type) {
        JsonObject p = new JsonObject();
        p.addProperty("id", Ctx.s(o, "id"));
        p.addProperty("type", type);
        p.addProperty("earnest", Ctx.s(o, "earnest"));
        p.addProperty("body", Ctx.s(o, "body"));
        p.addProperty("subject", Ctx.s(o, "subject"));
        return p;
    }

    // ---- buy orders ----

    private void buywayread(Ctx c) {
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject w : c.store.list("buyways")) {
            JsonObject o = Ctx.pick(w, "id", "name");
            o.add("bank", w.has("bank") ? w.get("bank") : new JsonArray());
            info.add(o);
        }
        c.put("info", info);
    }

    private void baoxianread(Ctx c) {
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject b : c.store.list("insurances")) {
            info.add(Ctx.pick(b, "_id", "name", "fid"));
        }
        c.put("info", info);
    }

    /** The car the request's id names, or null after failing the reply (also when the contact is missing). */
    private static JsonObject orderedCar(Ctx c) {
        JsonObject car = c.store.get("cars", c.str("id"));
        if (car == null) {
            c.fail("车辆不存在");
            return null;
        }
        if (c.str("name").trim().isEmpty() || c.str("phone").trim().isEmpty()) {
            c.fail("请填写联系人和联系电话");
            return null;
        }
        return car;
    }

    /** The fields a buy order and a booking share: the user's order of the car, at its price of priceKey. */
    private static JsonObject newOrder(Ctx c, Account a, JsonObject car, String priceKey) {
        JsonObject o = new JsonObject();
        o.addProperty("account_id", a.id);
        o.addProperty("seller", Ctx.s(car, "account_id"));
        o.addProperty("carid", Ctx.s(car, "id"));
        o.addProperty("carname", ContentActs.carName(car));
        o.addProperty("carsource", Ctx.s(car, "carsource"));
        o.addProperty("deadline", Ctx.s(car, "deadline"));
        o.addProperty("price", Ctx.s(car, priceKey));
        o.addProperty("pictureid", Ctx.first(ContentActs.pictures(car)));
        o.addProperty("name", c.str("name").trim());
        o.addProperty("phone", c.str("phone").trim());
        return o;
    }

    private void findcarrequest(Ctx c) {
        Account a = c.user();
        JsonObject car = a == null ? null : orderedCar(c);
        if (car == null) {
            return;
        }
        String buyway = c.str("buyway").trim();
        // The older order form (type "find") asks for no buy way; it sends an address instead.
        if (buyway.isEmpty() && !"find".equals(c.str("type"))) {
            c.fail("请选择购车方式");
            return;
        }
        int n = c.integer("buynumber", 0);
        if (n < 1) {
            c.fail("购车数量不正确");
            return;
        }
        String baoxianName = "";
        if (!c.str("baoxian").isEmpty()) {
            JsonObject b = c.store.get("insurances", c.str("baoxian"));
            if (b == null) {
                c.fail("车险不存在");
                return;
            }
            baoxianName = Ctx.s(b, "name");
        }
        String earnest = money(number(Ctx.text(c.store.data("buyearnest")), BigDecimal.ZERO)
                .multiply(BigDecimal.valueOf(n)));

        JsonObject o = newOrder(c, a, car, "price");
        o.addProperty("color", Ctx.s(car, "color"));
        o.addProperty("shopname", shopName(c.store, car));
        o.addProperty("buyway", buyway);
        o.addProperty("add", (c.str("province") + c.str("city") + c.str("address")).trim());
        o.addProperty("comment", c.str("comment"));
        o.addProperty("bankname", c.str("bankname"));
        o.addProperty("baoxian", baoxianName);
        o.addProperty("easybuy", c.str("easybuy"));
        o.addProperty("buynumber", String.valueOf(n));
        o.addProperty("ordertype", c.str("type"));
        o.addProperty("earnest", earnest);
        o.addProperty("body", ContentActs.carName(car) + " ×" + n);
        o.addProperty("subject", "购车订金");
        o.addProperty("code", "01");
        o.addProperty("ordertime", Store.now());
        o.addProperty("paytime", "");
        o.addProperty("payway", "");
        o.add("lookpictures", new JsonArray());
        o = c.store.insert("buyorders", o);
        c.store.update("buyorders", Ctx.s(o, "id"), r -> r.addProperty("orderid", orderNo(Ctx.s(r, "id"))));

        c.put("id", Ctx.s(o, "id"));
        c.put("earnest", earnest);
        c.put("body", Ctx.s(o, "body"));
        c.put("subject", Ctx.s(o, "subject"));
        c.put("type", TYPE_BUY);
    }

    /** The order the request's id names if the user is its buyer or seller, else null after failing the reply. */
    private static JsonObject partyOrder(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return null;
        }
        JsonObject o = c.store.get("buyorders", c.str("id"));
        if (o == null || !(a.id.equals(Ctx.s(o, "account_id")) || a.id.equals(Ctx.s(o, "seller")))) {
            c.fail("订单不存在");
            return null;
        }
        return o;
    }

    private static boolean hasPictures(JsonObject o) {
        return Ctx.arr(o, "lookpictures").size() > 0;
    }

    /** What the buyer may do with the order, as the screens read it. */
    private static void buyFlags(JsonObject o, JsonObject out) {
        String code = Ctx.s(o, "code");
        boolean unpaid = "01".equals(code);
        out.addProperty("pay", unpaid ? "true" : "false");
        out.addProperty("cancel", unpaid ? "true" : "false");
        out.addProperty("ack", "03".equals(code) ? "true" : "false");
        out.addProperty("lookpic", "04".equals(code) && hasPictures(o) ? "true" : "false");
        out.add("lookpictures", Ctx.arr(o, "lookpictures"));
        if (unpaid) {
            out.add("paybasic", paybasic(o, TYPE_BUY));
        }
    }

    static String buyWay(JsonObject o) {
        String bank = Ctx.s(o, "bankname");
        return bank.isEmpty() ? Ctx.s(o, "buyway") : Ctx.s(o, "buyway") + "(" + bank + ")";
    }

    /**
     * The tab of findmycarlist or findselledcarlist (or the older screens' filter) an order belongs
     * to; paidTab is that list's name for the paid orders.
     */
    static boolean inTab(JsonObject o, String content, String paidTab) {
        String code = Ctx.s(o, "code");
        if (content.equals(paidTab)) {
            return "02".equals(code);
        }
        switch (content) {
            case "":
            case "全部":
                return true;
            case "已发货":
                return "03".equals(code);
            case "失效":
                return "05".equals(code);
            case "退款订单":
                return o.has("refund");
            default:
                return content.equals(buyStatus(code));
        }
    }

    private void findmycarlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String content = c.str("content");
        List<JsonObject> mine = newestFirst(c.store.find("buyorders",
                o -> a.id.equals(Ctx.s(o, "account_id")) && inTab(o, content, "待发货")));
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject o : c.page(mine)) {
            JsonObject row = Ctx.pick(o, "id", "orderid", "carname", "price", "earnest", "pictureid",
                    "payway", "buynumber", "name", "phone", "shopname", "carsource", "color", "deadline",
                    "body", "subject", "add");
            row.addProperty("status", buyStatus(Ctx.s(o, "code")));
            JsonObject car = c.store.get("cars", Ctx.s(o, "carid"));
            row.addProperty("sale", car == null || Ctx.s(car, "sale").isEmpty() ? "0" : Ctx.s(car, "sale"));
            row.addProperty("time", Ctx.s(o, "ordertime"));
            row.addProperty("type", TYPE_BUY);
            row.addProperty("seckill", "false");
            row.addProperty("traffic", o.has("logistics") ? "true" : "false");
            // The older list (car/MyGarageActivity) shows its refund button when refund is "true".
            String refundname = o.has("refund") ? "查看退款" : "02".equals(Ctx.s(o, "code")) ? "申请退款" : "";
            row.addProperty("refund", refundname.isEmpty() ? "false" : "true");
            row.addProperty("refundname", refundname);
            buyFlags(o, row);
            data.add(row);
        }
        c.put("content", content);
        c.put("data", data);
    }

    private void findmycardetail(Ctx c) {
        // The screen reads info unguarded, so even a failed reply carries one.
        c.put("info", new JsonObject());
        JsonObject o = c.mine("buyorders", "订单不存在");
        if (o == null) {
            return;
        }
        String code = Ctx.s(o, "code");
        JsonObject info = Ctx.pick(o, "id", "orderid", "name", "phone", "baoxian", "easybuy", "pictureid",
                "carname", "carsource", "deadline", "price", "earnest", "ordertime", "shopname", "paytime",
                "payway", "carid", "buynumber");
        info.addProperty("code", code);
        info.addProperty("status", buyStatus(code));
        info.addProperty("buyway", buyWay(o));
        info.addProperty("payed", Ctx.s(o, "paytime").isEmpty() ? "false" : "true");
        if (o.has("refund")) {
            // The older refund screen reads the refund with the order.
            JsonObject refund = o.getAsJsonObject("refund");
            info.addProperty("refundname", Ctx.s(refund, "state"));
            info.addProperty("refundcomment", Ctx.s(refund, "comment"));
            info.addProperty("refundmoney", Ctx.s(refund, "money"));
        }
        buyFlags(o, info);
        c.put("info", info);
    }

    /** Cancels an unpaid order; its buyer or its seller may. */
    private void findcancel(Ctx c) {
        JsonObject o = partyOrder(c);
        if (o == null) {
            return;
        }
        if (!"01".equals(Ctx.s(o, "code"))) {
            c.fail("订单已支付或已关闭，不能取消");
            return;
        }
        c.store.update("buyorders", Ctx.s(o, "id"), r -> r.addProperty("code", "05"));
        c.put("info", "取消成功");
    }

    /** The buyer takes the car: the sale is completed, and the deposit paid goes to a seller's wallet. */
    private void findackreceive(Ctx c) {
        JsonObject o = c.mine("buyorders", "订单不存在");
        if (o == null) {
            return;
        }
        if (!"03".equals(Ctx.s(o, "code"))) {
            c.fail("车辆尚未到提车环节");
            return;
        }
        c.store.update("buyorders", Ctx.s(o, "id"), r -> {
            r.addProperty("code", "04");
            r.addProperty("taketime", Store.now());
        });
        if (!Ctx.s(o, "seller").isEmpty()) {
            WalletActs.trade(c.store, Ctx.s(o, "seller"), number(Ctx.s(o, "earnest"), BigDecimal.ZERO),
                    "销售收入", null);
        }
        c.put("info", "确认提车成功");
    }

    /** The older order list: the buyer asks for the deposit of a paid order back. */
    private void findrefundrequest(Ctx c) {
        JsonObject o = c.mine("buyorders", "订单不存在");
        if (o == null) {
            return;
        }
        if (!"02".equals(Ctx.s(o, "code")) || o.has("refund")) {
            c.fail("该订单不能申请退款");
            return;
        }
        BigDecimal asked = number(c.str("money"), null);
        if (asked == null || asked.signum() <= 0 || asked.compareTo(number(Ctx.s(o, "earnest"), BigDecimal.ZERO)) > 0) {
            c.fail("退款金额不正确");
            return;
        }
        JsonObject refund = new JsonObject();
        refund.addProperty("money", money(asked));
        refund.addProperty("comment", c.str("comment"));
        refund.addProperty("state", "退款中");
        refund.addProperty("time", Store.now());
        c.store.update("buyorders", Ctx.s(o, "id"), r -> r.add("refund", refund));
        c.put("info", "退款申请已提交");
    }

    /** The logistics of a shipped order (written by the seller's findsendcar under "logistics"). */
    private void findreadtraffic(Ctx c) {
        JsonObject o = partyOrder(c);
        if (o == null) {
            return;
        }
        JsonElement l = o.get("logistics");
        if (l == null || !l.isJsonObject()) {
            c.fail("暂无物流信息");
            return;
        }
        JsonObject logistics = l.getAsJsonObject();
        for (String k : new String[]{"company", "name", "number", "phone"}) {
            c.put(k, Ctx.s(logistics, k));
        }
    }

    // ---- bookings ----

    private void bookwayread(Ctx c) {
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject w : c.store.list("bookways")) {
            info.add(Ctx.pick(w, "name", "ratio"));
        }
        c.put("info", info);
    }

    private void ycbcarrequest(Ctx c) {
        Account a = c.user();
        JsonObject car = a == null ? null : orderedCar(c);
        if (car == null) {
            return;
        }
        String way = c.str("way");
        List<JsonObject> ways = c.store.find("bookways", w -> way.equals(Ctx.s(w, "name")));
        if (ways.isEmpty()) {
            c.fail("请选择预定方式");
            return;
        }
        int n = c.integer("buynumber", 0);
        if (n < 1) {
            c.fail("预定数量不正确");
            return;
        }
        // In 万, as the screen shows it: supply price × ratio% × number.
        BigDecimal earnest = number(Ctx.s(car, "supplyprice"), BigDecimal.ZERO)
                .multiply(number(Ctx.s(ways.get(0), "ratio"), BigDecimal.ZERO))
                .multiply(BigDecimal.valueOf(n)).divide(BigDecimal.valueOf(100));

        JsonObject o = newOrder(c, a, car, "supplyprice");
        o.addProperty("address", (c.str("province") + c.str("city") + " " + c.str("address")).trim());
        o.addProperty("way", way);
        o.addProperty("buynumber", String.valueOf(n));
        o.addProperty("earnest", money(earnest));
        o.addProperty("status", "待付款");
        o.addProperty("ordertime", Store.now());
        for (String k : new String[]{"paytime", "paypic", "auditcontent", "audittime", "traffic", "trafficnumber"}) {
            o.addProperty(k, "");
        }
        o = c.store.insert("bookorders", o);
        c.put("id", Ctx.s(o, "id"));
    }

    private void bookorderlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String type = c.str("type");
        List<JsonObject> mine = newestFirst(c.store.find("bookorders", o -> a.id.equals(Ctx.s(o, "account_id"))
                && ("全部".equals(type) || type.equals(Ctx.s(o, "status")))));
        List<JsonObject> info = new ArrayList<>();
        for (JsonObject o : c.page(mine)) {
            JsonObject row = Ctx.pick(o, "id", "status", "carname", "pictureid", "earnest", "price");
            row.addProperty("time", Ctx.s(o, "ordertime"));
            info.add(row);
        }
        c.put("type", type);
        c.put("info", info);
    }

    private void bookorderdetail(Ctx c) {
        JsonObject o = c.mine("bookorders", "订单不存在");
        if (o != null) {
            c.put("info", Ctx.pick(o, "id", "name", "phone", "address", "pictureid", "carname", "deadline",
                    "carsource", "price", "earnest", "ordertime", "paytime", "auditcontent", "audittime", "way",
                    "paypic", "trafficnumber", "traffic", "status", "buynumber"));
        }
    }

    /** Where to transfer the booking money. */
    private void bookorderread(Ctx c) {
        JsonObject o = c.mine("bookorders", "订单不存在");
        if (o == null) {
            return;
        }
        JsonElement acc = c.store.data("transferaccount");
        if (acc != null && acc.isJsonObject()) {
            c.put("bank", Ctx.s(acc.getAsJsonObject(), "bank"));
            c.put("cardid", Ctx.s(acc.getAsJsonObject(), "cardid"));
            c.put("name", Ctx.s(acc.getAsJsonObject(), "name"));
        }
        c.put("earnest", Ctx.s(o, "earnest"));
    }

    /** The buyer hands in the voucher of a bank transfer; an operator checks it. */
    private void ycbcarpay(Ctx c) {
        JsonObject o = c.mine("bookorders", "订单不存在");
        if (o == null) {
            return;
        }
        if (!"待付款".equals(Ctx.s(o, "status"))) {
            c.fail("该订单无需支付");
            return;
        }
        String pic = c.str("paypic").trim();
        if (pic.isEmpty() || c.store.file(pic) == null) {
            c.fail("请上传支付凭证");
            return;
        }
        c.store.update("bookorders", Ctx.s(o, "id"), r -> {
            r.addProperty("paypic", pic);
            r.addProperty("paytime", Store.now());
            r.addProperty("status", "支付审核中");
            r.addProperty("auditcontent", "");
            r.addProperty("audittime", "");
        });
        c.put("info", "支付凭证已提交，请等待审核");
    }

    private void bookorderack(Ctx c) {
        JsonObject o = c.mine("bookorders", "订单不存在");
        if (o == null) {
            return;
        }
        if (!"待收货".equals(Ctx.s(o, "status"))) {
            c.fail("车辆尚未发货");
            return;
        }
        c.store.update("bookorders", Ctx.s(o, "id"), r -> r.addProperty("status", "已完成"));
        c.put("info", "确认收货成功");
    }

    /** A booking can be cancelled until it is shipped. */
    private void bookordercancel(Ctx c) {
        JsonObject o = c.mine("bookorders", "订单不存在");
        if (o == null) {
            return;
        }
        String s = Ctx.s(o, "status");
        if (!("待付款".equals(s) || "支付审核中".equals(s) || "待发货".equals(s))) {
            c.fail("订单当前状态不能取消");
            return;
        }
        c.store.update("bookorders", Ctx.s(o, "id"), r -> r.addProperty("status", "已关闭"));
        c.put("info", "取消成功");
    }

    // ---- car searches ----

    private static String modelPicture(Store store, String brand, String type) {
        for (JsonObject b : store.find("brands", o -> brand.equals(Ctx.s(o, "type")))) {
            for (JsonElement m : Ctx.arr(b, "subtype")) {
                if (type.equals(Ctx.s(m.getAsJsonObject(), "type"))) {
                    return Ctx.s(m.getAsJsonObject(), "picture");
                }
            }
        }
        return "";
    }

    private static final String[] SEARCH_FIELDS = {"carsource", "carbrand", "cartype", "carconfig", "discharge",
            "color", "region", "deadline", "procedure", "tickettype", "ticketvalue", "config", "other", "name",
            "phone", "days", "reference"};

    private void quicksrhrequest(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        JsonObject o = new JsonObject();
        for (String k : SEARCH_FIELDS) {
            o.addProperty(k, c.str(k).trim());
        }
        for (String k : new String[]{"carsource", "carbrand", "cartype", "color", "region", "deadline", "days"}) {
            if (Ctx.s(o, k).isEmpty()) {
                c.fail("请填写完整的寻车信息");
                return;
            }
        }
        if (c.integer("days", 0) < 1) {
            c.fail("请输入正确的寻车天数");
            return;
        }
        o = newSearch(c.store, a, o,
                (Ctx.s(o, "carbrand") + " " + Ctx.s(o, "cartype") + " " + Ctx.s(o, "carconfig")).trim());

        c.put("id", Ctx.s(o, "id"));
        for (String k : new String[]{"earnest", "body", "subject", "carname", "picture"}) {
            c.put(k, Ctx.s(o, k));
        }
        c.put("type", TYPE_SEARCH);
    }

    /**
     * Stores a car search of the user from the fields sent (o) and its name: unpaid, with the
     * deposit and the time to pay that the data file gives. Returns it with its order number.
     */
    static JsonObject newSearch(Store store, Account a, JsonObject o, String carname) {
        long payMinutes = number(Ctx.text(store.data("searchpayminutes")), BigDecimal.ZERO).longValue();
        o.addProperty("account_id", a.id);
        o.addProperty("carname", carname);
        o.addProperty("picture", modelPicture(store, Ctx.s(o, "carbrand"), Ctx.s(o, "cartype")));
        o.addProperty("earnest", money(number(Ctx.text(store.data("searchearnest")), BigDecimal.ZERO)));
        o.addProperty("body", "寻车 " + carname);
        o.addProperty("subject", "寻车订金");
        o.addProperty("status", "待付款");
        o.addProperty("ordertime", Store.now());
        o.addProperty("payby", System.currentTimeMillis() + payMinutes * 60000L);
        o.addProperty("paytime", "");
        String id = Ctx.s(store.insert("searches", o), "id");
        return store.update("searches", id, r -> r.addProperty("orderid", orderNo(id)));
    }

    /** Milliseconds left: to pay an unpaid search, or of the days asked for once it is paid. */
    private static long left(JsonObject o) {
        String s = Ctx.s(o, "status");
        long end;
        if ("待付款".equals(s) && o.has("payby")) {
            end = o.get("payby").getAsLong();
        } else if ("寻车中".equals(s) && o.has("paidat")) {
            end = o.get("paidat").getAsLong()
                    + number(Ctx.s(o, "days"), BigDecimal.ZERO).longValue() * 86400000L;
        } else {
            return 0;
        }
        return Math.max(0, end - System.currentTimeMillis());
    }

    /** A search ends by itself when its time to pay, or its days of searching, are over. */
    private static JsonObject search(Store store, String id) {
        JsonObject o = store.get("searches", id);
        if (o == null) {
            List<JsonObject> byNo = store.find("searches", r -> id.equals(Ctx.s(r, "orderid")));
            o = byNo.isEmpty() ? null : byNo.get(0);
        }
        String s = o == null ? "" : Ctx.s(o, "status");
        if (("待付款".equals(s) || "寻车中".equals(s)) && left(o) == 0) {
            o = store.update("searches", Ctx.s(o, "id"), r -> r.addProperty("status", "已结束"));
        }
        return o;
    }

    /** The user's search named by the request's id (or order number), or null after failing the reply. */
    private static JsonObject mySearch(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return null;
        }
        JsonObject o = search(c.store, c.str("id"));
        if (o == null || !a.id.equals(Ctx.s(o, "account_id"))) {
            c.fail("寻车订单不存在");
            return null;
        }
        return o;
    }

    private void quicksrhlist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String content = c.str("content");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject s : c.store.find("searches", o -> a.id.equals(Ctx.s(o, "account_id")))) {
            s = search(c.store, Ctx.s(s, "id"));
            if ("全部".equals(content) || content.equals(Ctx.s(s, "status"))) {
                mine.add(s);
            }
        }
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject o : c.page(newestFirst(mine))) {
            JsonObject row = Ctx.pick(o, "id", "orderid", "status", "earnest");
            row.addProperty("name", Ctx.s(o, "carname"));
            row.addProperty("carpicture", Ctx.s(o, "picture"));
            row.addProperty("time", Ctx.s(o, "ordertime"));
            row.add("paybasic", paybasic(o, TYPE_SEARCH));
            data.add(row);
        }
        c.put("content", content);
        c.put("data", data);
    }

    private void quicksrhdetail(Ctx c) {
        JsonObject o = mySearch(c);
        if (o == null) {
            return;
        }
        JsonObject info = Ctx.pick(o, "_id", "carbrand", "carconfig", "carsource", "color", "region", "discharge",
                "deadline", "procedure", "tickettype", "ticketvalue", "config", "days", "ordertime", "other",
                "earnest", "reference", "name", "paytime", "body", "subject", "status", "orderid");
        info.addProperty("type", Ctx.s(o, "cartype"));
        info.addProperty("lefttime", left(o) / 1000);
        c.put("info", info);
    }

    private void quicksrhcancel(Ctx c) {
        JsonObject o = mySearch(c);
        if (o == null) {
            return;
        }
        String s = Ctx.s(o, "status");
        if (!("待付款".equals(s) || "寻车中".equals(s))) {
            c.fail("该寻车订单已结束");
            return;
        }
        c.store.update("searches", Ctx.s(o, "id"), r -> r.addProperty("status", "已结束"));
        c.put("info", "取消成功");
    }

    // ---- payment ----

    /** The order a payment type and id name, if it is the user's and waits for its deposit. */
    private static JsonObject payable(Ctx c, Account a, String type, String id) {
        JsonObject o;
        boolean unpaid;
        if (TYPE_BUY.equals(type)) {
            o = c.store.get("buyorders", id);
            unpaid = o != null && "01".equals(Ctx.s(o, "code"));
        } else if (TYPE_SEARCH.equals(type)) {
            o = search(c.store, id);
            unpaid = o != null && "待付款".equals(Ctx.s(o, "status"));
        } else {
            o = null;
            unpaid = false;
        }
        if (o == null || !a.id.equals(Ctx.s(o, "account_id"))) {
            c.fail("订单不存在");
            return null;
        }
        if (!unpaid) {
            c.fail("该订单无需支付");
            return null;
        }
        return o;
    }

    /**
     * alipayinfo / wepayinfo: a signed payment request for the stored order's deposit (the amount
     * comes from the order, not from the request).
     */
    private void payinfo(Ctx c, String way) throws Exception {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String type = c.str("type");
        JsonObject o = payable(c, a, type, c.str("id"));
        if (o == null) {
            return;
        }
        JsonObject merchant = c.store.data("payment").getAsJsonObject();
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("orderid", Ctx.s(o, "id"));
        p.addProperty("account_id", a.id);
        p.addProperty("money", Ctx.s(o, "earnest"));
        p.addProperty("way", way);
        p.addProperty("state", "待支付");
        p.addProperty("time", Store.now());
        p = c.store.insert("payments", p);
        String tradeNo = Ctx.s(p, "id");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String key = Ctx.s(merchant, "signkey");

        if ("支付宝".equals(way)) {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", tradeNo);
            biz.addProperty("total_amount", Ctx.s(o, "earnest"));
            biz.addProperty("subject", Ctx.s(o, "subject"));
            biz.addProperty("body", Ctx.s(o, "body"));
            TreeMap<String, String> params = new TreeMap<>();
            params.put("app_id", Ctx.s(merchant, "alipayappid"));
            params.put("method", "alipay.trade.app.pay");
            params.put("charset", "utf-8");
            params.put("sign_type", "MD5");
            params.put("timestamp", Store.now());
            params.put("version", "1.0");
            params.put("biz_content", biz.toString());
            StringBuilder plain = new StringBuilder();
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(encoded.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8.name()));
            }
            encoded.append("&sign=").append(md5(plain + key));
            c.put("data", encoded.toString());
        } else {
            String nonce = Long.toHexString(RANDOM.nextLong());
            TreeMap<String, String> params = new TreeMap<>();
            params.put("appid", Ctx.s(merchant, "wxappid"));
            params.put("partnerid", Ctx.s(merchant, "wxpartnerid"));
            params.put("prepayid", tradeNo);
            params.put("noncestr", nonce);
            params.put("timestamp", timestamp);
            params.put("package", "Sign=WXPay");
            StringBuilder plain = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            plain.append("key=").append(key);
            for (Map.Entry<String, String> e : params.entrySet()) {
                c.put(e.getKey(), e.getValue());
            }
            c.put("sign", md5(plain.toString()).toUpperCase());
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The older pay screen asks after an Alipay payment; only the provider's notice makes it paid. */
    private void checkalipayInfo(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        List<JsonObject> mine = c.store.find("payments",
                p -> a.id.equals(Ctx.s(p, "account_id")) && "支付宝".equals(Ctx.s(p, "way")));
        mine.sort(Comparator.comparing((JsonObject p) -> Long.parseLong(Ctx.s(p, "id"))).reversed());
        if (!mine.isEmpty() && "已支付".equals(Ctx.s(mine.get(0), "state"))) {
            c.put("info", "支付成功");
            return;
        }
        if (c.str("memo").isEmpty()) {
            c.put("memo", "支付未完成");
        }
        c.fail("支付未完成");
    }

    /** The older pay screen asks after a WeChat payment: the order's state. */
    private void checkwepayInfo(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String id = c.str("id");
        String type = c.str("type");
        if (TYPE_SEARCH.equals(type)) {
            JsonObject o = search(c.store, id);
            c.put("status", o == null || !a.id.equals(Ctx.s(o, "account_id")) ? "订单不存在" : Ctx.s(o, "status"));
            return;
        }
        JsonObject o = c.store.get("buyorders", id);
        if (o == null || !a.id.equals(Ctx.s(o, "account_id"))) {
            c.put("status", "订单不存在");
            return;
        }
        // The older screens call a paid order waiting for the dealer "待发货".
        String code = Ctx.s(o, "code");
        c.put("status", "02".equals(code) ? "待发货" : buyStatus(code));
    }

    // ---- the operator (no screen; tests call these) ----

    /** Operator: the transfer of a booking under review has arrived. */
    public static boolean confirmTransfer(Store store, String bookingId) {
        return audit(store, bookingId, "待发货", "确认到账");
    }

    /** Operator: the voucher of a booking under review is refused; the buyer may hand in another. */
    public static boolean refuseTransfer(Store store, String bookingId, String reason) {
        return audit(store, bookingId, "待付款", reason);
    }

    private static boolean audit(Store store, String id, String status, String content) {
        JsonObject o = store.get("bookorders", id);
        if (o == null || !"支付审核中".equals(Ctx.s(o, "status"))) {
            return false;
        }
        store.update("bookorders", id, r -> {
            r.addProperty("status", status);
            r.addProperty("auditcontent", content);
            r.addProperty("audittime", Store.now());
        });
        return true;
    }

    /** Operator: a paid booking's car leaves with this carrier and waybill number. */
    public static boolean shipBooking(Store store, String bookingId, String traffic, String trafficnumber) {
        JsonObject o = store.get("bookorders", bookingId);
        if (o == null || !"待发货".equals(Ctx.s(o, "status"))) {
            return false;
        }
        store.update("bookorders", bookingId, r -> {
            r.addProperty("status", "待收货");
            r.addProperty("traffic", traffic);
            r.addProperty("trafficnumber", trafficnumber);
        });
        return true;
    }

    /** Operator: a car was found for a paid search. */
    public static boolean foundCar(Store store, String searchId) {
        JsonObject o = store.get("searches", searchId);
        if (o == null || !"寻车中".equals(Ctx.s(o, "status"))) {
            return false;
        }
        store.update("searches", searchId, r -> r.addProperty("status", "已寻到"));
        return true;
    }
}
