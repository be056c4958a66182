/*
 * Shows a paged list of car series for the brand and type passed in the Intent, with four dropdown
 * filters and a city chooser. Requests go out through APIConnection, and responses come back to
 * mHandler, which parses them into CarListBeanInfo and passes the items to setData to replace the
 * list or append a page. Until the user picks a filter, action stays 0 and every load uses the
 * findclickcarlist request, whose responses also fill the configuration dropdown. After the first
 * pick, action is 1 and loads use filtercarlist with the chosen values. fitType names the dropdown
 * bound to recycler2; it decides both which field a pick writes and which list and tab
 * showSlectlayout shows. A new city, from location or from the picker, is first stored in
 * preferences and then signalled to the handler, which reloads from page 0.
 */
package com.jalnelia.template.activity;

import android.Manifest;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalnelia.template.PreferenceHelper;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.adapter.CarSeriesListAdapter;
import com.jalnelia.template.adapter.SelectListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.CarListBeanInfo;
import com.jalnelia.template.car.bean.Conditions;
import com.jalnelia.template.i052.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, so pull-to-refresh and reaching the end of the
 * list both go through onRefresh and onLoadMoreRequested, which choose the request by action.
 */
public class NewCarListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.text1)
    TextView tvTitle1;
    @BindView(R.id.text2)
    TextView tvTitle2;
    @BindView(R.id.text3)
    TextView tvTitle3;
    @BindView(R.id.text4)
    TextView tvTitle4;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.select_layout)
    LinearLayout select_layout;

    /**
     * The result list; its contents are replaced or extended only by setData.
     */
    CarSeriesListAdapter adapter;
    /**
     * One adapter shared by all four dropdowns; showSlectlayout swaps its data and marked item
     * when the tab changes.
     */
    SelectListAdapter selectListAdapter;

    /**
     * Page sent with the next request. It is reset to 0 before a fresh load and moved on by
     * setData after each response.
     */
    private int page_num = 0;

    /**
     * Set before each request and read by the handler when the response arrives, so it must
     * describe the request in flight: true replaces the list, false appends.
     */
    protected boolean isRefresh = true;

    private View emptyView;

    /**
     * Fixed option lists filled once by initConfig; carConfigs is instead rebuilt from each
     * findclickcarlist response.
     */
    private List<String> carSoure = new ArrayList<>();
    private List<String> deadlines = new ArrayList<>();
    private List<String> sales = new ArrayList<>();
    private List<String> carConfigs = new ArrayList<>();

    String carBrand;
    String carType;
    private String city;

    /**
     * "所有" marks an unset filter: filterCarList leaves that key out, and the tab falls back to its
     * default label.
     */
    private String carsource = "所有";
    private String deadline = "所有";
    private String carConfig = "所有";
    //所有全转换成false, 只有默认排序转换成true
    private String sale = "默认排序";

    /**
     * 0 until the first dropdown pick, then 1 for the rest of the activity.
     */
    private int action;

    /**
     * Filled in initViews in tab order, so index i here is the same index that fitType and
     * showSlectlayout use.
     */
    List<TextView> textViews = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so messages are handled there
     * and may update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 102 carries a JSONObject response; its obj and act fields tell which request
            // it answers.
            if (msg.what == 102) {
                if(msg.obj!=null){
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    String json = jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("findclickcarlist")) {
                        JSONArray configs = jo.optJSONArray("carconfig");
                        // The list is cleared and restarted with "所有" on each response so options
                        // do not pile up. Each array element's carconfig object then adds all its
                        // values in iterator order; for example, two elements with two values each
                        // give five options.
                        carConfigs.clear();
                        carConfigs.add("所有");
                        for (int i = 0; i < configs.length(); i++) {
                            JSONObject subConfigs = configs.optJSONObject(i).optJSONObject("carconfig");
                            Iterator<String> iterator = subConfigs.keys();
                            while (iterator.hasNext()) {
                                // 获得key
                                String key = iterator.next();
                                Conditions conditions = new Conditions();
                                carConfigs.add(subConfigs.optString(key));
                            }
                        }
                        // The same JSON text is also parsed with Gson to get the list items.
                        CarListBeanInfo mCarListBeanInfo = NewCarListActivity.this.baseGson.fromJson(json, CarListBeanInfo.class);
                        setData(isRefresh, mCarListBeanInfo.getCarseclist());
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("filtercarlist")) {
                        CarListBeanInfo mCarListBeanInfo = NewCarListActivity.this.baseGson.fromJson(json, CarListBeanInfo.class);
                        setData(isRefresh, mCarListBeanInfo.getCarseclist());
                    }
                }
            } else if (msg.what == 4099) {
                city = PreferenceHelper.readString(context, "config", "carListLastCity");
                ivRight.setText(city);
                // Closes an open dropdown before the list reloads for the new city.
                if (select_layout.getVisibility() == View.VISIBLE) {
                    select_layout.setVisibility(View.GONE);
                }

                // Reloads from page 0 using whichever request action selects.
                onRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_list_main);
        // Extras are read before initViews, which puts them in the title and sends them in the
        // first request.
        carBrand = getIntent().getStringExtra("carbrand");
        carType = getIntent().getStringExtra("cartype");
        // Binding must come before initViews and initDatas, which use the bound views.
        ButterKnife.bind(this);
        // Registered before initViews, which may already send the first request, so its response
        // has a receiver; removed again in onDestroy.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText(carBrand + carType);
        city =  PreferenceHelper.readString(context, "config", "carListLastCity");
        // With no saved city, the first load waits for a location result; otherwise page 0 is
        // requested at once.
        if (StringUtils.isEmpty(city)){
            requestLocation();
        }else {
            ivRight.setText(city);
            getCarConfigList();
        }
        // Inflated once and set again as the empty view on every refresh.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        textViews.add(tvTitle1);
        textViews.add(tvTitle2);
        textViews.add(tvTitle3);
        textViews.add(tvTitle4);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // initConfig appends to the lists, so calling it twice would duplicate every option.
        initConfig();
        adapter = new CarSeriesListAdapter(R.layout.item_car_list_layout, new ArrayList<CarListBeanInfo.CarInfo>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).
                colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10).build());
        refresh.setOnRefreshListener(this);

        adapter.setOnLoadMoreListener(this);

        // Opens the details screen with the tapped item's id.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CarListBeanInfo.CarInfo carInfo = (CarListBeanInfo.CarInfo) adapter.getItem(position);
                Intent intent = new Intent(context, NewCarDetailsActivity.class);
                intent.putExtra("id", carInfo.getId());
                startActivity(intent);
            }
        });

        selectListAdapter = new SelectListAdapter(R.layout.select_list_item, new ArrayList<String>());
        recycler2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler2.setAdapter(selectListAdapter);
        selectListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any pick switches later refreshes and load-mores to filterCarList.
                action = 1;
                // fitType is the open dropdown, so it decides which field receives the picked
                // text; choosing "所有" restores the tab's default label instead of showing that
                // word.
                switch (fitType) {
                    case 0:
                        carConfig = selectListAdapter.getItem(position);
                        if (carConfig.equals("所有")) {
                            tvTitle1.setText("品牌车型");
                        } else {
                            tvTitle1.setText(carConfig);
                        }
                        break;
                    case 1:
                        carsource = selectListAdapter.getItem(position);
                        if (carsource.equals("所有")) {
                            tvTitle2.setText("国级");
                        } else {
                            tvTitle2.setText(carsource);
                        }
                        break;
                    case 2:
                        sale = selectListAdapter.getItem(position);
                        if (sale.equals("所有")) {
                            tvTitle3.setText("默认排序");
                        } else {
                            tvTitle3.setText(sale);
                        }
                        break;
                    case 3:
                        deadline = selectListAdapter.getItem(position);
                        if (deadline.equals("所有")) {
                            tvTitle4.setText("车辆状况");
                        } else {
                            tvTitle4.setText(deadline);
                        }
                        break;
                    default:
                        break;
                }
                // Load-more stays off while the first filtered page is pending.
                NewCarListActivity.this.adapter.setEnableLoadMore(false);
                // fitType equals the open tab and the layout is visible, so this call takes the
                // closing branch of showSlectlayout.
                showSlectlayout(fitType);

                // A new filter starts paging again from page 0 and replaces the list.
                page_num = 0;
                isRefresh = true;

                filterCarList();
            }
        });
    }

    /**
     * layout1 to layout4 map to tabs 0 to 3; tapping the empty view acts like tapping the current
     * tab, which toggles its dropdown.
     */
    @OnClick({R.id.iv_back, R.id.iv_right, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.empty_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout1:
                showSlectlayout(0);
                break;
            case R.id.layout2:
                showSlectlayout(1);
                break;
            case R.id.layout3:
                showSlectlayout(2);
                break;
            case R.id.layout4:
                showSlectlayout(3);
                break;
            case R.id.empty_layout:
                showSlectlayout(fitType);
                break;
            case R.id.iv_right:
                // The city picker opens only when every listed permission is granted. Its result
                // comes back to onActivityResult with request code 19.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                ).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent(context, SelectNewCityActivity.class);
                            intent.putExtra("action", 1);
                            startActivityForResult(intent, 19);
                        } else {
                            ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Index 0 to 3 of the dropdown last opened. It starts at 0, so an empty-view tap before any
     * tab is used toggles the configuration dropdown.
     */
    private int fitType;

    /**
     * carSoure and deadlines start with the "所有" sentinel, while sales starts with the default
     * sort entry.
     */
    private void initConfig() {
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

    /**
     * Request used while action is 0. It always sends carsource and deadline, even as "所有", and
     * sends neither carconfig nor sale.
     */
    private void getCarConfigList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "findclickcarlist");
        params.put("carbrand", carBrand);
        params.put("cartype", carType);
        params.put("page_num", page_num);
        params.put("carsource", carsource);
        params.put("deadline", deadline);
        params.put("city", city);
        params.put("page_size", 10);
        APIConnection.send(params);
    }

    /**
     * Sends only filters not set to "所有". For example, with carConfig "所有", carsource "美规" and
     * deadline "所有", only carsource is added beside the fixed keys.
     */
    private void filterCarList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "filtercarlist");
        params.put("carbrand", carBrand);
        params.put("cartype", carType);
        if (!carConfig.equals("所有")) {
            params.put("carconfig", carConfig);
        }

        if (!carsource.equals("所有")) {
            params.put("carsource", carsource);
        }

        if (!deadline.equals("所有")) {
            params.put("deadline", deadline);
        }
        params.put("city", city);
        // Picking "价格优先" sends "false"; the default entry sends "true".
        params.put("sale", String.valueOf(sale.equals("默认排序")));
        params.put("page_num", page_num);
        params.put("page_size", 10);
        APIConnection.send(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later responses from reaching this closed activity's views.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Runs for every response to either request. A refresh response sets page_num to 1 and a
     * load-more response advances it, even when the page is empty, so the next load-more asks for
     * the page after this one. The page size is 10: a
     * reply with fewer than 10 items ends paging. For example, 25 matches arrive as 10, 10, 5, and
     * the third page ends it. With exactly 20 matches, a third request returns 0 and ends it.
     */
    private void setData(boolean isRefresh, List<CarListBeanInfo.CarInfo> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        int size = data == null ? 0 : data.size();
        // A refresh also re-marks the current value in the open dropdown, since setNewData below
        // replaces the result list.
        if (isRefresh) {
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
                default:
                    break;
            }
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            // An empty load-more page adds nothing, but paging still ends below because its size
            // is under 10.
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }


    /**
     * Handles four cases. Same tab and open: close it. Same tab and closed: fill and open it.
     * Other tab and open: switch contents and highlight without closing. Other tab and closed:
     * fill and open it.
     */
    private void showSlectlayout(int index) {
        if (index == fitType) {
            if (select_layout.getVisibility() == View.VISIBLE) {
                select_layout.setVisibility(View.GONE);
                // Only the closed tab is reset to black with a down arrow; the others are already
                // in that state.
                for (int i = 0; i < textViews.size(); i++) {
                    if (i == index) {
                        textViews.get(i).setTextColor(resources.getColor(R.color.car_detail_black_text));
                        textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    }
                }
            } else {
                fitType = index;
                switch (fitType) {
                    case 0:
                        // The marked item and the list are set together so the highlight matches
                        // this tab's current value.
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
                    default:
                        break;
                }
                select_layout.setVisibility(View.VISIBLE);
                // Only the opened tab gets blue text and an up arrow; all others are reset, so at
                // most one tab looks active.
                for (int i = 0; i < textViews.size(); i++) {
                    if (i == index) {
                        textViews.get(i).setTextColor(resources.getColor(R.color.main_blue));
                        textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                    } else {
                        textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                        textViews.get(i).setTextColor(resources.getColor(R.color.car_detail_black_text));
                    }
                }
            }
        } else {
            if (select_layout.getVisibility() == View.VISIBLE) {
                // Resets the previous tab using fitType before fitType is overwritten below.
                textViews.get(fitType).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                textViews.get(fitType).setTextColor(resources.getColor(R.color.car_detail_black_text));

                textViews.get(index).setTextColor(resources.getColor(R.color.main_blue));
                textViews.get(index).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                fitType = index;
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
                    default:
                        break;
                }
            } else {
                // Same as opening the current tab from a closed state, except that fitType changes
                // first.
                fitType = index;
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
                    default:
                        break;
                }
                select_layout.setVisibility(View.VISIBLE);
                for (int i = 0; i < textViews.size(); i++) {
                    if (i == index) {
                        textViews.get(i).setTextColor(resources.getColor(R.color.main_blue));
                        textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                    } else {
                        textViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                        textViews.get(i).setTextColor(resources.getColor(R.color.car_detail_black_text));
                    }
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // Load-more is disabled while page 0 is fetched; page_num and isRefresh are set before the
        // request so setData treats the response as a replacement.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        if (action == 0) {
            getCarConfigList();
        } else if (action == 1) {
            filterCarList();
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num is left as setData set it, so this asks for the next page, and isRefresh false
        // makes setData append.
        isRefresh = false;
        if (action == 0) {
            getCarConfigList();
        } else if (action == 1) {
            filterCarList();
        }
    }


    /**
     * Called only when no city is saved. If every permission is granted, it asks LocationService
     * for a location; otherwise it shows a toast, and no list loads until a city is chosen with
     * the right button.
     */
    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    LocationService mLocationService = new LocationService(context);
                    mLocationService.requestLocation(new LocationService.OnLocationCallBack() {
                        @Override
                        public void onLocation(BDLocation bdLocation) {
                            // Results are ignored once the activity is finishing, and a null
                            // location is dropped, which leaves the list unloaded.
                            if (!isFinishing()) {
                                if (bdLocation != null) {
                                    // Stored before the message is sent so that the 4099 handler
                                    // reads this city back.
                                    PreferenceHelper.write(context, "config", "carListLastCity", bdLocation.getCity());
                                    mHandler.sendEmptyMessage(4099);
                                }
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
        // A cancelled picker leaves the city and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 19:
                    //选择城市
                    city = data.getStringExtra("city");
                    PreferenceHelper.write(context, "config", "carListLastCity", city);
                    mHandler.sendEmptyMessage(4099);
                    break;
            }
        }
    }
}
