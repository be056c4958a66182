/*
 * Shows the quick car-search screen: four tabs of SearchCarFragment, one per order state, plus a
 * title-bar link to PulishSearchingCarActivity. It also drives payment. A PayInfoEvent received on
 * EventBus becomes an alipayinfo or wepayinfo request through APIConnection. mHandler then routes
 * each reply by its act value: a successful quicksrhrequest is broadcast as
 * PulishSearchIngSuccessEvent, and a wepayinfo reply is turned into a WeChat Pay request. onCreate
 * registers with both APIConnection and EventBus, and onDestroy removes both.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.bean.PulishCarBean;
import com.jalnelia.template.bean.SearchCarBean;
import com.jalnelia.template.event.PayInfoEvent;
import com.jalnelia.template.event.PulishSearchIngSuccessEvent;
import com.jalnelia.template.fragment.SearchCarFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CarSearchingActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.id_viewpager)
    ViewPager idViewpager;
    @BindView(R.id.id_tablayout)
    TabLayout idTablayout;
    /**
     * Used by mHandler to map reply JSON onto PulishCarBean and WxPayBean.
     */
    protected Gson baseGson = new Gson();

    /**
     * Tab labels (all, awaiting payment, searching, found). Position i here matches case i in
     * getItem, so each tab's title agrees with the label given to its fragment.
     */
    private String[] mTabTitles = {"全部", "待付款", "寻车中", "已寻到"};
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_searching);
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);
        if (Build.VERSION.SDK_INT >= 21) {//5.0 及以上
            Window window = getWindow();
            //由窗口绘制状态栏背景，并设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_blue));
        }
        // Needed for payInfoEvent to receive PayInfoEvent posts. It is balanced by unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        initDatas();
        initViews();

    }

    protected void initViews() {
        tvTitle.setText("急速寻车");
        tvRight.setText("发布寻车");
    }

    protected void initDatas() {
        idViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Maps a tab position to a fragment built with that tab's label. Any position
                // outside 0–3 falls back to the all-orders label.
                Fragment fragment = null;
                switch (i) {
                    case 0:
                        fragment = new SearchCarFragment("全部");
                        break;
                    case 1:
                        fragment = new SearchCarFragment("待付款");
                        break;
                    case 2:
                        fragment = new SearchCarFragment("寻车中");
                        break;
                    case 3:
                        fragment = new SearchCarFragment("已寻到");
                        break;
                    default:
                        fragment = new SearchCarFragment("全部");
                        break;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {//动态标题
                return mTabTitles[position];
            }

            @Override
            public int getCount() {
                // The tab count follows mTabTitles, so adding a title also needs a case in getItem
                // to get its own label.
                return mTabTitles.length;
            }
        });
        // Called after the adapter is set, so the TabLayout builds one tab per page with names
        // from getPageTitle.
        idTablayout.setupWithViewPager(idViewpager);

    }


    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Opens the screen where a new search request is published.
                startActivity(new Intent(getApplicationContext(), PulishSearchingCarActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("CarSearchingActivity", jo.toString());
                String json = jo.toString();
                PulishCarBean bean;
                // A reply counts as successful only when it matches obj user and the act, and its
                // ustr field is empty.
                if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    bean = baseGson.fromJson(json, PulishCarBean.class);
                    // Tells subscribers that a search request was published.
                    EventBus.getDefault().post(new PulishSearchIngSuccessEvent());
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // The reply's data string is handed to aliPay.
                    String data = jo.optString("data");
                    aliPay(data);
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // The whole reply is mapped onto WxPayBean, whose fields fill the PayReq in
                    // toWXPay.
                    WxPayBean wxPayBean = baseGson.fromJson(json, WxPayBean.class);
                    toWXPay(wxPayBean);
                }
            }
        }
    };

    /**
     * Pay choice events from elsewhere in the app arrive here.
     */
    @Subscribe
    public void payInfoEvent(PayInfoEvent payInfoEvent) {
        // The constant is compared first, so a null pay way does not throw. Anything other than
        // WeChat (微信), including null, goes to the Alipay request.
        if (!"微信".equals(payInfoEvent.getPayWay())) {
            aliPayRequest(payInfoEvent.getPaybasicBean());
        } else {
            wxPayRequest(payInfoEvent.getPaybasicBean());
        }
    }

    /**
     * Sends the order's earnest as money, with its body, subject, id and type.
     */
    private void aliPayRequest(SearchCarBean.DataBean.PaybasicBean paybasicBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        params.put("money", paybasicBean.getEarnest());
        params.put("body", paybasicBean.getBody());
        params.put("subject", paybasicBean.getSubject());
        params.put("id", paybasicBean.getId());
        params.put("type", paybasicBean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * Same fields as aliPayRequest; only act differs, and that decides which mHandler branch
     * handles the reply.
     */
    private void wxPayRequest(SearchCarBean.DataBean.PaybasicBean paybasicBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        params.put("money", paybasicBean.getEarnest());
        params.put("body", paybasicBean.getBody());
        params.put("subject", paybasicBean.getSubject());
        params.put("id", paybasicBean.getId());
        params.put("type", paybasicBean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }


    /**
     * Set by each toWXPay call and read inside its payment thread.
     */
    private IWXAPI iwxapi;

    private void toWXPay(WxPayBean wxpayBean) {
        // Created without an app id, which is then supplied from the server reply through
        // registerApp before any request is sent.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(wxpayBean.getAppid());
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = wxpayBean.getAppid();
                request.partnerId = wxpayBean.getPartnerid();
                request.prepayId = wxpayBean.getPrepayid();
                // WeChat Pay's app payment uses this fixed package value, unlike the other fields,
                // which come from the reply.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = wxpayBean.getNoncestr();
                // Concatenating with "" turns the timestamp into the String that PayReq needs, for
                // example 12345 becomes "12345".
                request.timeStamp = wxpayBean.getTimestamp() + "";
                request.sign = wxpayBean.getSign();
                iwxapi.sendReq(request);
            }
        };
        // The request is sent from a new thread rather than from mHandler's thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void aliPay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


}
