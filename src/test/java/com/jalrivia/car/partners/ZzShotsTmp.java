package com.jalrivia.car.partners;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalnelia.template.activity.*;
import com.jalrivia.backend.Store;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzShotsTmp extends AppTest {
    int n = 0;
    void shot(String name) throws Exception {
        app.waitMs(800);
        Activity a = app.current();
        View root = a.getWindow().getDecorView();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) root = d.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream s = new FileOutputStream(new File("/tmp/launch-partners", (n++) + "-" + name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
    }

    @Test
    public void shots() throws Exception {
        String phone = AppDriver.newPhone();
        Partners.Phone p = Partners.approved(phone, "partnerrequest", Partners.companyForm("津港车行"));
        p.act("shopimportrequest", Partners.companyForm("沪港进口车"));
        Store st = Partners.store();
        st.approveApplication(Partners.id(phone), Store.IMPORTER);
        p.act("dreamerrequest", "corname", "王五", "corphone", "13900001111", "cardid", "1201", "years", "5", "province", "天津", "city", "天津", "bankid", "6222", "bank", "工商银行");
        st.approveApplication(Partners.id(phone), Store.DREAMER);
        String o = p.act("dorderadd", "carbrand", "丰田 兰德酷路泽", "carsource", "中东版", "color", "白色/米色",
                "supplyprice", "68.5", "price", "66", "earnest", "20000", "earnestid", "earnest-a").get("id").getAsString();
        st.advanceDreamOrder(o);
        p.act("dorderone", "id", o, "oneid", "x");
        st.advanceDreamOrder(o);
        app.startLoggedIn(phone, Partners.PW);
        app.click("bottom_menu_layout[3]");
        app.click("card3");
        app.waitForActivity(PartnerCenterActivity.class, 5000);
        shot("partnercenter");
        app.click("iv_right");
        shot("partnermodify");
        app.click("iv_back");
        app.waitMs(500);
        System.out.println("DBG1 " + app.current() + " " + app.view("iv_back") + " " + app.view("iv_back").hasOnClickListeners());
        app.click("iv_back");
        app.waitMs(500);
        app.click("iv_back");
        app.waitMs(500);
        app.click("card4");
        app.waitForActivity(ImportCenterActivity.class, 5000);
        shot("importcenter");
        app.waitMs(500);
        app.click("iv_back");
        app.waitMs(500);
        app.click("bottom_menu_layout[0]");
        app.click("one_car");
        app.click("image5");
        app.waitForActivity(DreamCenterActivity.class, 5000);
        shot("dreamcenter");
        app.click("iv_right");
        shot("dreampopup");
        app.click("add_order");
        shot("adddreamorder");
        app.click("iv_back");
        app.waitMs(500);
        app.click("order_layout");
        app.waitForActivity(MyDreamOrderActivity.class, 5000);
        shot("orders");
        app.click("recycler[0]");
        app.waitForActivity(DreamOrderDetailActivity.class, 5000);
        shot("orderdetail");
        app.click("text19");
        shot("paybalance");
        app.click("layout2");
        shot("paybalance2");
    }
}
