/*
 * Shows a paged car-source list for the brand and model passed in the launching Intent, with a bar
 * of four filter tabs above it. Requests go out through APIConnection with the shared params map,
 * and replies come back as messages to mHandler, which feeds setData. page_num, isRefresh and
 * action decide which request is sent and whether its reply replaces or extends the list. Picking
 * a filter value, a config from the popup (via EventBus) or a new city switches the list to the
 * filtered request and reloads it from page 0.
 */
package com.jalnelia.template.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.PreferenceHelper;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.adapter.CarSeriesListAdapter;
import com.jalnelia.template.adapter.SelectListAdapter;
import com.jalnelia.template.adapter.SelectListAndHeadAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.CarListBeanInfo;
import com.jalnelia.template.bean.SelectListBean;
import com.jalnelia.template.car.bean.Conditions;
import com.jalnelia.template.event.CarConfigEevent;
import com.jalnelia.template.i052.ToastUtil;
import com.example.zhouwei.library.CustomPopWindow;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the pull-to-refresh and load-more listener for its own car list, so onRefresh and
 * onLoadMoreRequested are the paging entry points besides the filter clicks.
 */
public class VehicleSourceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    private View emptyView;
    /**
     * Page index sent with the next request; onRefresh and filter picks reset it to 0, and setData
     * moves it on after each reply.
     */
    private int page_num = 0;
    /**
     * Tells setData whether the reply replaces the list (true) or is appended (false); it is set
     * just before each request is sent.
     */
    protected boolean isRefresh = true;
    CarSeriesListAdapter adapter;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;
    @BindView(R.id.select_layout)
    LinearLayout select_layout;
    /**
     * Index of the open or last-open filter tab: 0 config, 1 source, 2 sort, 3 deadline, matching
     * the order of textViews and the switches in setData and showSlectlayout.
     */
    private int fitType;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.text1)
    TextView tvTitle1;
    @BindView(R.id.text2)
    TextView tvTitle2;
    @BindView(R.id.text3)
    TextView tvTitle3;
    @BindView(R.id.text4)
    TextView tvTitle4;
    /**
     * Filled in tab order in initViews, so textViews.get(fitType) is the label of the current tab.
     */
    List<TextView> textViews = new ArrayList<>();


    String carBrand;
    String carType;
    private String city;
    private List<String> carSoure = new ArrayList<>();
    private List<String> deadlines = new ArrayList<>();
    private List<String> sales = new ArrayList<>();
    private List<String> carConfigs = new ArrayList<>();
    SelectListAdapter selectListAdapter;
    /**
     * Starts on one concrete source rather than "所有", so the first unfiltered request already
     * narrows by source.
     */
    private String carsource = "中东版";//车源
    private String deadline = "所有";//交货期
    private String carConfig = "所有";//车型配置
    private String sale = "默认排序";//默认排序/价格优先
    /**
     * 0 means the unfiltered list request, 1 the filtered one; it is only ever set to 1 here, by a
     * filter pick or a config event, so it stays on the filtered request from then on.
     */
    private int action;
    /**
     * Held so carConfigEevent can close the config popup after a choice.
     */
    private CustomPopWindow mCustomPopWindow;
    /**
     * Created once here, and the same adapter is reused by every popup popState builds, so the
     * header list set by the reply survives reopening.
     */
    SelectListAndHeadAdapter selectListAndHeadAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // carBrand and carType are read before initViews because the first list request sent there
        // puts them in params.
        setContentView(R.layout.activity_vehicle_source);
        carBrand = getIntent().getStringExtra("carbrand");
        carType = getIntent().getStringExtra("cartype");
        // Binding must come before initViews, which reads the bound views, and registerHandler
        // must come before it too, because initViews already sends the first request.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("宜车宝车源");
        ivRight.setVisibility(View.INVISIBLE);
        // city is given a fixed label, so the else branch runs: the label shows on ivRight and the
        // unfiltered request with action 0 is sent at once.
        city = "发布车源";
        if (StringUtils.isEmpty(city)) {
            requestLocation();
        } else {
            ivRight.setText(city);
            getCarConfigList();//车源列表
        }
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        textViews.add(tvTitle1);
        textViews.add(tvTitle2);
        textViews.add(tvTitle3);
        textViews.add(tvTitle4);

        // Empty at first; the ycbcarlist reply fills it with brand headers and config rows for the
        // popup.
        selectListAndHeadAdapter = new SelectListAndHeadAdapter(R.layout.item_select_list_and_head, new ArrayList<>());


    }

    @Override
    protected void initDatas() {
        super.initDatas();
        initConfig();//初始化配置

        // The reply to the request sent in initViews arrives later through mHandler, and setData
        // uses this adapter then.
        adapter = new CarSeriesListAdapter(R.layout.item_car_list_layout, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10).build());
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CarListBeanInfo.CarInfo carInfo = (CarListBeanInfo.CarInfo) adapter.getItem(position);
                Intent intent = new Intent(context, NewCarDetailsActivity.class);
                intent.putExtra("id", carInfo.getId());
                intent.putExtra("status", "1");
                startActivity(intent);
            }
        });


        // The lower list is shared by all four tabs; showSlectlayout swaps in the matching value
        // list each time a tab opens.
        selectListAdapter = new SelectListAdapter(R.layout.select_list_item, new ArrayList<>());
        recycler2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler2.setAdapter(selectListAdapter);
        selectListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any pick switches to the filtered request, so later refreshes and load-mores use
                // filterCarList too.
                action = 1;//筛选
                switch (fitType) {
                    case 0:
                        carConfig = selectListAdapter.getItem(position);
                        tvTitle1.setText(carConfig);
                        break;
                    case 1:
                        carsource = selectListAdapter.getItem(position);
                        tvTitle2.setText(carsource);
                        break;
                    case 2:
                        sale = selectListAdapter.getItem(position);
                        tvTitle3.setText(sale);
                        break;
                    case 3:
                        deadline = selectListAdapter.getItem(position);
                        tvTitle4.setText(deadline);
                        break;
                }
                // Load-more is off while page 0 reloads; setData turns paging back on through
                // loadMoreComplete or loadMoreEnd.
                VehicleSourceActivity.this.adapter.setEnableLoadMore(false);
                // fitType is unchanged and the panel is open, so this call closes it and resets
                // the tab's arrow and colour.
                showSlectlayout(fitType);
                page_num = 0;
                isRefresh = true;
                filterCarList();
            }
        });

    }

    private void popState() {
        // Builds the config popup for tab 0; it takes the full width and the screen height minus
        // the status bar and 81dp, so with 1920 px, a 72 px bar and density 3 it is 1920 - 72 -
        // 243 = 1605 px tall.
        int screen_height = MyApplication.getScreenWidthAndHeight()[1] / 100;
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_stock_state, null, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(selectListAndHeadAdapter);


        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (MyApplication.resouce.getDisplayMetrics().heightPixels - MyApplication.getStatusBarHeight() - (MyApplication.resouce.getDisplayMetrics().density * 81)))//显示大小
                .setOutsideTouchable(true)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Undoes the blue text and up arrow that the layout1 click gives tab 0
                        // when the popup opens.
                        textViews.get(0).setTextColor(resources.getColor(R.color.car_detail_black_text));
                        textViews.get(0).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    }
                })
                .create()
                .showAsDropDown(tvTitle1, 0, 0);
    }

    @OnClick({R.id.iv_back, R.id.iv_right, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.empty_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // Asks for location, storage and phone-state permissions before the city picker
                // opens; the picker's result comes back to onActivityResult under request code 19.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .request(Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    Intent intent = new Intent(context, SelectNewCityActivity.class);
                                    intent.putExtra("action", 1);//选择发布车源城市
                                    startActivityForResult(intent, 19);
                                } else {
                                    ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                                }
                            }
                        });

                break;
            case R.id.empty_layout:
                // Calling with the current fitType while the panel is open closes it, so a tap on
                // the empty area dismisses the filter list.
                showSlectlayout(fitType);

                break;
            case R.id.layout1:
                //车型配置
                popState();
                textViews.get(0).setTextColor(resources.getColor(R.color.main_blue));
                textViews.get(0).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                break;
            case R.id.layout2:
                //车源
                showSlectlayout(1);
                break;
            case R.id.layout3:
                //默认排序/价格优先
                showSlectlayout(2);
                break;
            case R.id.layout4:
                //现货/到港/期货
                showSlectlayout(3);
                break;
        }
    }

    //初始化配置
    private void initConfig() {
        // "所有" comes first in carSoure and deadlines and works as the no-filter value that
        // filterCarList leaves out; sales has no such entry.
        carSoure.add("所有");
        carSoure.add("欧规");
        carSoure.add("美规");
        carSoure.add("加规");
        carSoure.add("墨版");
        carSoure.add("中东版");
        deadlines.add("所有");
        deadlines.add("现货");
        deadlines.add("到港");
        deadlines.add("期货");
        sales.add("默认排序");
        sales.add("价格优先");
    }

    //获取车型配置列表
    private void getCarConfigList() {
        // params is cleared because it is shared by both request builders, and keys left from the
        // filtered request (carconfig, city, sale) must not leak in.
        params.clear();
        params.put("obj", "user");
        params.put("act", "ycbcarlist");
        params.put("carbrand", carBrand);
        params.put("cartype", carType);
        params.put("page_num", page_num);
        // Unlike filterCarList, carsource and deadline are always sent here, even when they hold
        // "所有".
        params.put("carsource", carsource);
        params.put("deadline", deadline);
        params.put("page_size", 10);
        APIConnection.send(params);
    }

    //筛选车源列表
    private void filterCarList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "ycbfiltercarlist");
        params.put("carbrand", carBrand);
        params.put("cartype", carType);
        // Each filter is sent only when it is not "所有", so with carConfig "所有", carsource "欧规" and
        // deadline "现货" the request has carsource and deadline but no carconfig.
        if (!carConfig.equals("所有")) {
            params.put("carconfig", carConfig);
        }
        if (!carsource.equals("所有")) {
            params.put("carsource", carsource);//车源
        }
        if (!deadline.equals("所有")) {
            params.put("deadline", deadline);//交货期
        }
        params.put("city", city);
        // The sort becomes a boolean string: "默认排序" gives "true" and "价格优先" gives "false".
        params.put("sale", String.valueOf(sale.equals("默认排序")));//默认排序/价格优先
        params.put("page_num", page_num);
        params.put("page_size", 10);
        APIConnection.send(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations in onCreate so the destroyed activity no longer gets API
        // replies or events.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 102 carries a JSONObject reply, told apart by its obj and act fields; what 4099
            // is posted by requestLocation and onActivityResult after a new city is stored.
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    String json = jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarlist")) {
                        //车源列表
                        JSONArray configs = jo.optJSONArray("carconfig");
                        // Rebuilt on every ycbcarlist reply, load-more pages included, as "所有"
                        // followed by each value in each element's carconfig object; for
                        // [{carconfig:{a:X,b:Y}}] it becomes ["所有", X, Y].
                        carConfigs.clear();
                        carConfigs.add("所有");
                        for (int i = 0; i < configs.length(); i++) {
                            JSONObject subConfigs = configs.optJSONObject(i).optJSONObject("carconfig");
                            Iterator<String> iterator = subConfigs.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                new Conditions();
                                carConfigs.add(subConfigs.optString(key));
                            }
                        }


                        // The same JSON is parsed a second time with Gson, and its car list goes
                        // to setData with the isRefresh value the request was sent with.
                        CarListBeanInfo mCarListBeanInfo = baseGson.fromJson(json, CarListBeanInfo.class);
                        setData(isRefresh, mCarListBeanInfo.getCarseclist());


                        // For the popup each element adds a row from its carbrand (flag false)
                        // followed by its config values (flag true), after a leading "所有" row with
                        // the blue icon; [{carbrand:A, carconfig:{a:X}}] gives "所有", A, X.
                        List<SelectListBean> selectListBeans = new ArrayList<>();
                        SelectListBean selectListBean = new SelectListBean("所有", true);
                        selectListBean.setBlueIcon(true);
                        selectListBeans.add(selectListBean);
                        for (int i = 0; i < configs.length(); i++) {
                            JSONObject subConfigs = configs.optJSONObject(i);
                            SelectListBean selectListBean2 = new SelectListBean(subConfigs.optString("carbrand"), false);
                            selectListBeans.add(selectListBean2);
                            JSONObject elements = subConfigs.optJSONObject("carconfig");
                            Iterator<String> iterator = elements.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                new Conditions();
                                selectListBeans.add(new SelectListBean(elements.optString(key),true));
                            }
                        }

                        selectListAndHeadAdapter.setNewData(selectListBeans);




                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbfiltercarlist")) {
                        // The filtered reply only carries cars, so carConfigs and the popup rows
                        // keep their last values.
                        CarListBeanInfo mCarListBeanInfo = baseGson.fromJson(json, CarListBeanInfo.class);
                        setData(isRefresh, mCarListBeanInfo.getCarseclist());
                    }
                }
            } else if (msg.what == 4099) {
                // Reads back the city the sender just wrote to preferences, so this path serves
                // both the location fix and the picker result.
                city = PreferenceHelper.readString(context, "config", "carListLastCity");
                ivRight.setText(city);
                if (select_layout.getVisibility() == View.VISIBLE) {
                    select_layout.setVisibility(View.GONE);
                }
                // Reloads from page 0 with the current action; only filterCarList sends the city.
                onRefresh();
            }

        }
    };

    /**
     * Runs for both list requests. A refresh response sets page_num to 1 and a load-more response
     * advances it, even when a page comes back empty. With 23 matching cars and page_size 10, pages 0, 1 and 2 return 10,
     * 10 and 3 items, and page_num ends at 3.
     */
    private void setData(boolean isRefresh, List<CarListBeanInfo.CarInfo> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);//停止刷新动画
        int size = data != null ? data.size() : 0;
        if (isRefresh) {
            // Re-marks the current value of the open tab in the lower list after a reload, so the
            // highlight matches the filter just used.
            switch (fitType) {
                case 0:
                    selectListAdapter.setSelectItem(carConfig);
                    break;
                case 1:
                    selectListAdapter.setSelectItem(carsource);
                    break;
                case 2:
                    selectListAdapter.setSelectItem(sale);
                    break;
                case 3:
                    selectListAdapter.setSelectItem(deadline);
                    break;
            }
            adapter.setNewData(data);
            // The empty view is set after the new data, so it shows when a refresh returns no
            // cars.
            adapter.setEmptyView(emptyView);
        } else if (size > 0) {
            adapter.addData(data);
        }

        // 10 matches page_size: a short page, empty or null included, ends paging, and a full page
        // lets the adapter ask again.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }

    }

    //点击选择 已选择则隐藏
    private void showSlectlayout(int i) {
        // Four cases: the same tab while open closes the panel; the same tab while closed opens
        // it; another tab while open swaps the highlight and the list; another tab while closed
        // opens that tab. Opening loads the tab's value list and marks its current value.
        if (i == fitType) {
            if (select_layout.getVisibility() == View.VISIBLE) {
                select_layout.setVisibility(View.GONE);
                for (int j = 0; j < textViews.size(); j++) {
                    if (j == i) {
                        textViews.get(j).setTextColor(resources.getColor(R.color.car_detail_black_text));
                        textViews.get(j).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    }

                }
            } else {
                fitType = i;
                switch (fitType) {
                    case 0:
                        selectListAdapter.setSelectItem(carConfig);
                        selectListAdapter.setNewData(carConfigs);
                        break;
                    case 1:
                        selectListAdapter.setSelectItem(carsource);
                        selectListAdapter.setNewData(carSoure);
                        break;
                    case 2:
                        selectListAdapter.setSelectItem(sale);
                        selectListAdapter.setNewData(sales);
                        break;
                    case 3:
                        selectListAdapter.setSelectItem(deadline);
                        selectListAdapter.setNewData(deadlines);
                        break;
                }
                select_layout.setVisibility(View.VISIBLE);
                for (int j = 0; j < textViews.size(); j++) {
                    if (j == i) {
                        textViews.get(j).setTextColor(resources.getColor(R.color.main_blue));
                        textViews.get(j).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                    } else {
                        textViews.get(j).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                        textViews.get(j).setTextColor(resources.getColor(R.color.car_detail_black_text));
                    }

                }
            }
        } else {
            if (select_layout.getVisibility() == View.VISIBLE) {
                //筛选同使用选择后再去选择其它的
                textViews.get(fitType).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                textViews.get(fitType).setTextColor(resources.getColor(R.color.car_detail_black_text));
                textViews.get(i).setTextColor(resources.getColor(R.color.main_blue));
                textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                fitType = i;
                switch (fitType) {
                    case 0:
                        selectListAdapter.setSelectItem(carConfig);
                        selectListAdapter.setNewData(carConfigs);
                        break;
                    case 1:
                        selectListAdapter.setSelectItem(carsource);
                        selectListAdapter.setNewData(carSoure);
                        break;
                    case 2:
                        selectListAdapter.setSelectItem(sale);
                        selectListAdapter.setNewData(sales);
                        break;
                    case 3:
                        selectListAdapter.setSelectItem(deadline);
                        selectListAdapter.setNewData(deadlines);
                        break;
                }
            } else {
                fitType = i;
                switch (fitType) {
                    case 0:
                        selectListAdapter.setSelectItem(carConfig);
                        selectListAdapter.setNewData(carConfigs);
                        break;
                    case 1:
                        selectListAdapter.setSelectItem(carsource);
                        selectListAdapter.setNewData(carSoure);
                        break;
                    case 2:
                        selectListAdapter.setSelectItem(sale);
                        selectListAdapter.setNewData(sales);
                        break;
                    case 3:
                        selectListAdapter.setSelectItem(deadline);
                        selectListAdapter.setNewData(deadlines);
                        break;
                }
                select_layout.setVisibility(View.VISIBLE);
                for (int j = 0; j < textViews.size(); j++) {
                    if (j == i) {
                        textViews.get(j).setTextColor(resources.getColor(R.color.main_blue));
                        textViews.get(j).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                    } else {
                        textViews.get(j).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                        textViews.get(j).setTextColor(resources.getColor(R.color.car_detail_black_text));
                    }
                }
            }
        }
    }

    //刷新
    @Override
    public void onRefresh() {
        // page_num 0 with isRefresh true makes setData replace the list and set page_num to 1.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        // action picks which request builder is used, so pull-to-refresh keeps whatever filters
        // were applied last.
        if (action == 0) {
            //车源列表
            getCarConfigList();
        } else if (action == 1) {
            //筛选列表
            filterCarList();
        }
    }

    //加载更多
    @Override
    public void onLoadMoreRequested() {
        // page_num is not changed here; the value setData left is sent, so the first load-more
        // after a refresh asks for page 1.
        isRefresh = false;
        if (action == 0) {
            //车源列表
            getCarConfigList();
        } else if (action == 1) {
            //筛选列表
            filterCarList();
        }
    }

    /**
     * On a fix, the city is written to preferences and 4099 is posted, and the handler then reads
     * it back and refreshes; the isFinishing check stops this work after the activity is closing.
     */
    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            new LocationService(context).requestLocation(new LocationService.OnLocationCallBack() {
                                @Override
                                public void onLocation(BDLocation bdLocation) {
                                    if (!isFinishing() && bdLocation != null) {
                                        PreferenceHelper.write(context, "config", "carListLastCity", bdLocation.getCity());
                                        mHandler.sendEmptyMessage(4099);
                                    }
                                }
                            });
                        } else {
                            ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                        }

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 19 is the city picker started from ivRight; with RESULT_OK the returned Intent is
        // read for its "city" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 19:
                    city = data.getStringExtra("city");
                    // Writing the city to preferences before posting 4099 is needed because the
                    // handler takes the city from preferences, not from this field.
                    PreferenceHelper.write(context, "config", "carListLastCity", city);
                    mHandler.sendEmptyMessage(4099);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe
    public void carConfigEevent(CarConfigEevent event) {
        // A config chosen from the popup arrives here; it switches to the filtered request, closes
        // the popup and reloads from page 0 with the new carConfig.
        action = 1;//筛选列表
        if (mCustomPopWindow != null) {
            mCustomPopWindow.dissmiss();
        }
        carConfig = event.getMsg();
        onRefresh();
    }
}
