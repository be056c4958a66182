package com.jalrivia.car.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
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
import com.jalrivia.car.AppDriver;
import com.jalrivia.car.AppTest;
import com.jalrivia.car.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The service jobs (J20, J27, J29-J34, J53) from the program's start against the backend stand-in. */
public class ServiceTest extends AppTest {

    /** The rows a list holds (-1 when it is not shown). */
    private int rows(String id) {
        View v = app.find(id);
        return v == null ? -1 : ((BaseQuickAdapter<?, ?>) ((RecyclerView) v).getAdapter()).getData().size();
    }

    /** The texts of a shown view and its children, joined. */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The first shown TextView with exactly that text. */
    private static TextView withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text as a user does: the nearest view that handles the tap, or the list row. */
    private void clickText(String text) {
        View v = withText(app.current().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no shown text '" + text + "' on " + app.current().getClass().getSimpleName());
        }
        while (true) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                break;
            }
            v = parent;
        }
        app.idle();
        app.current();
    }

    /** Lets the location stand-in find the device at a point in Tianjin. */
    private static void locateInTianjin() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.08);
        here.setLongitude(117.20);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) AppDriver.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The service requests of that type the server stored for the account. */
    private List<JsonObject> requests(String phone, String type) {
        String id = AppDriver.server().store().byPhone(phone).id;
        return AppDriver.server().store().find("requests",
                r -> id.equals(r.get("account_id").getAsString()) && type.equals(r.get("type").getAsString()));
    }

    private void openServiceCentre(String phone) {
        app.startLoggedIn(phone, "abc123");
        app.click("one_car");
        app.waitForActivity(CustomcenterActivity.class, 2000);
    }

    @Test
    public void warehousesListFilterAndNavigate() {
        app.start(WelcomeActivity.class);
        app.waitForActivity(MainActivity.class, 5000);
        app.click("one_car");
        app.waitForActivity(CustomcenterActivity.class, 2000);
        app.click("text1");
        app.waitForActivity(CommonActivity.class, 2000);
        assertTrue(app.waitFor(() -> rows("recycler") == 2, 3000));
        assertEquals("宜车宝仓库", app.text("tv_title"));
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
        assertTrue(app.waitFor(() -> app.text("text2").endsWith("km"), 3000));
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
        app.click("text2");
        pick("天津");
        app.click("text3");
        pick("上海");
        app.click("text5");
        pick("兰德酷路泽");
        pick("4000 VXR");
        app.waitForActivity(i321Activity.class, 2000);
        assertEquals("天津", app.text("text2"));
        assertEquals("上海", app.text("text3"));
        app.click("layout2");
        app.type("edit6", "70");
        app.type("edit7", "2");
        app.click("text9");
        app.waitForActivity(i332Activity.class, 2000);
        assertEquals("4000 VXR   2辆    救援车", app.text("text3"));
        app.type("edit1", "王先生");
        app.type("edit2", phone);
        app.click("text9");
        assertTrue(app.waitFor(() -> app.current() instanceof LogisticsDetailActivity, 5000));
        List<JsonObject> orders = requests(phone, "express");
        assertEquals(1, orders.size());
        assertEquals("救援车", orders.get(0).get("trantype").getAsString());
        assertEquals("津沪汽车快运", orders.get(0).get("cooperationname").getAsString());
    }

    /** Taps a name in a picker (city, car model, configuration) once the picker shows it. */
    private void pick(String name) {
        assertTrue(app.waitFor(() -> withText(app.current().getWindow().getDecorView(), name) != null, 3000));
        clickText(name);
    }

    @Test
    public void overseaImportRequestIsRefusedWithABadPhoneThenAccepted() {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        openServiceCentre(phone);
        app.click("image1");
        OverseaActivity oversea = app.waitForActivity(OverseaActivity.class, 2000);
        app.type("oversea_edit1", "李女士");
        app.type("oversea_edit2", "1380013");
        app.click("find_car_edit3");
        pick("深圳");
        app.click("find_car_edit4");
        pick("红杉");
        pick("3.5T Limited");
        app.waitForActivity(OverseaActivity.class, 2000);
        app.click("find_car_edit5");
        app.click("btnSetDateConfirm");
        String time = app.text("find_car_edit5");
        app.click("i102_text9");
        assertTrue(app.waitFor(() -> app.find("dialog_result_message") != null, 3000));
        assertEquals("请输入正确的手机号码", app.text("dialog_result_message"));
        app.waitMs(1500);
        assertTrue(!oversea.isFinishing() && requests(phone, "abroad").isEmpty());

        app.type("oversea_edit2", phone);
        app.click("i102_text9");
        assertTrue(app.waitFor(() -> app.text("dialog_result_message").startsWith("海外购车申请已提交"), 3000));
        assertTrue(app.waitFor(oversea::isFinishing, 3000));
        List<JsonObject> sent = requests(phone, "abroad");
        assertEquals(1, sent.size());
        assertEquals("深圳", sent.get(0).get("city").getAsString());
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
        pick("广州");
        app.click("find_car_edit4");
        pick("G级");
        pick("G63 AMG");
        app.waitForActivity(RefitActivity.class, 2000);
        app.type("find_car_edit5", "轮毂");
        app.click("i102_text9");
        assertTrue(app.waitFor(refit::isFinishing, 5000));
        assertEquals(1, requests(phone, "modify").size());

        app.click("iv_back");
        app.waitForActivity(MainActivity.class, 2000);
        app.click("bottom_menu_layout[3]");
        app.click("layout5");
        MyometlistActivity mine = app.waitForActivity(MyometlistActivity.class, 2000);
        assertTrue(app.waitFor(() -> rows(page(mine)) == 1, 3000));
        String row = texts(page(mine).getLayoutManager().findViewByPosition(0));
        assertTrue(row, row.contains("改装部位：轮毂") && row.contains("奔驰 G级 G63 AMG") && row.contains("未审核"));
        // 海外进口: nothing asked, the empty view shows
        ((ViewPager) app.view("view_pager")).setCurrentItem(1);
        app.idle();
        assertTrue(app.waitFor(() -> rows(page(mine)) == 0 && texts(page(mine)).contains("暂无"), 3000));
    }

    /** The list of the tab shown. */
    private RecyclerView page(MyometlistActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyomeFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recycler);
            }
        }
        throw new AssertionError("no tab shown");
    }

    private static int rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Android's Geocoder (which the map stand-in asks) places every point at one Tianjin address. */
    private static void geocodeInTianjin() {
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

    /** One small picture in the device's MediaStore, where the picker finds it. */
    private static void putPictureInMediaStore() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "company.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = AppDriver.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String path;
        try (Cursor c = AppDriver.app().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static <T extends View> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void cooperationApplicationWithPlaceAndPhoto() throws Exception {
        String phone = AppDriver.newPhone();
        locateInTianjin();
        geocodeInTianjin();
        putPictureInMediaStore();
        app.startLoggedIn(phone, "abc123");
        app.click("bottom_menu_layout[3]");
        app.click("card5");
        i904Activity form = app.waitForActivity(i904Activity.class, 2000);
        app.click("city_layout");
        app.waitForActivity(MapSelectAddressActivity.class, 2000);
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
        ImageGridActivity picker = app.waitForActivity(ImageGridActivity.class, 2000);
        GridView grid = first(picker.getWindow().getDecorView(), GridView.class);
        assertTrue(app.waitFor(() -> grid.getCount() == 1, 3000));
        grid.performItemClick(null, 0, 0);
        clickText("完成(1/" + ImagePicker.getInstance().getSelectLimit() + ")");
        app.waitForActivity(i904Activity.class, 2000);
        assertTrue(app.waitFor(() -> rows("rv_add_photo") == 2, 5000));

        app.click("i102_text9");
        assertTrue(app.waitFor(form::isFinishing, 5000));
        List<JsonObject> sent = requests(phone, "cooperation");
        assertEquals(1, sent.size());
        assertEquals("天津", sent.get(0).get("city").getAsString());
        assertEquals("39.0043", sent.get(0).get("latitude").getAsString());
        assertEquals(1, sent.get(0).getAsJsonArray("pictures").size());
        assertTrue(AppDriver.server().store().file(sent.get(0).getAsJsonArray("pictures").get(0).getAsString()) != null);
    }

    /** A finger tap on the map at a place. */
    private static void tap(MapView map, LatLng at) {
        Point p = map.getMap().getProjection().toScreenLocation(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0);
        map.dispatchTouchEvent(down);
        map.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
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
        assertTrue(app.waitFor(() -> {
            tap(map, showroom);
            return app.find("ll_info") != null;
        }, 3000));
        assertEquals("天津港保税区城市展厅", app.text("tv_shop_name"));
        assertTrue(app.text("tv_shop_car").matches("在售车型：[1-9]\\d*款"));
        assertEquals("天津市滨海新区港城大道88号", app.text("tv_shop_address"));
        app.click("ll_info");
        ShopShowDetailActivity detail = app.waitForActivity(ShopShowDetailActivity.class, 2000);
        assertEquals("shop1", detail.getIntent().getStringExtra("shopId"));
    }
}
