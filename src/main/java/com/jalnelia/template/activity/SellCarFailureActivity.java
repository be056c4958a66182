/*
 * Shows one sell-car order's details and lets the user cancel it. onCreate binds the views,
 * registers mHandler with APIConnection and requests the details for the "id" extra. mHandler
 * dispatches each reply on its obj and act fields. The details reply fills the views and stores
 * bean, while the cancel, send-car and picture replies close the screen when their ustr field is
 * empty. The cancel dialog only sends a request once bean exists, and the handler is removed again
 * in onDestroy.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.SellDetailsBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 卖车详情
 */
public class SellCarFailureActivity extends BaseActivity {
    @BindView(R.id.iv_car_photo)
    ImageView ivCarPhoto;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.tv_dealline)
    TextView tvDealline;
    @BindView(R.id.tv_autdo_time)
    TextView tvAutdoTime;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_sure_price)
    TextView tvSurePrice;
    @BindView(R.id.tv_down_order)
    TextView tvDownOrder;
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.tv_buy_mode)
    TextView tvBuyMode;
    @BindView(R.id.tv_easybuy)
    TextView tvEasybuy;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_person_phone)
    TextView tvPersonPhone;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_pay_way)
    TextView tvPayWay;
    @BindView(R.id.tv_cancel_order)
    TextView tvCancelOrder;
    @BindView(R.id.layout_opt)
    LinearLayout layoutOpt;
    @BindView(R.id.layout_pay_way)
    LinearLayout layoutPayWay;
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.layout_pay)
    LinearLayout layoutPay;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.iv_car_state)
    ImageView ivCarState;
    @BindView(R.id.tv_car_state)
    TextView tvCarState;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    /**
     * Order id from the launching intent, sent in the details request and passed on to the picture
     * upload screen.
     */
    private String id;
    /**
     * Null until the details reply arrives; cancelOrder checks it before reading the order id.
     */
    private SellDetailsBean bean;
    private boolean isSelling = false;
    /**
     * Set once the view-photos action is shown, so that a false setpic value does not hide that
     * button afterwards.
     */
    private boolean isWatch = false;


    /**
     * Created while the activity is constructed, so it runs on the main thread and may update
     * views; replies are told apart only by obj and act, so each branch checks both.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user")
                        && jo.s("act").equals("findselleddetail")) {
                    // Gson maps the whole reply onto SellDetailsBean, and info holds the fields
                    // shown below.
                    bean = baseGson.fromJson(json, SellDetailsBean.class);
                    final SellDetailsBean.InfoBean info = bean.getInfo();
                    Glide.with(getApplicationContext())
                            .load(MyApplication.imagePah + info.getPictureid())
                            .into(ivCarPhoto);
                    tvCarName.setText(info.getCarname());
                    tvDealline.setText(info.getDeadline());
                    tvType.setText(info.getCarsource());
                    // Price gets a currency sign and a unit suffix, so 12.5 becomes ¥12.5万; the
                    // deposit only gets the sign.
                    tvPrice.setText("¥" + info.getPrice() + "万");
                    tvSurePrice.setText("¥" + info.getEarnest());
                    tvDownOrder.setText(info.getOrdertime());
                    tvPayTime.setText(info.getPaytime());
                    tvBuyMode.setText(info.getBuyway());
                    tvEasybuy.setText(info.getEasybuy());
                    tvPersonName.setText(info.getName());
                    tvPersonPhone.setText(info.getPhone());
                    tvOrderNum.setText(info.getOrderid());
                    // tvPay serves two actions; when lookpic is true it becomes a view-photos
                    // button that opens the gallery at index 0 with full image URLs.
                    if ("true".equals(info.getLookpic())) {
                        tvPay.setVisibility(View.VISIBLE);
                        tvPay.setText("查看晒图");
                        isWatch = true;
                        tvPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> images = new ArrayList<>();
                                // Each picture id is prefixed with the image base path to form its
                                // URL.
                                for (String s : info.getLookpictures()) {
                                    images.add(MyApplication.imagePah + s);
                                }
                                Intent intent = new Intent(getApplicationContext(), WatchPhotoActivity.class);
                                intent.putStringArrayListExtra("images", images);
                                intent.putExtra("postion", 0);
                                startActivity(intent);
                            }
                        });
                    } else {
                        tvPay.setVisibility(View.GONE);
                    }
                    // setpic is checked second, so when both flags are true the post-photo text
                    // and listener replace the view-photos ones. With lookpic true and setpic
                    // false, view photos stays; with both false, the button is hidden.
                    if ("true".equals(info.getSetpic())) {
                        tvPay.setVisibility(View.VISIBLE);
                        tvPay.setText("晒图");
                        tvPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), ShowPicActivity.class);
                                intent.putExtra("id", id);
                                startActivity(intent);

                            }
                        });
                    } else {
                         if(!isWatch){
                             tvPay.setVisibility(View.GONE);
                         }

                    }
                    // The payment details block shows only when payed is "true".
                    if ("true".equals(info.getPayed())) {
                        layoutPay.setVisibility(View.VISIBLE);

                    } else {
                        layoutPay.setVisibility(View.GONE);

                    }
                    tvPayWay.setText(info.getPayway());
                    // The cancel button is offered only when the reply's cancel flag is "true".
                    if ("true".equals(info.getCancel())) {
                        tvCancelOrder.setVisibility(View.VISIBLE);
                    } else {
                        tvCancelOrder.setVisibility(View.GONE);
                    }
                    // Only this status value switches the state icon, color and text; any other
                    // status keeps the layout's defaults.
                    if ("交易成功".equals(info.getStatus())) {
                        ivCarState.setImageResource(R.mipmap.shunting_success);
                        tvCarState.setTextColor(0xFF3FAE83);
                        tvCarState.setText("交易成功");
                    }

                } else if (jo.s("obj").equals("user")
                        && jo.s("act").equals("findcancel")) {
                    // An empty ustr means the cancel succeeded, so a toast is shown and the screen
                    // closes; otherwise nothing happens here.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        ToastUtil.showShortToast(getApplicationContext(),"取消成功");
                        finish();
                    }
                } else if (jo.s("obj").equals("user")
                        && jo.s("act").equals("findsendcar")) {
                    // The send-car reply follows the same empty-ustr rule.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        ToastUtil.showShortToast(getApplicationContext(),"操作成功");
                        finish();
                    }
                }
                // Checked outside the else-if chain, but its act value cannot match an earlier
                // branch, so the outcome is the same.
                if (jo.s("obj").equals("user")
                        && jo.s("act").equals("pollpicset")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure_sell_car);
        ButterKnife.bind(this);
        // Registering before initDatas sends the request ensures that the details reply finds a
        // handler.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Read before getDetails, which sends it as the order id.
        id = getIntent().getStringExtra("id");
        getDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching the views of a destroyed activity.
        APIConnection.removeHandler(mHandler);
    }

    private void getDetails() {
        // Built fresh for each request instead of using the inherited params map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "findselleddetail");
        params.put("id", id);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("售车订单详情");
    }


    /**
     * Back closes the screen at once, while cancel first asks for confirmation.
     */
    @OnClick({R.id.iv_back, R.id.tv_cancel_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
        }
    }

    private void cancelOrder() {
        final CommonDialog commonDialog = new CommonDialog(this);

        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                // Before the details load there is no order id, so confirming only closes the
                // dialog.
                if (bean == null) {
                    commonDialog.dismiss();
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "findcancel");
                // The cancel request uses the id from the loaded details, not the intent extra,
                // and its reply is handled in the findcancel branch.
                params.put("id", bean.getInfo().getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Uses the same confirm dialog as cancelOrder but sends a send-car request for the given id,
     * answered in the findsendcar branch.
     */
    private void sendlOrder(final String id) {
        final CommonDialog commonDialog = new CommonDialog(this);

        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "findsendcar");
                params.put("id", id);
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }


}
