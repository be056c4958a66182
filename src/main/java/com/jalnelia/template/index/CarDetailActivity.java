/*
 * Shows one car's details fetched from the server by id, and lets the user favourite the car,
 * order it, open its shop or open a report screen. onCreate reads carId and action from the
 * intent, and initView binds the views and calls getCarDetail. The reply arrives in
 * handleMessages, is parsed into carDetail and is rendered by showDetail. An action of 2 switches
 * to a flash-sale variant with a different request act, an extra sale-price row and an order
 * button that depends on status. The favourite toggle picks collect or nocollect from carDetail's
 * current flag, flips the flag on success, and shows a tip that a delayed HIDE_TIPS message hides
 * two seconds later.
 */
package com.jalnelia.template.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.SubmitOrderActivity;
import com.jalnelia.template.index.bean.CarDetail;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets banner taps through OnBannerListener, and gets the clicks registered in initView through
 * the onClick it overrides from the base class.
 */
public class CarDetailActivity extends BaseActivity implements OnBannerListener {
    /**
     * Taken from the intent with a default of 0; 2 selects the flash-sale layout and request, and
     * 1 makes the next button close this screen instead of opening the shop.
     */
    private int action;
    /**
     * Stays null until the first detail reply is parsed; the order, favourite and next actions
     * check for null before using it.
     */
    CarDetail carDetail;
    private TextView shoptype, deadline, car_name, car_price, car_procedure, car_carsource, car_color, car_freeze, car_sourceinfo, car_place, car_sale, car_light,car_remark, car_date, company_name, priceText, sell_priceText, timeText, orderText, canel_tips;
    private TextView add;
    private Banner car_image;
    private LinearLayout car_date_layout, add_layout;
    /**
     * Message code sent to the same handler that feeds handleMessages, kept apart from 102, which
     * carries HTTP replies.
     */
    private final int HIDE_TIPS = 17;
    String carId;
    /**
     * Both are rebuilt on each showDetail call from the text just set on their views.
     */
    SpannableStringBuilder span1, span2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent to the server as it is, so a missing extra becomes a null id in the request.
        carId = getIntent().getStringExtra("carId");
        action = getIntent().getIntExtra("action", 0);
        initView();
    }

    private void initView() {
        // The title starts empty and is replaced with the car name once showDetail runs.
        initView("", R.layout.car_detail_layout, new int[]{});

        car_image = (Banner) findViewById(R.id.car_image);
        // Starts with an empty image list so the banner can run before any data arrives;
        // showDetail fills it later through update.
        car_image.setImages(new ArrayList<String>());
        car_image.setBannerStyle(0);
        car_image.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Paths are cast to String because handleMessages builds the image list as
                // strings.
                Log.d(TAG, "displayImage:" + (String) path);
                MyApplication.getInstance().getImageLoader().displayImage((String) path, imageView);
            }
        });
        car_image.setOnBannerListener(this);
        car_image.start();

        shoptype = (TextView) findViewById(R.id.shoptype);

        deadline = (TextView) findViewById(R.id.deadline);
        car_name = (TextView) findViewById(R.id.car_name);
        car_price = (TextView) findViewById(R.id.car_price);
        priceText = (TextView) findViewById(R.id.car_price_text);
        car_procedure = (TextView) findViewById(R.id.car_procedure);
        car_carsource = (TextView) findViewById(R.id.car_carsource);
        car_color = (TextView) findViewById(R.id.car_color);
        car_freeze = (TextView) findViewById(R.id.car_freeze);
        car_sourceinfo = (TextView) findViewById(R.id.car_sourceinfo);
        car_place = (TextView) findViewById(R.id.car_place);
        car_sale = (TextView) findViewById(R.id.car_sale);
        car_light = (TextView) findViewById(R.id.car_light);
        car_remark = (TextView) findViewById(R.id.car_remark);
        car_date = (TextView) findViewById(R.id.car_date);
        company_name = (TextView) findViewById(R.id.company_name);
        add = (TextView) findViewById(R.id.car_add);
        canel_tips = (TextView)findViewById(R.id.cancel_add_tips);
        add_layout = (LinearLayout) findViewById(R.id.add_successful_layout);

        findViewById(R.id.ask).setOnClickListener(this);
        findViewById(R.id.phone).setOnClickListener(this);
        orderText = (TextView) findViewById(R.id.order);
        orderText.setOnClickListener(this);
        findViewById(R.id.car_next).setOnClickListener(this);
        findViewById(R.id.car_report).setOnClickListener(this);
        // sell_priceText and timeText are only bound in this branch, and showDetail only uses them
        // when action is also 2.
        if (action == 2) { //如果来自特惠车源
            findViewById(R.id.layout1).setOnClickListener(this);
            sell_priceText =(TextView)findViewById(R.id.sale_price);
            timeText = (TextView) findViewById(R.id.time);
            findViewById(R.id.car_date_layout).setVisibility(View.GONE);
            findViewById(R.id.sale_price_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sale_price_layout).setVisibility(View.GONE);
        }
        add.setOnClickListener(this);
        getCarDetail();
    }

    private void getCarDetail() {
        // params is a shared map, so it is cleared first to keep keys from an earlier request out
        // of this one.
        params.clear();
        params.put("obj", "user");
        // Picks the flash-sale or normal detail act; handleMessages treats both replies the same
        // way.
        params.put("act", action == 2 ? "seccardetail" : "cardetail");
        params.put("id", carId);
        APIConnection.send(params);
    }

    /**
     * Asks the server to toggle the favourite; the local flag is only flipped in handleMessages
     * once the reply carries "info".
     */
    private void collection() {
        if (carDetail == null) {
            Toast.makeText(this, "车辆信息为空", Toast.LENGTH_SHORT).show();
            return;
        }
        params.clear();
        params.put("obj", "user");
        params.put("act", "carcollection");
        params.put("carid", carId);
        // The choice is based on the current state: for example, if iscollection() is true the
        // request sends nocollect.
        params.put("xtype", carDetail.iscollection() ? "nocollect" : "collect");
        APIConnection.send(params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ask: //在线咨询
                Toast.makeText(this,"在线咨询",Toast.LENGTH_SHORT).show();
                break;
            case R.id.phone:
                Toast.makeText(this,"电话联系",Toast.LENGTH_SHORT).show();
                break;
            case R.id.order://我要下单
                if (carDetail == null) {
                    Toast.makeText(this, "车辆信息为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Not-started and ended statuses stop here. An ongoing status shows a toast and
                // then continues. Any other status, including an empty one, skips every toast and
                // still opens the order screen.
                if ("活动未开始".equals(carDetail.getStatus())) {
                    Toast.makeText(this, "活动未开始", Toast.LENGTH_SHORT).show();
                    break;
                } else if("活动已结束".equals(carDetail.getStatus())){
                    Toast.makeText(this, "活动已结束", Toast.LENGTH_SHORT).show();
                    break;
                }else if ("活动正在进行".equals(carDetail.getStatus())) {
                    Toast.makeText(this, "我要下单", Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(this, SubmitOrderActivity.class);
                // The whole CarDetail object goes into the extra, which needs CarDetail to be
                // Serializable or Parcelable for this putExtra overload.
                intent.putExtra("detail", carDetail);
                startActivity(intent);
                break;
            case R.id.car_add: //我要收藏
                collection();
                break;
            case R.id.car_next:
                // Coming from action 1, this returns to the previous screen instead of opening the
                // shop again.
                if (action == 1) {
                    finish();
                } else {
                    if (carDetail != null && !StringUtils.isEmpty(carDetail.getShopid())) {
                        Intent intent2 = new Intent(this, ShopDetailActivity.class);
                        intent2.putExtra("shopId", carDetail.getShopid());
                        startActivity(intent2);
                    } else {
                        Toast.makeText(this, "shopId为空", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.car_report:
                Intent intent1 = new Intent(this, i125Activity.class);
                intent1.putExtra("carId", carId);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-play runs only while the screen is visible: it starts here and stops in onStop.
        if (car_image != null) {
            car_image.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (car_image != null) {
            car_image.stopAutoPlay();
        }
    }

    @Override
    public void OnBannerClick(int position) {

    }

    /**
     * Does nothing while carDetail is null; otherwise it fills every field from the parsed reply.
     */
    private void showDetail() {
        if (carDetail != null) {
            if (action == 2) { // 如果来自特惠车源
                timeText.setVisibility(View.VISIBLE);
                shoptype.setVisibility(View.GONE);
                priceText.setText("特价秒杀价：");
                // In flash-sale mode the main price row shows the seckill value and the sale row
                // shows the regular price, both with the 万 suffix.
                car_price.setText(carDetail.getSeckillvalue() + "万");
                sell_priceText.setText("售价：" + carDetail.getPrice() + "万");
                // The order button label and the time line follow the status; for an ended status
                // the time line is hidden.
                if ("活动未开始".equals(carDetail.getStatus())) {
                    orderText.setText("即将开始");
                    timeText.setText("开始时间:" + carDetail.getTime());
                } else if("活动已结束".equals(carDetail.getStatus())){
                    orderText.setText("活动已结束");
                    timeText.setVisibility(View.GONE);
                }else if ("活动正在进行".equals(carDetail.getStatus())) {
                    orderText.setText("我要下单");
                    timeText.setText("结束倒计时:" + carDetail.getTime());
                }
            } else {
                car_price.setText(carDetail.getPrice() + "万");
            }

            shoptype.setText(carDetail.getShoptype());
            deadline.setText("[" + carDetail.getDeadline() + "]");
            car_name.setText(carDetail.getName());
            car_procedure.setText(carDetail.getProcedure());
            car_carsource.setText(carDetail.getCarsource());
            car_color.setText(carDetail.getColor());
            car_freeze.setText(carDetail.getFreeze());
            car_sourceinfo.setText(carDetail.getSourceinfo());
            car_place.setText(carDetail.getSourceplace());
            car_sale.setText(carDetail.getSale());
            car_light.setText(carDetail.getLight());
            // A two-character prefix is added and coloured with 0, which as an ARGB int is fully
            // transparent, so it takes up space but cannot be seen.
            span1 = new SpannableStringBuilder("测试" + car_light.getText());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0);
            span1.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            car_light.setText(span1);
            car_remark.setText(carDetail.getComment());
            span2 = new SpannableStringBuilder("测试" + car_remark.getText());
            span2.setSpan(new ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            car_remark.setText(span2);
            car_date.setText(carDetail.getDate());
            company_name.setText(carDetail.getShopname());
            titleName.setText(carDetail.getName());
            // The banner is only updated when there is at least one image, so a reply with no fid
            // entries leaves the current images in place.
            if (carDetail.getCarImages() != null && carDetail.getCarImages().size() > 0) {
                car_image.update(carDetail.getCarImages());
            }
            add.setText(carDetail.iscollection() ? "已收藏" : "收藏");

        }
    }


    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // HTTP replies arrive as what 102 and are sent on by the obj and act values echoed in the
        // JSON.
        if (msg.what == 102) {//http
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("seccardetail") || jo.optString("act").equals("cardetail")) {//详情
                    // A new CarDetail is built on each reply, so reloading replaces all earlier
                    // state, including the favourite flag.
                    carDetail = new CarDetail();
                    carDetail.setId(jo.optString("carid"));
                    carDetail.setName(jo.optString("carname"));
                    carDetail.setCarsource(jo.optString("carsource"));
                    carDetail.setColor(jo.optString("color"));
                    carDetail.setComment(jo.optString("comment"));
                    carDetail.setFreeze(jo.optString("freeze"));
                    carDetail.setLight(jo.optString("light"));
                    carDetail.setPhone(jo.optString("phone"));
                    carDetail.setPrice(jo.optString("price"));
                    carDetail.setSeckillvalue(jo.optString("seckillvalue"));
                    carDetail.setProcedure(jo.optString("procedure"));
                    carDetail.setSale(jo.optString("sale"));
                    carDetail.setServiceid(jo.optString("serviceid"));
                    carDetail.setShopid(jo.optString("shopid"));
                    carDetail.setShopname(jo.optString("shopname"));
                    carDetail.setShoptype(jo.optString("shoptype"));
                    carDetail.setSourceinfo(jo.optString("sourceinfo"));
                    carDetail.setSourceplace(jo.optString("sourceplace"));
                    carDetail.setDeadline(jo.optString("deadline"));
                    carDetail.setDate(jo.optString("date"));
                    JSONArray fids = jo.optJSONArray("fid");
                    if (fids != null && fids.length() > 0) {
                        List<String> images = new ArrayList<>();
                        for (int i = 0; i < fids.length(); i++) {
                            // Each image URL is MyApplication.imagePah followed by the fid entry;
                            // for example, a prefix P and fid "a.jpg" give "Pa.jpg".
                            images.add(MyApplication.imagePah + fids.optString(i));
                        }
                        carDetail.setCarImages(images);
                    }
                    // The flag is true only when the field equals "是" exactly; a missing field
                    // gives optString's empty string and so false.
                    carDetail.setIscollection(jo.optString("collection").equals("是"));
                    carDetail.setStatus(jo.optString("status"));
                    carDetail.setTime(jo.optString("time"));
                    showDetail();
                } else if (jo.optString("act").equals("carcollection")) {//收藏
                    // Success is shown by the presence of "info"; otherwise the server's "error"
                    // text is shown and the flag is left unchanged.
                    if (jo.has("info")) {
                        // Removes a pending hide from an earlier toggle so it cannot hide the new
                        // tip too soon.
                        if (handler.hasMessages(HIDE_TIPS))
                            handler.removeMessages(HIDE_TIPS);
                        // Checked before the flip: a car that was favourited shows the cancel tip,
                        // and one that was not shows the added layout.
                        if (carDetail.iscollection()){
                            canel_tips.setVisibility(View.VISIBLE);
                            add_layout.setVisibility(View.GONE);
                        }else {
                            canel_tips.setVisibility(View.GONE);
                            add_layout.setVisibility(View.VISIBLE);
                        }
                        carDetail.setIscollection(!carDetail.iscollection());
                        add.setText(carDetail.iscollection() ? "已收藏" : "收藏");
                        // Two seconds later, HIDE_TIPS hides whichever tip was just shown.
                        handler.sendEmptyMessageDelayed(HIDE_TIPS,2000);
                    } else {
                        Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }else if (msg.what == HIDE_TIPS) {
            // The flag has already been flipped, so true means the added layout is showing and
            // false means the cancel tip is showing.
            if (carDetail.iscollection()){
                add_layout.setVisibility(View.GONE);
            }else {
                canel_tips.setVisibility(View.GONE);
            }
        }
    }
}
