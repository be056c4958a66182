/*
 * Tests the wallet and withdrawal screens against the backend store: balances are seeded as sale
 * trades, the UI is driven through the Mine tab, and both the screen and the store are checked.
 * When a refusal is only visible as a server message, a Handler on the main looper is registered
 * with APIConnection to record reply objects. withdrawReply reads the latest recorded reply, and
 * the @After method removes the handler so it does not outlive its test.
 */
package com.jalrivia.car.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.TakeMoneyActivity;
import com.jalnelia.template.activity.WalletActivity;
import com.jalnelia.template.adapter.TradelistAdapter;
import com.jalrivia.backend.Account;
import com.jalrivia.backend.Store;
import com.jalrivia.backend.WalletActs;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Wallet balance and trades, withdrawal and its refusals. */
public class WalletTest extends AppTest {

    private final Store store = AppDriver.store();
    /**
     * Filled on the main looper by replyLog and read by withdrawReply's polling; it only grows, so
     * the newest reply is always the last element.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    private final Handler replyLog = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what equal to 102 are recorded, and their obj is cast to
            // JSONObject, so other message kinds are ignored.
            if (msg.what == 102) {
                replies.add((JSONObject) msg.obj);
            }
        }
    };

    @After
    public void stopListening() {
        APIConnection.removeHandler(replyLog);
    }

    /** A logged-in account with money from a sale, on its wallet screen. */
    private Account wallet(String phone, String money) {
        Account a = store.byPhone(AppDriver.account(phone, "abc123"));
        // The starting balance is booked as a single sale trade before login, so the wallet screen
        // shows it on its first load.
        WalletActs.trade(store, a.id, new BigDecimal(money), "销售收入", null);
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card1");
        app.waitForActivity(WalletActivity.class, 2000);
        return a;
    }

    private List<?> rows() {
        // Reads the trade rows from the adapter's data and not from the laid-out children, so
        // counts do not depend on how many rows are on screen.
        return ((TradelistAdapter) ((RecyclerView) app.view("recycler")).getAdapter()).getData();
    }

    /** Opens the withdrawal screen and fills the form up to the amount. */
    private void withdrawForm(String money) {
        app.click("text2");
        app.waitForActivity(TakeMoneyActivity.class, 2000);
        // The amount field's hint only starts with the available-amount text after the balance
        // reply, so filling the form any earlier could race with that reply.
        assertTrue(app.waitFor(() -> String.valueOf(((android.widget.EditText) app.view("money")).getHint())
                .startsWith("可提取金额"), 10000));
        app.type("nickName", "张三");
        app.click("bank");
        // Confirming the bank picker without scrolling selects its first entry, which the next
        // assertion expects to be the industrial and commercial bank.
        app.clickText("确定");
        assertEquals("中国工商银行", app.text("bank"));
        app.type("account", "6222020200112233");
        app.type("money", money);
    }

    /** The ustr of the next mywithdraw reply. */
    private String withdrawReply() {
        // Polls until the latest recorded reply has act mywithdraw and then returns that reply's
        // ustr; the list in the failure message shows what did arrive instead.
        assertTrue("replies: " + replies, app.waitFor(() -> !replies.isEmpty()
                && "mywithdraw".equals(replies.get(replies.size() - 1).s("act")), 10000));
        return replies.get(replies.size() - 1).s("ustr");
    }

    @Test
    public void walletShowsBalanceAndTradesNewestFirst() {
        String phone = AppDriver.newPhone();
        Account a = store.byPhone(AppDriver.account(phone, "abc123"));
        WalletActs.trade(store, a.id, new BigDecimal("800"), "销售收入", null);
        // The sale of 800 and the payment of 300 leave a balance of 500, and the payment is the
        // newer of the two trades.
        WalletActs.trade(store, a.id, new BigDecimal("-300"), "付款", null);
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card1");
        app.waitForActivity(WalletActivity.class, 2000);
        assertTrue(app.waitFor(() -> "500".equals(app.text("text1")), 10000));
        assertTrue(app.waitFor(() -> rows().size() == 2, 10000));
        // The first row is the newest trade, so it must be the 300 payment, shown signed and with
        // two decimals.
        assertEquals("付款", app.text("operate"));
        assertEquals("-300.00", app.text("money"));
    }

    @Test
    public void withdrawalWithSmsCodeLowersTheBalance() {
        String phone = AppDriver.newPhone();
        Account a = wallet(phone, "500");
        assertTrue(app.waitFor(() -> "500".equals(app.text("text1")), 10000));
        withdrawForm("200");
        app.click("i102_text9");
        // The code is read back from the store for this phone and the withdraw purpose, so the SMS
        // step works without a real phone.
        String code = AccountTest.waitForCode(app, phone, "withdraw");
        app.type("register_phone", code);
        app.click("call");
        app.waitForActivity(WalletActivity.class, 10000);
        // 500 minus the 200 withdrawn leaves 300, and the withdrawal appears as a second trade
        // row, shown as -200.00.
        assertTrue(app.waitFor(() -> "300".equals(app.text("text1")), 10000));
        assertTrue(app.waitFor(() -> rows().size() == 2, 10000));
        assertEquals("提现", app.text("operate"));
        assertEquals("-200.00", app.text("money"));
        // compareTo is used because BigDecimal.equals also compares scale, so 300 and 300.00 would
        // not be equal.
        assertEquals(0, new BigDecimal("300").compareTo(a.balance()));
    }

    @Test
    public void withdrawalRefusesEmptyNameTooMuchAndWrongCode() {
        String phone = AppDriver.newPhone();
        Account a = wallet(phone, "100");
        app.click("text2");
        app.waitForActivity(TakeMoneyActivity.class, 2000);
        app.click("i102_text9");
        // With an empty form, the name is the first field that is checked.
        assertEquals("请输入姓名!", AppDriver.toast());
        // The half-used screen is closed so that withdrawForm starts from the wallet screen again.
        app.current().finish();
        withdrawForm("150");
        // The handler is registered only now, so only the replies to the two withdrawal attempts
        // are recorded.
        APIConnection.registerHandler(replyLog);
        app.click("i102_text9");
        String code = AccountTest.waitForCode(app, phone, "withdraw");
        app.type("register_phone", code);
        app.click("call");
        // 150 is more than the balance of 100, so the server refuses even though the code is
        // valid.
        assertEquals("余额不足", withdrawReply());
        app.type("money", "50");
        // Chooses a code that cannot be the real one: if the real code is 000000 it types 000001,
        // otherwise 000000.
        app.type("register_phone", code.equals("000000") ? "000001" : "000000");
        app.click("call");
        assertEquals("验证码错误或已过期", withdrawReply());
        // After both refusals the form stays open on TakeMoneyActivity.
        assertNotNull(app.find("call"));
        assertTrue(app.current() instanceof TakeMoneyActivity);
        assertEquals(0, new BigDecimal("100").compareTo(a.balance()));
        // The balance is still 100, and the only trade is the seeding sale, so neither refused
        // attempt booked anything.
        assertEquals(1, WalletActs.trades(store, a.id).size());
    }
}
