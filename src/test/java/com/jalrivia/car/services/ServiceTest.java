/*
 * Drives the car app's service screens end to end through the shared `app` driver and checks both
 * what the screens show and what the server stored for the account. A typical test sets the device
 * position, starts the app or logs in with a fresh phone number, clicks views by id, and waits for
 * the next activity. It then asserts on view texts, or on the records that `requests` filters by
 * phone and type. Because each test uses a new number, a record count such as 1 can only come from
 * that test's own submission. The helpers `rows`, `texts` and `page` turn lists and nested views
 * into numbers and strings that `waitFor` can poll.
 */
package com.jalrivia.car.services;

import static com.jalrivia.car.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.location.Address;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.jalnelia.template.activity.CommonActivity;
import com.jalnelia.template.activity.CustomcenterActivity;
import com.jalnelia.template.activity.ExpressListActivity;
import com.jalnelia.template.activity.LogisticsDetailActivity;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.activity.MapActivity;
import com.jalnelia.template.activity.MapSelectAddressActivity;
import com.jalnelia.template.activity.MyometlistActivity;
import com.jalnelia.template.activity.NaviActivity;
import com.jalnelia.template.activity.SearchAddressActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WelcomeActivity;
import com.jalnelia.template.fragment.MyomeFragment;
import com.jalnelia.template.index.OverseaActivity;
import com.jalnelia.template.index.RefitActivity;
import com.jalnelia.template.index.i321Activity;
import com.jalnelia.template.index.i332Activity;
import com.jalnelia.template.service.i904Activity;
import com.jalrivia.backend.Ctx;
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;

/** The service jobs from the program's start against the backend stand-in. */
public class ServiceTest extends AppTest {

    /** The rows a list holds (-1 when it is not shown). */
    private int rows(String id) {
        // Returns -1 when no view has the id, so a poll such as rows(...) == 2 keeps waiting while
        // the list is not yet on screen instead of failing on null.
        View v = app.find(id);
        return v == null ? -1 : items(v).size();
    }

    /** The texts of a shown view and its children, joined. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is not VISIBLE gives "" for itself and its whole subtree, so texts() only
        // reports what the user can see; e.g. the empty-list text counts only once its view is
        // shown.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The TextView branch is tried first, so subclasses such as buttons and edit fields give
        // their own text. Groups are walked depth-first in child order, and each text is followed
        // by one space.
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lets the location stand-in find the device at a point in Tianjin. */
    private static void locateInTianjin() {
        AppDriver.locateAt(39.08, 117.20, "天津", "天津");
    }

    /** The service requests of that type the server stored for the account. */
    private List<JsonObject> requests(String phone, String type) {
        // Keeps only the account's records whose "type" field matches, e.g. "express", "abroad",
        // "modify" or "cooperation", so the tests below can count their own submissions.
        return AppDriver.mine("requests", phone).stream().filter(r -> type.equals(Ctx.s(r, "type")))
                .collect(Collectors.toList());
    }

    /**
     * Logs in and opens the service centre. Callers set the device position before this, so the
     * screens opened next already find a fix.
     */
    private void openServiceCentre(String phone) {
        app.startLoggedIn(phone, "abc123");
        app.click("one_car");
        app.waitForActivity(CustomcenterActivity.class, 2000);
    }

    @Test
    public void warehousesListFilterAndNavigate() {
        // Starts without logging in; the warehouse list is reached from the welcome screen alone.
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 5000);
        app.click("one_car");
        app.waitForActivity(CustomcenterActivity.class, 2000);
        app.click("text1");
        app.waitForActivity(CommonActivity.class, 2000);
        // waitFor polls the condition for up to the given milliseconds; both warehouses are listed
        // before any city is chosen.
        assertTrue(app.waitFor(() -> rows("recycler") == 2, 3000));
        assertEquals("宜车宝仓库", app.text("tv_title"));
        // layout1 opens the city choice; the fourth entry of recycler2 sets text1 and narrows the
        // list from 2 rows to 1.
        app.click("layout1");
        app.click("recycler2[3]");
        assertEquals("上海", app.text("text1"));
        assertTrue(app.waitFor(() -> rows("recycler") == 1, 3000));
        assertTrue(texts(app.view("recycler[0]")).contains("上海市浦东新区富特北路456号"));
        app.click("recycler[0]");
        app.waitForActivity(NaviActivity.class, 2000);
        assertEquals("上海外高桥仓库", app.text("text1"));
    }

    @Test
    public void navigationShowsThePlaceAndHandsOffToAMapApp() {
        locateInTianjin();
        openServiceCentre(AppDriver.newPhone());
        app.click("image3");
        app.waitForActivity(ExpressListActivity.class, 2000);
        assertTrue(app.waitFor(() -> rows("recycler") == 2, 3000));
        app.click("image1");
        app.waitForActivity(NaviActivity.class, 2000);
        assertEquals("津沪汽车快运", app.text("text1"));
        assertEquals("天津市滨海新区物流大道12号", app.text("text3"));
        // The distance is filled in only after the position is reported, so the test waits until
        // the text ends with "km".
        assertTrue(app.waitFor(() -> app.text("text2").endsWith("km"), 3000));
        // No map app is installed on the test device, so the hand-off ends in the toast asking the
        // user to install one.
        app.click("right_layout");
        assertEquals("请先安装百度地图或高德地图", AppDriver.toast());
    }

    @Test
    public void logisticsCompanyTakesATransportOrder() {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        openServiceCentre(phone);
        app.click("image3");
        app.waitForActivity(ExpressListActivity.class, 2000);
        assertTrue(app.waitFor(() -> rows("recycler") == 2, 3000));
        assertTrue(texts(app.view("recycler[0]")).contains("津沪汽车快运"));
        app.click("recycler[0]");
        app.waitForActivity(LogisticsDetailActivity.class, 2000);
        assertTrue(app.waitFor(() -> "津沪汽车快运".equals(app.text("name")), 3000));
        assertTrue(app.waitFor(() -> app.text("distance").endsWith("km"), 3000));
        assertEquals("天津至华东全线大板车运输，每日发车", app.text("tv_company_detail"));

        app.click("service_layout");
        app.waitForActivity(i321Activity.class, 2000);
        assertEquals("津沪汽车快运", app.text("text10"));
        // Each of text2, text3 and text5 opens a picker; the car needs two picks, series then
        // model, before the form comes back.
        app.click("text2");
        app.clickText("天津");
        app.click("text3");
        app.clickText("上海");
        app.click("text5");
        app.clickText("兰德酷路泽");
        app.clickText("4000 VXR");
        app.waitForActivity(i321Activity.class, 2000);
        assertEquals("天津", app.text("text2"));
        assertEquals("上海", app.text("text3"));
        app.click("layout2");
        app.type("edit6", "70");
        app.type("edit7", "2");
        app.click("text9");
        app.waitForActivity(i332Activity.class, 2000);
        // The summary joins the model, the count typed into edit7 ("2辆") and the transport type,
        // which is stored later as trantype.
        assertEquals("4000 VXR   2辆    救援车", app.text("text3"));
        app.type("edit1", "王先生");
        app.type("edit2", phone);
        app.click("text9");
        // The submission succeeded once the detail screen is current again.
        assertTrue(app.waitFor(() -> app.current() instanceof LogisticsDetailActivity, 5000));
        List<JsonObject> orders = requests(phone, "express");
        assertEquals(1, orders.size());
        assertEquals("救援车", orders.get(0).get("trantype").getAsString());
        assertEquals("津沪汽车快运", orders.get(0).get("cooperationname").getAsString());
    }

    @Test
    public void overseaImportRequestIsRefusedWithABadPhoneThenAccepted() {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        openServiceCentre(phone);
        app.click("image1");
        OverseaActivity oversea = app.waitForActivity(OverseaActivity.class, 2000);
        app.type("oversea_edit1", "李女士");
        // A seven-digit number, which the form must refuse before anything is sent.
        app.type("oversea_edit2", "1380013");
        app.click("find_car_edit3");
        app.clickText("深圳");
        app.click("find_car_edit4");
        app.clickText("红杉");
        app.clickText("3.5T Limited");
        app.waitForActivity(OverseaActivity.class, 2000);
        app.click("find_car_edit5");
        // Confirms the date picker as it opens; the shown value is read back to compare with the
        // stored outtime.
        app.click("btnSetDateConfirm");
        String time = app.text("find_car_edit5");
        app.click("i102_text9");
        assertTrue(app.waitFor(() -> app.find("dialog_result_message") != null, 3000));
        assertEquals("请输入正确的手机号码", app.text("dialog_result_message"));
        // Waits a further 1.5 s so that a wrongly accepted form would have had time to finish or
        // store a request.
        app.waitMs(1500);
        assertTrue(!oversea.isFinishing() && requests(phone, "abroad").isEmpty());

        app.type("oversea_edit2", phone);
        app.click("i102_text9");
        assertTrue(app.waitFor(() -> app.text("dialog_result_message").startsWith("海外购车申请已提交"), 3000));
        assertTrue(app.waitFor(oversea::isFinishing, 3000));
        List<JsonObject> sent = requests(phone, "abroad");
        assertEquals(1, sent.size());
        assertEquals("深圳", sent.get(0).get("city").getAsString());
        // The stored car name carries the brand in front of the series and model that were picked.
        assertEquals("丰田 红杉 3.5T Limited", sent.get(0).get("carname").getAsString());
        assertEquals(time, sent.get(0).get("outtime").getAsString());
    }

    @Test
    public void refitRequestIsListedInMyApplications() {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        openServiceCentre(phone);
        app.click("image2");
        RefitActivity refit = app.waitForActivity(RefitActivity.class, 2000);
        app.type("find_car_edit1", "赵先生");
        app.type("find_car_edit2", phone);
        app.click("find_car_edit3");
        app.clickText("广州");
        app.click("find_car_edit4");
        app.clickText("G级");
        app.clickText("G63 AMG");
        app.waitForActivity(RefitActivity.class, 2000);
        app.type("find_car_edit5", "轮毂");
        app.click("i102_text9");
        assertTrue(app.waitFor(refit::isFinishing, 5000));
        assertEquals(1, requests(phone, "modify").size());
        // The operator approves it; a decided request is not decided again.
        String id = Ctx.s(requests(phone, "modify").get(0), "id");
        // Approval succeeds once; the refusal that follows returns false because the request is
        // already decided.
        assertTrue(AppDriver.store().approveRequest(id));
        assertTrue(!AppDriver.store().refuseRequest(id));

        app.click("iv_back");
        app.waitForActivity(MainActivity.class, 2000);
        // The fourth bottom tab, then layout5, opens the list of the user's applications.
        app.click("bottom_menu_layout[3]");
        app.click("layout5");
        MyometlistActivity mine = app.waitForActivity(MyometlistActivity.class, 2000);
        // page(mine) is looked up again on each poll, because the pager's fragments and their
        // lists may be created after the activity opens.
        assertTrue(app.waitFor(() -> rows(page(mine)) == 1, 3000));
        String row = texts(page(mine).getLayoutManager().findViewByPosition(0));
        assertTrue(row, row.contains("改装部位：轮毂") && row.contains("奔驰 G级 G63 AMG") && row.contains("审核通过"));
        // 海外进口: nothing asked, the empty view shows
        ((ViewPager) app.view("view_pager")).setCurrentItem(1);
        // Lets the pager finish the page change, so the newly current fragment is the one page()
        // finds.
        app.idle();
        assertTrue(app.waitFor(() -> rows(page(mine)) == 0 && texts(page(mine)).contains("暂无"), 3000));
        // The operator deletes the request: back on 改装, the list is empty too.
        AppDriver.store().remove("requests", id);
        ((ViewPager) app.view("view_pager")).setCurrentItem(0);
        app.idle();
        // After the record is removed on the server, returning to the first tab must show the
        // empty state rather than the old row.
        assertTrue(app.waitFor(() -> rows(page(mine)) == 0 && texts(page(mine)).contains("暂无"), 3000));
    }

    /** The list of the tab shown. */
    private RecyclerView page(MyometlistActivity a) {
        // Returns the first MyomeFragment that has a view and whose user-visible hint is set; that
        // hint is how the pager marks its current page.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyomeFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /**
     * Unlike rows(String), this one has no -1 case; the list must exist.
     */
    private static int rows(RecyclerView list) {
        return items(list).size();
    }

    /** Android's Geocoder (which the map stand-in asks) places every point at one Tianjin address. */
    private static void geocodeInTianjin() {
        // This point (39.0043, 117.7105) differs from the device fix of 39.08, 117.20. So a stored
        // latitude of 39.0043 shows that the searched place was used, not the device position.
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("天津");
        a.setLocality("天津");
        a.setSubLocality("滨海新区");
        a.setFeatureName("港城大道100号");
        a.setAddressLine(0, "天津市滨海新区港城大道100号");
        a.setLatitude(39.0043);
        a.setLongitude(117.7105);
        shadowOf(StandInHost.geocoder()).setFromLocation(Collections.singletonList(a));
    }

    @Test
    public void cooperationApplicationWithPlaceAndPhoto() {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        geocodeInTianjin();
        AppDriver.putImage("company", Color.BLUE);
        i904Activity form = app.openMineCard(phone, "card5", i904Activity.class);
        app.click("city_layout");
        app.waitForActivity(MapSelectAddressActivity.class, 2000);
        // One nearby place is listed, since the geocoder answers every point with the single
        // address above.
        assertTrue(app.waitFor(() -> rows("recycler") == 1, 3000));
        // the place is searched by name rather than taken from the device's position
        app.click("et_inpet");
        app.waitForActivity(SearchAddressActivity.class, 2000);
        app.type("et_inpet", "港城大道");
        assertTrue(app.waitFor(() -> rows("recycler") == 1, 3000));
        app.click("recycler[0]");
        app.waitForActivity(MapSelectAddressActivity.class, 2000);
        app.click("tv_sure");
        app.waitForActivity(i904Activity.class, 2000);
        assertEquals("天津", app.text("text1"));
        app.type("edit3", "天津市滨海新区港城大道100号");
        app.type("edit4", "滨海汽车服务有限公司");
        app.type("edit5", "孙经理");
        app.type("edit6", phone);
        app.type("edit7", "022-25601111");
        app.type("et_company_detail", "整备、检测、短途运输");

        app.click("rv_add_photo[0]");
        app.waitForActivity(ImageGridActivity.class, 2000);
        app.pickImages(0);
        app.waitForActivity(i904Activity.class, 2000);
        // The list has two rows while the request later carries one picture, so one of its rows is
        // not a picked photo.
        assertTrue(app.waitFor(() -> rows("rv_add_photo") == 2, 5000));

        app.click("i102_text9");
        assertTrue(app.waitFor(form::isFinishing, 5000));
        List<JsonObject> sent = requests(phone, "cooperation");
        assertEquals(1, sent.size());
        assertEquals("天津", sent.get(0).get("city").getAsString());
        assertEquals("39.0043", sent.get(0).get("latitude").getAsString());
        assertEquals(1, sent.get(0).getAsJsonArray("pictures").size());
        // The stored picture is a key that must resolve to a file kept by the server store.
        assertTrue(AppDriver.store().file(sent.get(0).getAsJsonArray("pictures").get(0).getAsString()) != null);
    }

    @Test
    public void partnerMapMarkerOpensTheShowroom() {
        locateInTianjin();
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 5000);
        app.click("iv_partner");
        app.waitForActivity(MapActivity.class, 2000);
        MapView map = (MapView) app.view("map");
        // the first fix shows the whole country; the user then zooms in on Tianjin's port
        assertTrue(app.waitFor(() -> map.getMap().getMapStatus().zoom == 5f, 3000));
        LatLng showroom = new LatLng(39.0043, 117.7105);
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(showroom, 12));
        app.idle();
        // The tap is repeated on each poll until the info panel appears, since the markers may be
        // placed only after the zoom has settled.
        assertTrue(app.waitFor(() -> {
            AppDriver.tapMap(map, showroom);
            return app.find("ll_info") != null;
        }, 3000));
        assertEquals("天津港保税区城市展厅", app.text("tv_shop_name"));
        // The count must be a positive whole number without a leading zero, e.g. "12" passes and
        // "0" fails.
        assertTrue(app.text("tv_shop_car").matches("在售车型：[1-9]\\d*款"));
        assertEquals("天津市滨海新区港城大道88号", app.text("tv_shop_address"));
        app.click("ll_info");
        ShopShowDetailActivity detail = app.waitForActivity(ShopShowDetailActivity.class, 2000);
        assertEquals("shop1", detail.getIntent().getStringExtra("shopId"));
    }
}
