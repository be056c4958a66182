/* Stand-in for the app's backend, which can't be had: service acts. */
package com.jalrivia.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Warehouses, repair shops, service outlets and logistics companies (read from data.json), and the
 * service requests a user makes (oversea import, modification, transport, cooperation), kept in the
 * shared collection "requests" and listed back by myometlist.
 */
final class ServiceActs implements Acts {

    /** A request waits for an operator (Store.approveRequest, refuseRequest); no screen decides it. */
    static final String STATUS_NEW = "未审核";

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final String[] SITE_FIELDS = {"name", "province", "city", "address", "latitude", "longitude"};
    private static final String[] OUTLET_FIELDS = {"_id", "province", "city", "address", "company", "name",
            "phone", "telephone", "type", "status", "person_id", "et", "ut"};

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/ycbstorelist", c -> sites(c, "ycbstore"));
        t.put("user/mendsitelist", c -> sites(c, "mendsite"));
        t.put("user/websitelist", this::websitelist);
        t.put("user/cooperationlist", this::cooperationlist);
        t.put("user/cooperationdetail", this::cooperationdetail);
        t.put("user/abroadrequest", Act.error(this::abroadrequest));
        t.put("user/modifyrequest", Act.error(this::modifyrequest));
        t.put("user/carfastrequest", Act.error(this::carfastrequest));
        t.put("user/cooperationrequest", this::cooperationrequest);
        t.put("user/myometlist", this::myometlist);
    }

    // ---- places ----

    /** The records of a collection in the asked province and city ("" for all). */
    private static List<JsonObject> inRegion(Ctx c, String collection) {
        final String province = c.str("province").trim();
        final String city = c.str("city").trim();
        return c.store.find(collection, r -> (province.isEmpty() || province.equals(Ctx.s(r, "province")))
                && (city.isEmpty() || city.equals(Ctx.s(r, "city"))));
    }

    private static List<JsonObject> rows(List<JsonObject> records, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            out.add(Ctx.pick(r, keys));
        }
        return out;
    }

    private void sites(Ctx c, String collection) {
        c.put("info", rows(c.page(inRegion(c, collection)), SITE_FIELDS));
    }

    /** Both consumers: CommonActivity reads info, OfflineShopActivity (no paging) websitelist. */
    private void websitelist(Ctx c) {
        List<JsonObject> outlets = inRegion(c, "website");
        List<JsonObject> page = c.has("page_size") ? c.page(outlets) : outlets;
        c.put("info", rows(page, SITE_FIELDS));
        c.put("websitelist", rows(page, OUTLET_FIELDS));
    }

    private void cooperationlist(Ctx c) {
        c.put("info", rows(c.page(inRegion(c, "logistics")),
                "_id", "province", "companyname", "companyadd", "latitude", "longitude"));
    }

    private void cooperationdetail(Ctx c) {
        JsonObject company = c.store.get("logistics", c.str("id"));
        if (company == null) {
            c.fail("物流公司不存在");
            return;
        }
        c.put("info", Ctx.pick(company, "_id", "companyname", "address", "latitude", "longitude",
                "phone", "comment", "pictures"));
    }

    // ---- requests ----

    /** A phone the requests accept: an 11-digit mobile number. */
    static boolean mobile(String phone) {
        return MOBILE.matcher(phone.trim()).matches();
    }

    private static String carname(Ctx c) {
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"carbrand", "cartype", "carconfig"}) {
            String v = c.str(key).trim();
            if (!v.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(v);
            }
        }
        return sb.toString();
    }

    /** A new request of the user: the fields sent, then type, status, time and the owner. */
    private static JsonObject request(Ctx c, Account user, String type, String... keys) {
        JsonObject r = Ctx.pick(c.req, keys);
        r.addProperty("type", type);
        r.addProperty("status", STATUS_NEW);
        r.addProperty("time", Store.now());
        r.addProperty("account_id", user.id);
        return r;
    }

    private void abroadrequest(Ctx c) {
        Account user = c.user();
        if (user == null) {
            return;
        }
        if (c.str("name").trim().isEmpty() || c.str("carconfig").isEmpty() || c.str("city").isEmpty()) {
            c.fail("请填写完整的购车信息");
            return;
        }
        if (!mobile(c.str("phone"))) {
            c.fail("请输入正确的手机号码");
            return;
        }
        JsonObject r = request(c, user, "abroad", "name", "phone", "carbrand", "cartype", "carconfig", "city", "time");
        r.addProperty("carname", carname(c));
        r.addProperty("outtime", c.str("time"));
        r.addProperty("content", "意向城市：" + c.str("city"));
        c.store.insert("requests", r);
        c.put("info", "海外购车申请已提交，我们会尽快与您联系");
    }

    private void modifyrequest(Ctx c) {
        Account user = c.user();
        if (user == null) {
            return;
        }
        if (c.str("name").trim().isEmpty() || c.str("city").isEmpty() || c.str("carbrand").isEmpty()
                || c.str("modify").trim().isEmpty()) {
            c.fail("请填写完整的改装信息");
            return;
        }
        if (!mobile(c.str("phone"))) {
            c.fail("请输入正确的手机号码");
            return;
        }
        JsonObject r = request(c, user, "modify", "name", "phone", "city", "carbrand", "cartype", "carconfig",
                "modify", "comment");
        r.addProperty("carname", carname(c));
        r.addProperty("content", c.str("comment"));
        c.store.insert("requests", r);
        c.put("info", "改装申请已提交，我们会尽快与您联系");
    }

    private void carfastrequest(Ctx c) {
        Account user = c.user();
        if (user == null) {
            return;
        }
        JsonObject company = c.store.get("logistics", c.str("cooperationid"));
        if (company == null) {
            c.fail("物流公司不存在");
            return;
        }
        if (c.str("source").isEmpty() || c.str("destination").isEmpty() || c.str("carconfig").isEmpty()
                || c.integer("carnumber", 0) <= 0) {
            c.fail("请填写完整的运输信息");
            return;
        }
        if (c.str("name").trim().isEmpty() || !mobile(c.str("phone"))) {
            c.fail("请输入正确的联系人和手机号码");
            return;
        }
        JsonObject r = request(c, user, "express", "source", "destination", "carbrand", "cartype", "carconfig",
                "trantype", "carprice", "carnumber", "cooperationid", "longitude", "latitude", "name", "phone");
        r.addProperty("carname", carname(c));
        r.addProperty("cooperationname", Ctx.s(company, "companyname"));
        r.addProperty("companyname", Ctx.s(company, "companyname"));
        r.addProperty("content", c.str("trantype") + " " + c.str("carnumber") + "辆");
        c.store.insert("requests", r);
        c.put("info", "下单成功，" + Ctx.s(company, "companyname") + "会尽快与您联系");
    }

    /** Two senders: i323 reads the failure from error, i904 from ustr; both get it. */
    private void cooperationrequest(Ctx c) {
        Account user = c.store.account(c.session.accountId());
        String refusal = null;
        if (user == null) {
            refusal = "请先登录";
        } else if (c.str("companyname").trim().isEmpty() || c.str("name").trim().isEmpty()) {
            refusal = "请填写公司名称和负责人";
        } else if (!mobile(c.str("phone"))) {
            refusal = "请输入正确的手机号码";
        }
        if (refusal != null) {
            c.fail(refusal);
            c.put("error", refusal);
            return;
        }
        JsonObject r = request(c, user, "cooperation", "province", "city", "latitude", "longitude", "address",
                "companyname", "companyadd", "name", "phone", "telephone", "comment", "pictures");
        if (!r.has("companyadd")) {
            r.addProperty("companyadd", c.str("address"));
        }
        r.add("pictures", c.array("pictures"));
        r.addProperty("content", c.str("comment"));
        c.store.insert("requests", r);
        c.put("info", "合作申请已提交，请等待审核");
    }

    private void myometlist(Ctx c) {
        Account user = c.user();
        if (user == null) {
            return;
        }
        final String type = c.str("type");
        List<JsonObject> mine = c.store.find("requests",
                r -> user.id.equals(Ctx.s(r, "account_id")) && type.equals(Ctx.s(r, "type")));
        mine.sort(Comparator.comparing((JsonObject r) -> Ctx.s(r, "time"))
                .thenComparing(r -> Long.parseLong(Ctx.s(r, "id"))).reversed());
        c.put("data", rows(c.page(mine), "id", "type", "status", "time", "content", "modify", "carname",
                "outtime", "companyname", "cooperationname", "source", "destination", "companyadd"));
    }
}
