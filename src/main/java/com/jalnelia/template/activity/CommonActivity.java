/*
 * Shows a paged, pull-to-refresh list of locations for one of three categories chosen by the
 * "action" extra, filtered by a province and city picked from a drop-down panel. Requests go out
 * through APIConnection and replies come back asynchronously to mHandler, which either fills the
 * province and city lists or hands a page to setData. page_num, isRefresh, loadMorePending and
 * dropNextListResponse are shared between the request methods and the handler. A refresh therefore
 * resets paging and marks any outstanding load-more reply to be discarded. Tapping a row opens
 * navigation to that location.
 */
package com.jalnelia.template.activity;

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

import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.CommonListAdapter;
import com.jalnelia.template.adapter.SelectListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.CommonBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.service.bean.ProvinceCity;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommonActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * Inflated once in initViews and attached as the list's empty view on every refresh result.
     */
    private View emptyView;
    /**
     * Next page to request. onRefresh resets it to 0 and setData bumps it after every accepted
     * reply, so after a refresh reply it is 1 and the first load-more asks for page 1.
     */
    private int page_num = 0;
    protected boolean isRefresh = true;
    /**
     * True from a load-more request until a list reply is handled or a refresh supersedes it.
     */
    private boolean loadMorePending = false;
    /**
     * Set by onRefresh when a load-more is still pending; the handler then discards one list reply
     * and clears it.
     */
    private boolean dropNextListResponse = false;
    /**
     * "全部" is the catch-all choice, which getDatas sends as an empty string. province and city
     * hold the currently applied filter.
     */
    private String province = "全部";
    private String city = "全部";
    /**
     * Category from the "action" extra: 0, 1 or 2 pick the title and the request act, and any
     * other value leaves both unset.
     */
    int action;
    /**
     * Which list the selection panel is showing: 0 for provinces, 1 for cities. The header clicks
     * set it and the panel's item click reads it.
     */
    int type;
    CommonListAdapter adapter;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;
    @BindView(R.id.select_layout)
    LinearLayout select_layout;
    @BindView(R.id.text1)
    TextView tvTitle1;
    @BindView(R.id.text2)
    TextView tvTitle2;
    SelectListAdapter selectListAdapter;
    /**
     * Filled only from the cityprovince reply. provinces is its flat list of names headed by "全部",
     * and cities is the list for the chosen province, also headed by "全部".
     */
    List<ProvinceCity> provinceCities = new ArrayList<>();
    List<String> provinces = new ArrayList<>();
    List<String> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_layout);
        action = getIntent().getIntExtra("action", 0);
        // Seeds the city list so the city header has the catch-all entry even before a province is
        // chosen.
        cities.add("全部");
        ButterKnife.bind(this);
        // Registered before initDatas because initDatas sends the first list and province
        // requests, whose replies arrive through this handler.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        if (action == 0) {
            tvTitle.setText("宜车宝仓库");
        } else if (action == 1) {
            tvTitle.setText("维修店");
        } else if (action == 2) {
            tvTitle.setText("合作服务网点");
        }
        // Inflated with a null parent; the adapter shows it when the list data is empty.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new CommonListAdapter(R.layout.item_common_layout, new ArrayList<CommonBean.InfoBean>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_1).build());
        // The first page load happens here, after the adapter exists, because onRefresh disables
        // load-more on it; the listeners are attached afterwards.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CommonBean.InfoBean infoBean = (CommonBean.InfoBean) adapter.getItem(position);
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("address", infoBean.getAddress());
                intent.putExtra("shopName", infoBean.getName());
                // Coordinates arrive as strings and are parsed into a LatLng that is passed as the
                // navigation destination.
                intent.putExtra("endLocation", new LatLng(Double.parseDouble(infoBean.getLatitude()), Double.parseDouble(infoBean.getLongitude())));
                startActivity(intent);
            }
        });
        selectListAdapter = new SelectListAdapter(R.layout.select_list_item, new ArrayList<String>());
        recycler2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler2.setAdapter(selectListAdapter);
        selectListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // One handler serves both pickers, and type tells whether the tapped string is a
                // province or a city.
                String selectStr = selectListAdapter.getItem(position);
                if(type == 0){
                    province = selectStr;
                    // Rebuilds the city list from the matching ProvinceCity entry with "全部" first.
                    // Picking "全部" or a province with no entry leaves only the catch-all, and city
                    // resets to "全部" in every case.
                    cities.clear();
                    cities.add("全部");
                    for(int i=0;i<provinceCities.size();i++){
                        if(provinceCities.get(i).getProvince().equals(province)){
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
                }else if(type == 1){
                    city = selectStr;
                    tvTitle2.setText(selectStr);
                    tvTitle2.setTextColor(resources.getColor(R.color.main_blue));
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                    tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                }
                select_layout.setVisibility(View.GONE);
                // Any pick closes the panel and reloads from page 0 with the new filter.
                onRefresh();
            }
        });
        getProvinceList();
    }

    private void getProvinceList() {
        // Reuses the shared params map, so it is cleared first to drop keys left by earlier
        // requests.
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }

    @OnClick({R.id.iv_back, R.id.iv_right, R.id.layout1, R.id.layout2,R.id.empty_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.empty_layout:
                select_layout.setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                finish();

                break;
            case R.id.layout1:
                // provinces stays empty until the cityprovince reply has been parsed, so the
                // picker cannot open before then.
                if(provinces.size() == 0){
                    ToastUtil.showShortToast(this, "省市列表加载失败!");
                    return;
                }
                type = 0;
                tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                tvTitle2.setTextColor(resources.getColor(R.color.car_detail_black_text));
                // Header taps toggle the panel: a second tap closes it, otherwise it opens with
                // this header's list and the arrow flips up. The other header is reset to the down
                // arrow and the default color.
                if(select_layout.getVisibility() == View.VISIBLE){
                    select_layout.setVisibility(View.GONE);
                    tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                }else{
                    select_layout.setVisibility(View.VISIBLE);
                    selectListAdapter.setNewData(provinces);
                    tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                }
                tvTitle1.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                // Highlights the currently applied value in the list.
                selectListAdapter.setSelectItem(province);
                break;
            case R.id.layout2:
                if(cities.size() == 0){
                    ToastUtil.showShortToast(this, "请先选择省份!");
                    return;
                }
                type = 1;
                tvTitle1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                tvTitle1.setTextColor(resources.getColor(R.color.car_detail_black_text));
                if(select_layout.getVisibility() == View.VISIBLE){
                    select_layout.setVisibility(View.GONE);
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_down, 0);
                }else{
                    select_layout.setVisibility(View.VISIBLE);
                    selectListAdapter.setNewData(cities);
                    tvTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.select_up, 0);
                }
                tvTitle1.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                tvTitle2.setCompoundDrawablePadding((int) resources.getDimension(R.dimen.dp_12));
                selectListAdapter.setSelectItem(city);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies that arrive after destruction from reaching this activity.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * The isRefresh parameter is the field's value when the reply arrived. Reaching this method
     * counts the page as consumed, even when it is empty.
     */
    private void setData(boolean isRefresh, List<CommonBean.InfoBean> data) {
        page_num++;
        refresh.setRefreshing(false);
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // A short page ends paging. With page size 10, a reply of 7 items ends loading, while
        // exactly 10 keeps load-more enabled even if the next page turns out to be empty.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Stops load-more from firing while the first page is being fetched.
        adapter.setEnableLoadMore(false);
        // Only sets the drop flag when a load-more was outstanding. Clearing pending means a
        // second refresh in a row does not drop another reply.
        if (loadMorePending) {
            dropNextListResponse = true;
            loadMorePending = false;
        }
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        // Paging continues from the current page_num, and the reply will be appended rather than
        // replace the list.
        isRefresh = false;
        loadMorePending = true;
        getDatas();
    }

    private void getDatas() {
        // Uses a fresh local map, which shadows the shared params field used by getProvinceList.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        if (action == 0) {
            //宜车宝仓库
            params.put("act", "ycbstorelist");
        } else if (action == 1) {
            //维修点列表
            params.put("act", "mendsitelist");
        } else if (action == 2) {
            //合作服务网点
            params.put("act", "websitelist");
        }
        // page_num and page_size are sent as strings, and the 10 here must match the threshold in
        // setData.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        if(province.equals("全部")){
            params.put("province", "");
        }else{
            params.put("province", province);
        }
        if(city.equals("全部")){
            params.put("city", "");
        }else{
            params.put("city", city);
        }
        APIConnection.send(new JSONObject(params));
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                return;
            }
            // Any message with a non-null obj is treated as a JSONObject reply.
            JSONObject jo = (JSONObject) msg.obj;
            Log.e(TAG, jo.toString());
            String json = jo.toString();
            // List responses are matched by obj and act alone. A load-more response still pending
            // when a refresh starts is dropped; the rest are treated as a refresh or an append
            // according to whatever isRefresh holds at that moment.
            if (jo.s("obj").equals("user") && (jo.s("act").equals("ycbstorelist") || jo.s("act").equals("mendsitelist") || jo.s("act").equals("websitelist"))) {
                //宜车宝仓库/维修点列表/合作服务网点返回
                if (dropNextListResponse) {
                    dropNextListResponse = false;
                    return;
                }
                // Any accepted list reply clears the pending flag, whether it answered a refresh
                // or a load-more.
                loadMorePending = false;
                CommonBean searchBean = baseGson.fromJson(json, CommonBean.class);
                setData(isRefresh, searchBean.getInfo());
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("cityprovince") && jo.optString("act").equals("cityprovince")) {
                // Expected shape: provincecity is an array of objects whose keys each map to an
                // array of items holding order, province and a city array. Every item becomes one
                // ProvinceCity and one entry in provinces.
                JSONArray array = jo.optJSONArray("provincecity");
                // The catch-all is added before the parsed province names so that it comes first.
                provinces.add("全部");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Iterator<String> iterable = jsonObject.keys();
                    while (iterable.hasNext()) {
                        String key = iterable.next();
                        JSONArray values = jsonObject.optJSONArray(key);
                        for (int j = 0; j < values.length(); j++) {
                            ProvinceCity provincecity = new ProvinceCity();
                            provincecity.setKey(key);
                            JSONObject item = values.optJSONObject(j);
                            JSONArray citys = item.optJSONArray("city");
                            provincecity.setOrder(item.optString("order"));
                            provincecity.setProvince(item.optString("province"));
                            provinces.add(item.optString("province"));
                            // This local list shadows the field of the same name, so parsing
                            // leaves the cities currently on screen untouched.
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
    };

}
