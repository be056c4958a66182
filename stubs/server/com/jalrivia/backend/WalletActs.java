/* Stand-in for the app's backend, which can't be had: wallet acts. */
package com.jalrivia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * user/mywallet, tradelist and mywithdraw over the "trades" collection. A balance moves only
 * together with a trade record, through {@link #trade}.
 */
public final class WalletActs implements Acts {

    /** trade_type of a withdrawal. */
    public static final String WITHDRAW = "提现";

    @Override
    public void register(Map<String, Act> t) {
        t.put("user/mywallet", Act.error(this::mywallet));
        t.put("user/tradelist", this::tradelist);
        t.put("user/mywithdraw", this::mywithdraw);
    }

    /**
     * Records a trade of the account and moves its balance by value (negative for money paid
     * out). A completed sale records the seller's 销售收入 through it; a test credits an account
     * through it as an operator would. Returns the stored trade, or null (nothing recorded) when the balance
     * would go below 0.
     */
    public static JsonObject trade(Store store, String accountId, BigDecimal value, String tradeType,
                                   JsonObject extra) {
        synchronized (store) {
            if (!store.addBalance(accountId, value)) {
                return null;
            }
            JsonObject t = extra == null ? new JsonObject() : extra.deepCopy();
            t.addProperty("account_id", accountId);
            t.addProperty("value", value.setScale(2, RoundingMode.HALF_UP).toPlainString());
            t.addProperty("trade_type", tradeType);
            t.addProperty("time", Store.now());
            return store.insert("trades", t);
        }
    }

    /** The account's trades, newest first. */
    public static List<JsonObject> trades(Store store, String accountId) {
        List<JsonObject> list = store.find("trades", r -> accountId.equals(Ctx.s(r, "account_id")));
        Collections.reverse(list);
        return list;
    }

    private void mywallet(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        c.put("money", a.money());
        c.put("money_all", a.money());
        JsonElement banks = c.store.data("receipt");
        c.put("receipt", banks != null && banks.isJsonArray() ? banks : new JsonArray());
    }

    private void tradelist(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        JsonArray info = new JsonArray();
        for (JsonObject t : c.page(trades(c.store, a.id))) {
            info.add(Ctx.pick(t, "id", "value", "trade_type", "time"));
        }
        c.put("info", info);
    }

    private void mywithdraw(Ctx c) {
        Account a = c.user();
        if (a == null) {
            return;
        }
        String name = c.str("name").trim();
        String way = c.str("way").trim();
        String number = c.str("number").trim();
        if (name.isEmpty() || way.isEmpty() || number.isEmpty()) {
            c.fail("请填写持卡人姓名、开户银行和账号");
            return;
        }
        BigDecimal money;
        try {
            money = new BigDecimal(c.str("money").trim());
        } catch (NumberFormatException e) {
            money = null;
        }
        if (money == null || money.signum() <= 0) {
            c.fail("请输入正确的提现金额");
            return;
        }
        if (money.compareTo(a.balance()) > 0) {
            c.fail("余额不足");
            return;
        }
        // The code is compared when sent (the older wallet screen sends none).
        if (c.has("code") && !c.store.useCode(a.phone, "withdraw", c.str("code"))) {
            c.fail("验证码错误或已过期");
            return;
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("name", name);
        extra.addProperty("way", way);
        extra.addProperty("number", number);
        if (trade(c.store, a.id, money.negate(), WITHDRAW, extra) == null) {
            c.fail("余额不足");
            return;
        }
        c.put("info", "提现申请已提交");
    }
}
