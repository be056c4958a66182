/*
 * Shows a paged, pull-to-refresh list of express entries that can be filtered by province and
 * city. Two request kinds go out through APIConnection and come back through handleMessages, told
 * apart by their obj and act fields. The list response fills the adapter via setData, and the
 * province-city response fills the lists behind the drop-down selection panel. A choice in that
 * panel updates the province and city fields, closes the panel and calls onRefresh. getDatas
 * therefore sends the current filter together with the page counter kept by onRefresh and setData.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.ExpressAdapter;
import com.jalnelia.template.adapter.SelectListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.ExpressBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.service.bean.ProvinceCity;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 宜车快运页面
 *
 */

public class ExpressListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;
    @BindView(R.id.text1)
    TextView tvTitle1;
    @BindView(R.id.text2)
    TextView tvTitle2;
    @BindView(R.id.select_layout)
    LinearLayout select_layout;
    @BindView(R.id.empty_layout)
    View empty_layout;


    /**
     * Page number sent with the next list request; onRefresh sets it to 0 and each list response
     * handled by setData moves it on.
     */
    private int page_num = 0;
    /**
     * Read when a list response arrives to decide whether it replaces the list or is appended;
     * onRefresh and onLoadMoreRequested set it just before they send a request.
     */
    protected boolean isRefresh = true;
    /**
     * 空页面
     */
    private View emptyView;

    ExpressAdapter adapter;
    SelectListAdapter selectListAdapter;
    /**
     * Current filters; the value "全部" stands for no filter, and getDatas sends it as an empty
     * string.
     */
    private String province = "全部";
    private String city = "全部";
    /**
     * Filled from the province-city response: provinceCities holds each province with its cities,
     * provinces holds the names for the panel with "全部" first, and cities holds the city choices
     * for the current province, also led by "全部".
     */
    List<ProvinceCity> provinceCities = new ArrayList<>();
    List<String> provinces = new ArrayList<>();
    List<String> cities = new ArrayList<>();
    /**
     * Which list the selection panel is showing: 0 for provinces, 1 for cities; the header clicks
     * set it and the panel's item click reads it.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_layout);
        // Seeds the city choices so the city panel already has "全部" before any province is picked.
        cities.add("全部");
        ButterKnife.bind(this);
        initViews();
        initDatas();

    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.obj != null) {
            JSONObject jo = (com.jalnelia.sdk.JSONObject) msg.obj;
            Log.e(TAG, jo.toString());
            String json = jo.toString();
            // A list response; isRefresh still holds the value set when the request was sent, so
            // setData knows whether to replace or append.
            if (jo.s("obj").equals("user") && jo.s("act").equals("cooperationlist")) {
                ExpressBean searchBean = baseGson.fromJson(json, ExpressBean.class);
                setData(isRefresh, searchBean.getInfo());
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("cityprovince")) {
                if (jo.optString("act").equals("cityprovince")) {
                    // Expected shape: an array of objects whose keys each map to an array of
                    // province entries, each entry carrying order, province and a city array;
                    // every entry becomes one ProvinceCity and its name is appended to provinces
                    // after a leading "全部".
                    com.jalnelia.sdk.JSONArray array = jo.optJSONArray("provincecity");
                    provinces.add("全部");
                    for (int i = 0; i < array.length(); i++) {
                        com.jalnelia.sdk.JSONObject jsonObject = array.optJSONObject(i);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            com.jalnelia.sdk.JSONArray values = jsonObject.optJSONArray(key);
                            for (int j = 0; j < values.length(); j++) {
                                ProvinceCity provincecity = new ProvinceCity();
                                provincecity.setKey(key);
                                com.jalnelia.sdk.JSONObject item = values.optJSONObject(j);
                                JSONArray citys = item.optJSONArray("city");
                                provincecity.setOrder(item.optString("order"));
                                provincecity.setProvince(item.optString("province"));
                                provinces.add(item.optString("province"));
                                // A local list for this province only, separate from the field of
                                // the same name that holds the current city choices.
                                List<String> cities = new ArrayList<>();
                                for (int m = 0; m < citys.length(); m++) {
                                    cities.add(citys.optString(m));
                                }
                                provincecity.setCities(cities);
                                provinceCities.add(provincecity);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("宜车快运");

        emptyView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        // The adapter must exist before onRefresh below, which calls setEnableLoadMore on it.
        adapter = new ExpressAdapter(R.layout.item_express, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        //设置分隔条
        recycler.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_1)
                .build());
        // Loads page 0 right away; the refresh and load-more listeners are attached afterwards.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ExpressListActivity.this, LogisticsDetailActivity.class);
                // Passes the tapped entry's _id to the detail screen as logisticsId.
                intent.putExtra("logisticsId", ((ExpressBean.InfoBean) adapter.getData().get(position)).get_id());
                startActivity(intent);
            }
        });
        //地址选择
        selectListAdapter = new SelectListAdapter(R.layout.select_list_item, new ArrayList<>());
        recycler2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler2.setAdapter(selectListAdapter);
        selectListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String selectStr = selectListAdapter.getItem(position);
                // Picking a province rebuilds the city choices as "全部" followed by the cities of
                // the first ProvinceCity with that name, and resets the city to "全部"; picking "全部"
                // itself matches no ProvinceCity, so "全部" is the only city left.
                if (type == 0) {
                    //省份选择
                    province = selectStr;
                    cities.clear();
                    cities.add("全部");
                    for (int i = 0; i < provinceCities.size(); i++) {
                        if (provinceCities.get(i).getProvince().equals(province)) {
                            cities.addAll(provinceCities.get(i).getCities());
                            break;
                        }
                    }
                    tvTitle1.setText(province);
                    tvTitle1.setTextColor(resources.getColor(R.color.main_blue));
                    tvTitle2.setText("城市");
                    tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    tvTitle1.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                    city = "全部";
                } else if (type == 1) {
                    //城市选择
                    city = selectStr;
                    tvTitle2.setText(selectStr);
                    tvTitle2.setTextColor(resources.getColor(R.color.main_blue));
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                }
                // Either choice closes the panel and reloads from page 0 with the new filter.
                select_layout.setVisibility(View.GONE);
                onRefresh();
            }
        });
        // The province-city list is requested only here; until its response arrives, provinces
        // stays empty and tapping the province header shows a toast instead.
        getProvinceList();
    }

    /**
     * 获取城市列表
     */
    private void getProvinceList() {
        // Reuses the inherited params map, so it is cleared first to drop keys left from any
        // earlier request.
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }

    @OnClick({2131296690, 2131296726, 2131296740, 2131296742, 2131296470})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens the panel with the province list, or closes it if it is already open; tapping
            // either header while the panel is open closes it rather than switching lists.
            case R.id.layout1:
                if (provinces.size() == 0) {
                    ToastUtil.showShortToast(this, "省市列表加载失败!");
                    break;
                }
                type = 0;
                // Resets the city header's arrow and color so only the province header looks
                // active.
                tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                tvTitle2.setTextColor(resources.getColor(R.color.car_detail_black_text));
                if (select_layout.getVisibility() == View.VISIBLE) {
                    select_layout.setVisibility(View.GONE);
                    tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                } else {
                    select_layout.setVisibility(View.VISIBLE);
                    selectListAdapter.setNewData(provinces);
                    tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                }
                tvTitle1.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                // Highlights the current province in the panel.
                selectListAdapter.setSelectItem(province);
                break;
            case R.id.layout2:
                if (cities.size() == 0) {
                    ToastUtil.showShortToast(this, "请先选择省份!");
                    break;
                }
                type = 1;
                tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                tvTitle1.setTextColor(resources.getColor(R.color.car_detail_black_text));
                if (select_layout.getVisibility() == View.VISIBLE) {
                    select_layout.setVisibility(View.GONE);
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                } else {
                    select_layout.setVisibility(View.VISIBLE);
                    selectListAdapter.setNewData(cities);
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                }
                tvTitle1.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                selectListAdapter.setSelectItem(city);
                break;
            // A tap on this view closes the panel without changing the filter.
            case R.id.empty_layout:
                select_layout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Worked through: onRefresh sends page 0 and its response sets page_num to 1; the next
     * load-more sends page 1 and its response sets page_num to 2.
     */
    private void setData(boolean isRefresh, List<ExpressBean.InfoBean> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        // A null list counts as zero items, so a load-more that returns nothing adds no rows and
        // ends paging.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
            // The empty view is attached on refresh, so it shows when the first page has no
            // entries.
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // Fewer than 10 items, the page_size getDatas sends, marks the last page and ends
        // load-more; a full page lets the adapter ask for the next one.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);//这里的作用是防止下拉刷新的时候还可以上拉加载
        // Restarts paging, so getDatas asks for page 0 and setData replaces the list.
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        // Sends the current page_num; setData advances it once the response arrives.
        isRefresh = false;
        getDatas();
    }

    private void getDatas() {
        // A fresh map on each call, so no keys are carried over from other requests.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "cooperationlist");
        params.put("content", "全部");
        params.put("page_num", "" + page_num);
        params.put("page_size", "10");
        // Turns the "全部" value into an empty string, so province and city are sent blank when no
        // filter is set.
        if (province.equals("全部")) {
            params.put("province", "");
        } else {
            params.put("province", province);
        }
        if (city.equals("全部")) {
            params.put("city", "");
        } else {
            params.put("city", city);
        }
        APIConnection.send(new JSONObject(params));
    }
}
