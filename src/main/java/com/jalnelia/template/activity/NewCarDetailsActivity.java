/*
 * Shows one car listing's details: onCreate reads the launch extras, binds the views, registers
 * mHandler with APIConnection, asks for location permission and sends a "newcardetail" request for
 * the id extra. Server responses reach mHandler, which fills the banner and text fields, decides
 * which action layouts show and flips the favourite state. Location fixes and delayed dialog
 * dismissals also pass through the handler, as messages the activity sends to itself. Two launch
 * extras steer the layout: status "1" switches to the supplier view, and viewType 1 hides the
 * buying and shop controls. One click method routes taps to sharing, navigation, calling, chat,
 * favouriting, ordering, reporting or republishing, most of them behind a login check.
 */
package com.jalnelia.template.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.i052Chatactivity;
import com.jalnelia.template.index.i125Activity;
import com.jalnelia.template.share.ShareInfo;
import com.jalnelia.template.share.ShareManager;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalnelia.template.utils.LoginUtil;
import com.jalnelia.template.view.CommonDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class NewCarDetailsActivity extends BaseActivity {
    @BindView(R.id.text10)
    TextView text10;
    @BindView(R.id.text12)
    TextView text12;
    @BindView(R.id.text13)
    TextView text13;
    @BindView(R.id.publish_layout)
    LinearLayout publishLayout;
    @BindView(R.id.order_layout)
    LinearLayout orderLayout;
    @BindView(R.id.ycb_order_layout)
    LinearLayout ycbOrderLayout;
    @BindView(R.id.one_car_buy_layout)
    LinearLayout one_car_buy_layout;
    /**
     * Listing id from the "id" extra. It is sent in the detail, favourite, order, reserve, report
     * and republish requests, so it must be read in initDatas before getDetails runs.
     */
    private String id;
    private String carbrand;
    private String cartype;
    private String carconfig;
    private String carName;
    private String carLight;
    private String shopAddress;
    private String color;
    private String freeze;
    private String sourceinfo;
    private String sourceplace;
    private String comment;
    private String procedure;
    private String carsource;
    private String deadline;
    private String price;
    private String supplyprice;
    private String shopName;
    private String servicephone;
    private String serviceid;
    private String shopid;
    private String serverName;
    /**
     * Defaults to "0" when the launch intent has no "status" extra. "1" hides the shop, buying and
     * report controls and shows the supplier layout, both in initViews and again when the detail
     * response arrives.
     */
    private String status = "0";
    /**
     * Favourite state as sent by the server, compared against "是" (yes) and "否" (no). It stays
     * null until a detail response is handled with status "0", and collect() sends nothing while
     * it is null.
     */
    String collection;
    /**
     * Raw picture ids from the detail response. Each id is joined to MyApplication.imagePah to
     * build the banner URLs, and the raw array is sent again as "picture" by fastPublish.
     */
    JSONArray fids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, the layout extends under a status bar whose colour is set to 0
        // (fully transparent). That is why the title bar starts transparent and fades in as the
        // page scrolls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(0);

        }
        // viewType and status are read before initViews because that method decides visibility
        // from both.
        viewType = getIntent().getIntExtra("viewType", 0);

        setContentView(R.layout.activity_new_car_details);
        // Binding must happen before initViews and before any response, since every @BindView
        // field is null until then.
        ButterKnife.bind(this);
        // The handler is registered before getDetails sends its request, so the "newcardetail"
        // response has a receiver. onDestroy unregisters it.
        APIConnection.registerHandler(mHandler);
        if (getIntent().hasExtra("status")) {
            status = getIntent().getStringExtra("status");
        }
        initViews();
        // Location and details are requested at the same time and may finish in either order, so
        // the distance is computed on both paths in mHandler.
        requestLocation();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        id = getIntent().getStringExtra("id");
        getDetails();
    }

    private int viewType;

    @Override
    protected void initViews() {
        super.initViews();

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so selecting the second of five images shows "2/5".
                tvImageNum.setText((position + 1) + "/" + images.size());
                // Any page selection stops the banner's auto-play, and nothing here restarts it.
                banner.stopAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        banner.setBannerStyle(0);
        // 0x000000 has alpha 0, so the title bar is fully transparent until the page scrolls past
        // the first threshold.
        layoutRootSearcher.setBackgroundColor(0x000000);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY < getResources().getDimension(R.dimen.dp_40)) {
                    layoutRootSearcher.setBackgroundColor(0x000000);
                    titleText.setVisibility(View.GONE);
                } else {
                    // Opacity rises linearly over the dp_100 distance that follows the dp_40
                    // threshold. If those dimensions resolve to 40 and 100 pixels, scrollY 90
                    // gives alpha 0.5 and colorA 127, and scrollY 200 gives 1.6, or 408, which is
                    // capped to 255.
                    float alpha = (scrollY - getResources().getDimension(R.dimen.dp_40)) / getResources().getDimension(R.dimen.dp_100);
                    int colorA = (int) (255 * alpha);
                    if (colorA > 0xff) {
                        colorA = 0xff;
                    }
                    int color = Color.argb(colorA, 0x37, 0xa0, 0xf3);

                    layoutRootSearcher.setBackgroundColor(color);
                    titleText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Supplier view: the shop block, buying options, share button and report button are
        // hidden, and the second bottom bar and supply block are shown instead.
        if (status.equals("1")) {
            one_car_buy_layout.setVisibility(View.GONE);
            bottomLayout1.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
            shop_layout.setVisibility(View.GONE);
            supply_layout.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
            rightBtn.setVisibility(View.GONE);
        }

        // viewType 1 hides buying, shop, favourite and booking, and shows the alternative phone
        // button. The detail handler re-applies the one-price rule, because its "ycgpresent" check
        // runs afterwards.
        if (viewType == 1) {
            one_car_buy_layout.setVisibility(View.GONE);
            shop_layout.setVisibility(View.GONE);
            shoucang.setVisibility(View.GONE);
            bookLayout.setVisibility(View.GONE);
            phoneLayout1.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_back, R.id.iv_right, R.id.text11,
            R.id.text12, R.id.text13, R.id.phone_layout, R.id.phone_layout1,
            R.id.service_layout, R.id.shoucang, R.id.order_layout, R.id.ycb_order_layout, R.id.report, R.id.publish_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // The share text is a fixed highlight label plus carLight. If no images have
                // loaded, the share carries a null image.
                String des = "亮点配置:" + carLight;
                ShareInfo shareInfo = new ShareInfo(1, carName, des, id, images.isEmpty() ? null : images.get(0));
                new ShareManager(context).share(shareInfo);
                break;
            case R.id.text11:
                Intent intent = new Intent(context, ShopShowDetailActivity.class);
                intent.putExtra("shopId", shopid);
                // curLocation and shopLocation stay null until a location fix or a detail response
                // sets them, so a tap that comes earlier passes null extras.
                intent.putExtra("location", curLocation);
                startActivity(intent);
                break;
            case R.id.text12:
                Intent intent1 = new Intent(context, NaviActivity.class);
                intent1.putExtra("endLocation", shopLocation);
                intent1.putExtra("address", shopAddress);
                intent1.putExtra("shopName", shopName);
                startActivity(intent1);
                break;
            case R.id.text13:
            case R.id.phone_layout:
            case R.id.phone_layout1:
                // A call needs both a login and a non-empty phone number from the detail response.
                // Without a login the user is sent to LoginActivity and no call is offered.
                if (LoginUtil.isLogin(this)) {
                    if (Util.isEmpty(servicephone)) {
                        ToastUtil.showShortToast(this, "联系电话为空");
                    } else {
                        // This confirmation dialog is the only place that places a phone call.
                        showCallDialog();
                    }
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
            case R.id.service_layout:
                if (LoginUtil.isLogin(this)) {
                    Intent intent2 = new Intent(this, i052Chatactivity.class);
                    intent2.putExtra("title", shopName);
                    intent2.putExtra("chatId", serviceid);
                    startActivity(intent2);
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
            case R.id.shoucang:
                if (LoginUtil.isLogin(this)) {
                    collect();
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
            case R.id.publish_layout:
                // Opens the publishing screen with action 1 and this listing's id. Unlike most
                // actions here, no login check is made.
                Intent intent11 = new Intent(getApplicationContext(), PulishCarActivity.class);
                intent11.putExtra("id", id);
                intent11.putExtra("action", 1);
                startActivity(intent11);
                break;
            case R.id.order_layout:
                if (LoginUtil.isLogin(this)) {
                    Intent intent5 = new Intent(getApplicationContext(), NewBuyCarActivity.class);
                    intent5.putExtra("id", id);
                    startActivity(intent5);
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }

                break;
            case R.id.ycb_order_layout:
                // Reserving also skips the login check that ordering through order_layout applies.
                Intent intent4 = new Intent(getApplicationContext(), NewReserveCarActivity.class);
                intent4.putExtra("id", id);
                startActivity(intent4);
                break;
            case R.id.report:
                if (LoginUtil.isLogin(this)) {
                    Intent intent3 = new Intent(this, i125Activity.class);
                    intent3.putExtra("carId", id);
                    startActivity(intent3);
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
        }
    }

    private void showCallDialog() {
        // The custom layout replaces the dialog's window content after show(), so the cancel and
        // call buttons are looked up in that window and not in the activity.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.call_phone_dialog);
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView phoneText = (TextView) window.findViewById(R.id.phone_number);
        phoneText.setText(servicephone);
        Log.v("sdk-api", servicephone);
        window.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                // The dialog closes before permission is requested, so a denial only shows a
                // toast. The intent is built first so the permission callback can start it.
                final Intent mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse("tel:" + servicephone));
                RxPermissions rxPermissions = new RxPermissions(context);
                // RxPermissions.request emits one Boolean, true only when every requested
                // permission is granted, so the call is placed only if both CALL_PHONE and
                // READ_PHONE_STATE are allowed.
                rxPermissions.request(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    startActivity(mIntent);
                                } else {
                                    ToastUtil.showShortToast(getApplicationContext(), "需要拨打电话权限");
                                }
                            }
                        });
            }
        });
    }

    @BindView(R.id.iv_right)
    ImageView rightBtn;

    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.text4)
    TextView text4;
    @BindView(R.id.text5)
    TextView text5;
    @BindView(R.id.text6)
    TextView text6;
    @BindView(R.id.text7)
    TextView text7;
    @BindView(R.id.text8)
    TextView text8;
    @BindView(R.id.text9)
    TextView text9;
    @BindView(R.id.tv_dealline)
    TextView deadlineText;
    @BindView(R.id.tv_price)
    TextView priceText;
    @BindView(R.id.tv_supply_price)
    TextView suppltPriceText;


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_image_num)
    TextView tvImageNum;
    @BindView(R.id.tv_type)
    TextView carTypeText;
    @BindView(R.id.tv_name)
    TextView carNameText;
    @BindView(R.id.tv_title)
    TextView titleText;
    @BindView(R.id.tv_buy)
    TextView tvBuy;
    @BindView(R.id.text1_1)
    TextView text11;
    @BindView(R.id.text2_1)
    TextView text21;
    @BindView(R.id.text3_1)
    LinearLayout text31;
    @BindView(R.id.text4_1)
    TextView text41;
    @BindView(R.id.text5_1)
    TextView text51;
    @BindView(R.id.text6_1)
    TextView text61;
    @BindView(R.id.shoucang)
    ImageView shoucang;
    @BindView(R.id.service_layout)
    LinearLayout serviceLayout;
    @BindView(R.id.phone_layout)
    LinearLayout phoneLayout;
    @BindView(R.id.phone_layout1)
    LinearLayout phoneLayout1;
    @BindView(R.id.book_layout)
    LinearLayout bookLayout;
    @BindView(R.id.report)
    ImageView report;
    @BindView(R.id.layout_title)
    LinearLayout layoutRootSearcher;
    @BindView(R.id.bottom_layout1)
    LinearLayout bottomLayout1;
    @BindView(R.id.bottom_layout2)
    LinearLayout bottomLayout2;
    @BindView(R.id.shop_layout)
    LinearLayout shop_layout;
    @BindView(R.id.supply_layout)
    LinearLayout supply_layout;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    /**
     * The most recent result dialog, kept so the delayed 4100 message can dismiss it. A new dialog
     * replaces the reference, and the previous one is then dismissed by neither path.
     */
    CommonDialog commonDialog;

    /**
     * Receives APIConnection results as code 102 messages carrying a JSONObject, plus code 4099
     * (location ready) and code 4100 (dismiss dialog), both sent by this class. The "obj" and
     * "act" fields of a response pick its branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, any late response or delayed message is dropped, so
            // views of a closing screen are not touched.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("newcardetail")) {

                        //轮播图片
                        fids = jo.optJSONArray("fid");
                        // The list is cleared before refilling, so a repeated detail response does
                        // not duplicate images. The loader is set before setImages and start so
                        // the banner can load them.
                        images.clear();
                        banner.setImageLoader(new GlideImageLoader());
                        for (int i = 0; i < fids.length(); i++) {
                            images.add(MyApplication.imagePah + fids.optString(i));
                        }
                        banner.setImages(images);
                        tvImageNum.setText("1/" + images.size());
                        banner.start();

                        servicephone = jo.optString("phone");
                        carbrand = jo.optString("carbrand");
                        cartype = jo.optString("cartype");
                        carconfig = jo.optString("carconfig");
                        // For example, brand "A", type "B" and config "C" give "A B C". Empty
                        // parts still leave their separating spaces.
                        carName = carbrand + " " + cartype + " " + carconfig;
                        carNameText.setText(carName);
                        carLight = jo.optString("light");
                        shopAddress = jo.optString("shopaddress");
                        shopName = jo.optString("shopname");
                        serverName = jo.optString("servicename");
                        serviceid = jo.optString("serviceid");
                        shopid = jo.optString("shopid");
                        carsource = jo.optString("carsource");
                        carTypeText.setText(carsource);
                        deadline = jo.optString("deadline");
                        deadlineText.setText(deadline);
                        price = jo.optString("price");
                        // Prices are shown with a yuan sign and the ten-thousand unit, so "12.5"
                        // shows as "￥12.5万".
                        priceText.setText("￥" + price + "万");
                        supplyprice = jo.optString("supplyprice");
                        suppltPriceText.setText("￥" + supplyprice + "万");
                        procedure = jo.optString("procedure");
                        text1.setText(procedure);
                        color = jo.optString("color");
                        text2.setText(color);
                        freeze = jo.optString("freeze");
                        text3.setText(freeze);
                        sourceinfo = jo.optString("sourceinfo");
                        text4.setText(sourceinfo);
                        sourceplace = jo.optString("sourceplace");
                        text5.setText(sourceplace);
                        comment = jo.optString("comment");
                        text6.setText(comment);
                        text7.setText(carLight);


                        // Shop location, distance, favourite icon and shop texts are filled only
                        // for status "0", which is the only place collection gets a value.
                        if (status.equals("0")) {
                            if (!Util.isEmpty(jo.optString("latitude")) && !Util.isEmpty(jo.optString("longitude"))) {
                                // Both coordinates must be non-empty. They are parsed in latitude,
                                // longitude order.
                                shopLocation = new LatLng(Double.parseDouble(jo.optString("latitude")), Double.parseDouble(jo.optString("longitude")));

                                // If the location fix arrived first, the distance is shown now.
                                // Otherwise the later 4099 message shows it.
                                if (curLocation != null && shopLocation != null) {
                                    text10.setText(Util.getDistance(curLocation, shopLocation));
                                }
                            }
                            collection = jo.optString("collection");
                            // Any value other than "是" or "否" leaves the icon as the layout set
                            // it.
                            if (collection.equals("是")) {
                                shoucang.setImageResource(R.mipmap.shoucanged);
                            } else if (collection.equals("否")) {
                                shoucang.setImageResource(R.mipmap.unshoucang);
                            }

                            text8.setText(shopName);
                            //shopAddress
                            text9.setText(shopAddress);
                        }


                        /**
                         * 门店是否提供一口价商品
                         */
                        if (jo.optString("ycgpresent").equals("是")) {
                            one_car_buy_layout.setVisibility(View.VISIBLE);
                        } else {
                            one_car_buy_layout.setVisibility(View.GONE);
                        }
                        //供应商商品或 viewType 为 1 时不显示一口价选项
                        if (status.equals("1") || viewType == 1) {
                            one_car_buy_layout.setVisibility(View.GONE);
                        }
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("carcollection")) {

                        // A non-empty "info" counts as success. Only then is the local favourite
                        // flag flipped, with no reload of the details, and the result dialog
                        // closes after 1000 ms.
                        if (!Util.isEmpty(jo.optString("info"))) {
                            commonDialog = new CommonDialog(context, jo.optString("info"), true);
                            commonDialog.show();
                            if (collection.equals("是")) {
                                collection = "否";
                                shoucang.setImageResource(R.mipmap.unshoucang);
                            } else if (collection.equals("否")) {
                                collection = "是";
                                shoucang.setImageResource(R.mipmap.shoucanged);
                            }
                            mHandler.sendEmptyMessageDelayed(4100, 1000);
                            // Other subscribers are told that a favourite changed, so they can
                            // refresh their own lists.
                            EventBus.getDefault().post(new MessageEvent("carcollection"));
                        }

                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("carsourcerequest")) {
                        // On success "info" is shown with the true flag. Otherwise the "ustr" text
                        // is shown with false. Both dialogs close after 1000 ms through message
                        // 4100.
                        if (!Util.isEmpty(jo.optString("info"))) {
                            commonDialog = new CommonDialog(context, jo.optString("info"), true);
                            commonDialog.show();
                            mHandler.sendEmptyMessageDelayed(4100, 1000);
                        } else {
                            commonDialog = new CommonDialog(context, jo.optString("ustr"), false);
                            commonDialog.show();
                            mHandler.sendEmptyMessageDelayed(4100, 1000);
                        }


                    }
                }
            } else if (msg.what == 4099) {
                // The shop location may not be parsed yet. In that case the detail branch shows
                // the distance once it runs.
                if (curLocation != null && shopLocation != null) {
                    text10.setText(Util.getDistance(curLocation, shopLocation));
                }
            } else if (msg.what == 4100) {
                // The dialog is dismissed only if it is still showing, so a user who already
                // closed it is unaffected.
                if (commonDialog != null && commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
            }
        }
    };
    /**
     * Set only by the location callback, once all four requested permissions are granted and a
     * non-null fix is returned.
     */
    private LatLng curLocation;
    /**
     * Set only by a status "0" detail response whose latitude and longitude are both non-empty.
     */
    private LatLng shopLocation;
    @BindView(R.id.banner)
    Banner banner;
    ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops APIConnection from delivering responses to a destroyed activity.
        // Delayed 4100 messages may still arrive, and isFinishing filters them out.
        APIConnection.removeHandler(mHandler);
    }

    private void getDetails() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "newcardetail");
        params.put("id", id);
        // The request goes out without waiting. Its reply comes back asynchronously to mHandler
        // under act "newcardetail".
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);

    }

    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(context);
        // The single Boolean is true only if all four permissions are granted, so denying storage
        // or phone state also blocks the location fix.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    new LocationService(NewCarDetailsActivity.this).requestLocation(new LocationService.OnLocationCallBack() {
                        @Override
                        public void onLocation(BDLocation bdLocation) {
                            // The fix is dropped if the activity is closing or the location is
                            // null. A valid fix is handed to mHandler, which updates the distance
                            // text there.
                            if (!isFinishing() && bdLocation != null) {
                                curLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                mHandler.sendEmptyMessage(4099);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShortToast(context, "选择位置需要权限");
                }
            }
        });

    }

    private void collect() {
        // 详情尚未返回收藏状态时不发送请求
        if (collection == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "carcollection");
        params.put("carid", id);
        // "是" requests removal and "否" requests adding. Any other value sends the request without
        // an xtype.
        if (collection.equals("是")) {
            params.put("xtype", "nocollect");
        } else if (collection.equals("否")) {
            params.put("xtype", "collect");
        }
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);

    }


    /**
     * Builds a car-source request from the fields filled by the detail response, so they are null
     * until that response has been handled. The reply is handled by the "carsourcerequest" branch
     * in mHandler.
     */
    private void fastPublish() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "carsourcerequest");
        params.put("carsource", carsource);
        params.put("carbrand", carbrand);
        params.put("cartype", cartype);
        params.put("carconfig", carconfig);
        params.put("color", color);
        params.put("light", carLight);
        params.put("price", price);
        params.put("supplyprice", supplyprice);
        params.put("freeze", freeze);
        params.put("sourceinfo", sourceinfo);
        params.put("deadline", deadline);
        params.put("sourceplace", sourceplace);
        params.put("comment", comment);
        params.put("procedure", procedure);
        params.put("picture", fids);


        // This request hands the raw HashMap to APIConnection.send, while the other requests wrap
        // their parameters in a JSONObject first.
        APIConnection.send(params);

    }
}
