/*
 * Runs a car reservation screen: it loads a car's details, the server's booking options and a
 * province/city list, then gathers buyer details and sends a reservation request to the server.
 * Every request goes out through APIConnection, and replies come back to the mHandler registered
 * in onCreate, which picks a branch by the reply's "act" field. The deposit is price × ratio ×
 * count / 100. It is refreshed when the count changes or a booking option is picked, and it is
 * resent as "earnest" with the request. A confirmed reservation opens ShuntingPayActivity. Alipay
 * and WeChat Pay replies start the matching SDK, and payment-success events close the screen.
 */
package com.jalnelia.template.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.base.WxPaySuccessEvent;
import com.jalnelia.template.bean.BookReadBena;
import com.jalnelia.template.bean.InsuranceEvent;
import com.jalnelia.template.bean.InsuranceListBean;
import com.jalnelia.template.bean.PayInfoDetailsBean;
import com.jalnelia.template.bean.PulishCarBean;
import com.jalnelia.template.bean.YcbcarReqbean;
import com.jalnelia.template.event.BuyModeEvent;
import com.jalnelia.template.event.PaySuccessEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.pay.alipay.PayResult;
import com.jalnelia.template.service.bean.City;
import com.jalnelia.template.service.bean.Province;
import com.example.zhouwei.library.CustomPopWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewReserveCarActivity extends BaseActivity {
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;
    /**
     * Shows the chosen province and city from the picker, and also the buy mode or bank name from
     * BuyModeEvent, so whichever of the two happened last wins.
     */
    @BindView(R.id.tv_select_address)
    TextView tvBuyType;
    @BindView(R.id.iv_add_num)
    ImageView ivAddNum;
    @BindView(R.id.iv_reduce_num)
    ImageView ivReduceNum;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.layout_area)
    LinearLayout layoutArea;

    /**
     * buyway, bankname and baoxian are filled only by the EventBus subscribers below and are not
     * sent in the reservation request.
     */
    private String buyway = "";
    private String bankname = "";
    private String baoxian = "";
    private String appid = "";
    private CustomPopWindow popWindow;
    /**
     * Set by the pay-way popup; it is reset to true each time the popup opens, so Alipay is the
     * default.
     */
    private boolean isAliPay = true;
    @BindView(R.id.layout_insurance)
    LinearLayout layoutInsurance;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_dealline)
    TextView tvDealline;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_insurance_type)
    TextView tvInsuranceType;
    @BindView(R.id.et_address_detail)
    EditText etAddressDetail;
    private String id;
    /**
     * Supply price parsed from the newcardetail reply, in the same unit the price label shows with
     * "万"; it stays 0 until that reply arrives, so every deposit computed before then is 0.
     */
    private float price;
    /**
     * Percentage taken from the chosen booking option; it is 0 until one is picked in popHistory,
     * which makes the deposit 0.
     */
    private int ratio;
    /**
     * Booking options from the bookwayread reply; it stays null until then, and popHistory quietly
     * does nothing while it is null.
     */
    private List<BookReadBena.InfoBean> infoBeans;
    /**
     * Name of the chosen booking option. It is assigned only in popHistory, together with ratio,
     * so a non-empty value means a ratio has been chosen too.
     */
    private String payWay;
    /**
     * province and cityName stay null until a selection is made in the two-level picker, and
     * ycbcarrequest sends them as they are.
     */
    private String province;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_buy_car);
        ButterKnife.bind(this);
        // Registering before initDatas sends its requests lets mHandler receive every reply;
        // onDestroy removes it again, and EventBus registration is paired the same way.
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);
        initViews();
        initDatas();
    }

    /**
     * Asks for the car's details by id; the newcardetail branch of mHandler fills the header views
     * and sets price.
     */
    private void getDetails() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "newcardetail");
        params.put("id", id);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }
    /**
     * Asks for the booking options of this car; the bookwayread branch stores them in infoBeans
     * for popHistory.
     */
    private void bookwayread() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "bookwayread");
        params.put("id", id);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // id must be read before the two requests below, since both send it; it comes only from
        // the launching Intent's "id" extra.
        id = getIntent().getStringExtra("id");
        getProvinceList();
        getDetails();
        bookwayread();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("预定");
    }
    private void getProvinceList() {
        // Reuses the inherited params map, so it is cleared first to drop keys left by an earlier
        // request.
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }

    @OnClick({R.id.layout_select_address, R.id.iv_add_num, R.id.iv_reduce_num, R.id.btn_pay,R.id.layout_insurance})
    public void onViewClicked(View view) {
        int num = Integer.parseInt(tvNum.getText().toString());
        boolean needJump = false;
        Intent intent = null;
        switch (view.getId()) {
            case R.id.layout_select_address:
                if (isLoad) {
                    showPickerView();
                } else {
                    ToastUtil.showShortToast(this, "正在加载城市列表!");
                }
                break;
            case R.id.iv_add_num:
                num++;
                // Deposit example: price 12.5, ratio 20, num 2 gives 12.5 × 20 × 2 / 100 = 5.0,
                // shown as "￥5.0万".
                tvMoney.setText("￥" + (price * ratio * num / 100.0f) + "万");
                break;
            case R.id.iv_reduce_num:
                // The count never goes below 1: at 1 a toast is shown, num is left unchanged and
                // the deposit is recomputed with 1.
                if (num > 1) {
                    num--;
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), "最小选择为1");
                }
                tvMoney.setText("￥" + (price * ratio * num / 100.0f) + "万");
                break;
            case R.id.btn_pay:
                ycbcarrequest();
                break;
            case R.id.layout_insurance:
                popHistory();
                break;
            default:
                break;
        }
        tvNum.setText("" + num);
        if (needJump) {
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both the API handler and EventBus so neither keeps delivering to a destroyed
        // activity.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Subscribe
    public void insuranceEvent(InsuranceEvent event) {
        InsuranceListBean.InfoBean infoBean = event.getInfoBean();
        // Keeps the insurance id for later use and shows the insurance name in the same label that
        // popHistory also writes to.
        baoxian = infoBean.get_id();
        tvInsuranceType.setText(infoBean.getName());
    }

    @Subscribe
    public void PaySuccessEvent(PaySuccessEvent event) {
        finish();
    }

    @Subscribe
    public void buyModeEvent(BuyModeEvent event) {
        buyway = event.getName();
        bankname = event.getBankname();
        tvBuyType.setText(bankname);
        // When the event carries no bank name, the buy-mode name is shown instead, so the label is
        // not left blank.
        if (TextUtils.isEmpty(bankname)) {
            tvBuyType.setText(event.getName());
        }
    }


    private void toWXPay(final WxPayBean bean) {
        // The API object is kept in a field so the background thread below can send through it;
        // the app id from the server reply is registered before the request is built.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(bean.getAppid());
        // The PayReq is filled from the server's wepayinfo reply and sent from a separate thread;
        // the result comes back as a WxPaySuccessEvent, which closes the screen.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId = bean.getPrepayid();
                request.packageValue = "Sign=WXPay";
                request.nonceStr = bean.getNoncestr();
                request.timeStamp = "" + bean.getTimestamp();
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Subscribe
    public void wxPaySuccessEvent(WxPaySuccessEvent wxPaySuccessEvent) {
        finish();
    }

    private IWXAPI iwxapi;

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and passes its result
     * map to mHandlerPay on the main thread.
     */
    private void aliPay(final String s) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                alipay = new PayTask(NewReserveCarActivity.this);
                Map<String, String> result = alipay.payV2(s, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandlerPay.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private PayTask alipay;
    /**
     * Message code that mHandlerPay uses to recognise the Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Only result status "9000" closes the screen and shows the toast; any other
                    // status leaves the screen open with no message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        finish();
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void selectPay(final PulishCarBean bean) {
        // Reset so each popup starts with Alipay chosen, whatever was picked last time.
        isAliPay = true;
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_select_pay_way, null, false);
        // The height is 294 dp converted to pixels with the screen density, e.g. 294 × 3.0 = 882
        // px on a density-3 screen.
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * this.getResources().getDisplayMetrics().density))
                .enableBackgroundDark(true)
                .setAnimationStyle(R.style.anim_menu_bottombar)
                .create()
                .showAsDropDown(layoutRoot);
        Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
        final ImageView iv_wx_pay = (ImageView) popView.findViewById(R.id.iv_wx_pay);
        LinearLayout layout_wx_pay = (LinearLayout) popView.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = (LinearLayout) popView.findViewById(R.id.layout_ali_pay);
        TextView tv_money = (TextView) popView.findViewById(R.id.tv_money);
        final ImageView iv_ali_pay = (ImageView) popView.findViewById(R.id.iv_alipay);

        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_wx_pay.setVisibility(View.INVISIBLE);
                iv_ali_pay.setVisibility(View.VISIBLE);
                isAliPay = true;
            }
        });
        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_wx_pay.setVisibility(View.VISIBLE);
                iv_ali_pay.setVisibility(View.INVISIBLE);
                isAliPay = false;
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        popView.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        // Being set last, this is the listener the button keeps. It closes the popup and asks the
        // server for Alipay or WeChat order data, depending on the last tapped option.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);
                }
            }
        });
        // Shows the deposit carried in the server's reply, not the value computed on this screen.
        tv_money.setText("¥" + bean.getEarnest());
    }

    /**
     * Sends the order fields from the reply back with act "alipayinfo". The reply's "data" string
     * is given to aliPay, and wxPayRequest does the same with "wepayinfo".
     */
    private void aliPayRequest(PulishCarBean bean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        params.put("money", bean.getEarnest());
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    private void wxPayRequest(PulishCarBean bean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        params.put("money", bean.getEarnest());
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * Receives every APIConnection reply while registered. Only message 102 with a JSONObject is
     * handled, and the reply's "act" decides the branch. The pay branches run only when "ustr" is
     * empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after finish() has been called are dropped, so views of a
            // closing screen are not touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 102:
                    if (msg.obj == null) {
                        return;
                    }
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    final String json = jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("newcardetail")) {
                        PayInfoDetailsBean bean = baseGson.fromJson(json, PayInfoDetailsBean.class);
                        tvCompanyName.setText(bean.getShopname());
                        tvDealline.setText(bean.getDeadline());
                        tvPrice.setText("￥" + bean.getSupplyprice() + "万");
                        tvName.setText(bean.getCarname());
                        tvType.setText(bean.getCarsource());
                        String fid = "";
                        // price is parsed from the same string the label shows; every later
                        // deposit calculation uses it.
                        price = Float.parseFloat(bean.getSupplyprice());
                        // Uses the first image id if the list is present and non-empty, otherwise
                        // an empty id, so Glide loads the image base path by itself.
                        if (bean.getFid() != null && bean.getFid().size() > 0) {
                            fid = bean.getFid().get(0);
                        }
                        Glide.with(getApplicationContext())
                                .load(MyApplication.imagePah + fid)
                                .into(ivPhoto);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The "data" string is passed unchanged as the order string to
                        // PayTask.payV2.
                        String data = jo.optString("data");
                        aliPay(data);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The whole reply is mapped onto WxPayBean, so the pay fields must be at
                        // its top level.
                        WxPayBean bean=baseGson.fromJson(json,WxPayBean.class);
                        toWXPay(bean);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("findcarrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        // A findcarrequest reply opens the pay-way popup with the order fields of
                        // that reply.
                        PulishCarBean bean = baseGson.fromJson(json, PulishCarBean.class);
                        selectPay(bean);
                    }else if(jo.optString("act").equals("cityprovince")){
                        // Expected shape: "provincecity" is an array of objects. Each object maps
                        // keys to arrays of province items, and each item has "order", "province"
                        // and a "city" string array. Each item becomes one Province tagged with
                        // its key.
                        JSONArray array=jo.optJSONArray("provincecity");
                        for (int i=0;i<array.length();i++){
                            JSONObject jsonObject=array.optJSONObject(i);
                            // Keys are visited in the iterator's order, which sets the order of
                            // provinces in the picker.
                            Iterator<String> iterator=jsonObject.keys();
                            while(iterator.hasNext()){
                                String key=iterator.next();
                                JSONArray values=jsonObject.optJSONArray(key);
                                for (int j=0;j<values.length();j++){
                                    Province provincecity = new Province();
                                    provincecity.setKey(key);
                                    JSONObject item=values.optJSONObject(j);
                                    JSONArray citys=item.optJSONArray("city");
                                    provincecity.setOrder(item.optString("order"));
                                    provincecity.setProvince(item.optString("province"));
                                    List<City>cities=new ArrayList<City>();
                                    JSONObject county=item.optJSONObject("county");
                                    for (int m=0;m<citys.length();m++){
                                        City city = new City();
                                        city.setCityName(citys.optString(m));
                                        cities.add(city);
                                    }
                                    provincecity.setCities(cities);
                                    provinceCities.add(provincecity);
                                }
                            }


                        }
                        // Setting this only after the loop means the address picker can only open
                        // once provinceCities is fully built.
                        isLoad=true;
                    }else if (jo.s("obj").equals("user") && jo.s("act").equals("bookwayread") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        BookReadBena bean = baseGson.fromJson(json, BookReadBena.class);
                        // Replaces any earlier option list, so popHistory always shows the latest
                        // reply.
                        infoBeans=bean.getInfo();
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // A confirmed reservation passes the id returned by the server to
                    // ShuntingPayActivity; this screen stays open.
                    YcbcarReqbean ycbcarReqbean =baseGson.fromJson(json, YcbcarReqbean.class);
                        Intent intent = new Intent(getApplicationContext(), ShuntingPayActivity.class);
                        intent.putExtra("id",ycbcarReqbean.getId());
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
    /**
     * False until the cityprovince reply is parsed; the address row shows a loading toast while it
     * is false.
     */
    private boolean isLoad=false;
    /**
     * City names per province, kept at the same index as provinceCities so the picker's two
     * indexes point into both lists.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    List<Province> provinceCities = new ArrayList<>();
    private void showPickerView() {
        // Rebuilt on every opening so it matches provinceCities; options3Items is never filled,
        // and the picker has two levels.
        options2Items.clear();
        for (int i = 0; i < provinceCities.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < provinceCities.get(i).getCities().size(); c++) {//遍历该省份的所有城市
                String CityName = provinceCities.get(i).getCities().get(c).getCityName();
                CityList.add(CityName);//添加城市
            }


            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
        }

        // options1 indexes provinceCities and options2 indexes that province's city list in
        // options2Items; options3 is not used.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // These two fields are what ycbcarrequest sends as province and city.
                province= provinceCities.get(options1).getPickerViewText();
                cityName= options2Items.get(options1).get(options2);
                tvBuyType.setText(province+cityName);
                String tx = provinceCities.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2);

                // Also posts the combined text as message 10003 to the inherited handler.
                handler.sendMessage(handler.obtainMessage(10003,tx));
            }
        })
                .setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // Each Province is its own first-level entry, and its getPickerViewText supplies the shown
        // and stored name.
        pvOptions.setPicker(provinceCities, options2Items);//二级选择器
        pvOptions.show();
    }

    private void popHistory() {
        // the booking options have not arrived from the server yet
        if (infoBeans == null) {
            return;
        }
        // Names are listed in the same order as infoBeans, so the picked index points straight
        // back to the matching option.
        List<String> showInfos = new ArrayList<>();
        for (BookReadBena.InfoBean infoBean : infoBeans) {
            showInfos.add(infoBean.getName());
        }

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tvInsuranceType.setText(showInfos.get(options1));
                // Picking an option sets the booking way and its ratio together and recomputes the
                // deposit with the current count.
                payWay = infoBeans.get(options1).getName();
                ratio = infoBeans.get(options1).getRatio();
                int num = Integer.parseInt(tvNum.getText().toString());
                tvMoney.setText("￥" + (price * ratio * num / 100.0f) + "万");
            }
        }).build();
        pvOptions.setPicker(showInfos);
        pvOptions.show();
    }
    private void ycbcarrequest() {
        // Without a booking option, ratio would still be 0 and the deposit 0, so the request is
        // refused with a toast.
        if(TextUtils.isEmpty(payWay)){
            ToastUtil.showShortToast(getApplicationContext(), "请选择预定方式");
            return;
        }
        // The count is used in two forms: as an int for the deposit and as its label text for
        // "buynumber".
        int num = Integer.parseInt(tvNum.getText().toString());
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString();
        String buynumber = tvNum.getText().toString();
        String address = etAddressDetail.getText().toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "ycbcarrequest");
        params.put("name", name);
        params.put("phone", phone);
        // Either value is null if no area was picked; the name, phone and address fields are sent
        // even when empty.
        params.put("province", province);
        params.put("city", cityName);
        params.put("address", address);
        params.put("way", payWay);
        params.put("type", "normal");
        // Same formula as the deposit label, so the sent earnest matches what the user last saw,
        // e.g. 12.5 × 20 × 2 / 100 = 5.0.
        params.put("earnest", price*ratio*num/100.0f);
        params.put("id", id);
        params.put("buynumber", buynumber);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

}
