package com.jalrivia.car.buying;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.Phone;
import com.jalrivia.car.R;
import com.jalrivia.car.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

/** Steps of the buying tests. */
public final class Buying {
    private Buying() {
    }

    /**
     * On the pay sheet: 微信, then pay. WeChat is not installed here: the provider tells the backend,
     * and WeChat hands the app the completed payment (what the WeChat app does after paying).
     */
    static void payByWeChat(AppDriver app, String orderId) {
        app.click("layout_wx_pay");
        app.click("btn_ok");
        assertTrue(app.providerPaid(orderId));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_OK;
        entry.onResp(resp);
    }

    /** A car on sale that the seller published (as the catalogue keeps it). */
    static String carOf(Phone seller) {
        JsonObject car = AppDriver.store().get("cars", "car3");
        car.remove("id");
        car.remove("_id");
        car.addProperty("account_id", AppDriver.accountId(seller.phone));
        return Ctx.s(AppDriver.store().insert("cars", car), "id");
    }

    /** The list of page n of a tab host's ViewPager, once it holds that many rows. */
    public static RecyclerView page(AppDriver app, int pager, int n, int rows) {
        FragmentActivity a = (FragmentActivity) app.current();
        RecyclerView list = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + n)
                .getView().findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        if (!app.waitFor(() -> adapter.getData().size() == rows && list.getChildCount() >= rows, 8000)) {
            throw new AssertionError("page " + n + " shows " + adapter.getData().size() + " rows, not " + rows);
        }
        return list;
    }
}
