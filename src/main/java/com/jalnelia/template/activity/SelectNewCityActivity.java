/*
 * Shows a city picker: three header sections (located city, last visited city, hot cities) sit
 * above a pinyin-sorted body list filled from a server city-list reply, and tapping any city
 * returns it to the caller. onCreate reads the stored last city and builds the list through
 * initView, which also sends the city-list request. It then asks for the device location. Replies
 * arrive later, in handleMessages and in the location callback. mHeaderDatas, mBodyDatas and
 * mSourceDatas are shared by the adapters, the suspension decoration and the index bar, and
 * mSourceDatas holds the headers first and then the body, so its indices line up with list
 * positions.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.PreferenceHelper;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.adapter.CommonAdapter;
import com.jalnelia.template.index.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.jalnelia.template.index.adapter.SelectCityAdapter;
import com.jalnelia.template.index.bean.CityBean;
import com.jalnelia.template.index.bean.CityHeaderBean;
import com.jalnelia.template.index.bean.CityTopHeaderBean;
import com.jalnelia.template.index.view.DividerItemDecoration;
import com.jalnelia.template.index.view.OnItemClickListener;
import com.jalnelia.template.index.view.ViewHolder;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectNewCityActivity extends BaseActivity {

    private RecyclerView mRv;
    /**
     * Combined index source: the header beans followed by the sorted body beans, handed to both
     * the decoration and the index bar.
     */
    private List<BaseIndexPinyinBean> mSourceDatas;
    private List<CityHeaderBean> mHeaderDatas;
    /**
     * Stays null until the first city-list reply reaches initCityAndHot, which creates and refills
     * it.
     */
    private List<CityBean> mBodyDatas;
    private SelectCityAdapter mAdapter;
    private LinearLayoutManager mManager;

    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    private HeaderRecyclerAndFooterWrapperAdapter mHeaderAdapter;
    private Context mContext;
    /**
     * Holds the stored last city as read before the location callback overwrites that preference,
     * so the recent-city header shows the city from an earlier visit.
     */
    private String lastCity;
    /**
     * Set only by the location callback, so it is still null while initView runs.
     */
    BDLocation mBDLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        lastCity = PreferenceHelper.readString(this, "config", "lastCity", null);

        initView();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
            }
        });
        LocationService service = new LocationService(this);
        service.requestLocation(new LocationService.OnLocationCallBack() {
            @Override
            public void onLocation(BDLocation bdLocation) {
                // Skips the update when the activity is closing or no fix arrived; otherwise it
                // saves the located city for the next visit and puts it into header 0 in place of
                // the placeholder.
                if (!isFinishing() && bdLocation != null) {
                    PreferenceHelper.write(context, "config", "lastCity", bdLocation.getCity());
                    mBDLocation = bdLocation;
                    List<String> cities = new ArrayList<>();
                    cities.add(mBDLocation.getCity());
                    initHeader(0, cities);
                }
            }
        });
    }

    private void initView() {

        initViewWithNoTitle(R.layout.select_city_main_layout);
        mRv = (RecyclerView) findViewById(R.id.rv);
        // The same manager is given to the index bar below, so that touching a letter can scroll
        // this list.
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));


        mSourceDatas = new ArrayList<>();
        mHeaderDatas = new ArrayList<>();

        List<String> cities0 = new ArrayList<>();
        // mBDLocation is still null here, so the located-city header starts with a placeholder
        // label that initHeader(0, ...) later replaces.
        cities0.add(mBDLocation == null ? "定位中" : mBDLocation.getCity());
        mHeaderDatas.add(new CityHeaderBean(cities0, "定位城市", "定"));

        List<String> cities1 = new ArrayList<>();
        // Falls back to a fixed default city when no last city has been stored yet.
        if (lastCity == null) {
            cities1.add("福州");
        } else {
            cities1.add(lastCity);
        }
        mHeaderDatas.add(new CityHeaderBean(cities1, "最近访问城市", "近"));


        // Hot cities start empty and are filled by initCityAndHot from the server reply.
        List<String> cities2 = new ArrayList<>();
        mHeaderDatas.add(new CityHeaderBean(cities2, "热门城市", "热"));


        // Headers are indexed entries too, so they go into the index source ahead of any body
        // data.
        mSourceDatas.addAll(mHeaderDatas);

        mAdapter = new SelectCityAdapter(this, R.layout.item_select_city, mBodyDatas);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // position is an index into mBodyDatas, the same list the adapter is given through
                // setDatas once the reply arrives.
                onSelect(mBodyDatas.get(position).getCity());
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });
        mHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(mAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, final int headerPos, int layoutId, Object o) {
                switch (layoutId) {
                    case R.layout.city_item_header_top:
                        holder.setText(R.id.tvCurrent, ((CityTopHeaderBean) o).getTxt());
                        break;
                    case R.layout.city_item_header:
                        final CityHeaderBean meituanHeaderBean = (CityHeaderBean) o;
                        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rvCity);
                        recyclerView.setAdapter(new CommonAdapter<String>(mContext, R.layout.city_item_header_item, meituanHeaderBean.getCityList()) {
                            @Override
                            public void convert(ViewHolder holder, final String cityName) {
                                holder.setText(R.id.tvName, cityName);
                                // headerPos 0 is the located-city header, the only one whose items
                                // show the location marker.
                                if (headerPos == 0) {
                                    holder.getView(R.id.tv_location).setVisibility(View.VISIBLE);
                                }
                                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSelect(cityName);
                                    }
                                });
                            }
                        });
                        // Each header lays out its cities in a three-column grid.
                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                        break;
                }
            }
        };
        // Header slots 0 to 2 match the indices of mHeaderDatas, which initHeader relies on when
        // it notifies the changed position.
        mHeaderAdapter.setHeaderView(0, R.layout.city_item_header, mHeaderDatas.get(0));
        mHeaderAdapter.setHeaderView(1, R.layout.city_item_header, mHeaderDatas.get(1));
        mHeaderAdapter.setHeaderView(2, R.layout.city_item_header, mHeaderDatas.get(2));
        mRv.setAdapter(mHeaderAdapter);

        //悬停Decoration
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mSourceDatas)
                .setmTitleHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics()))
                .setColorTitleBg(0xFFefefef)
                .setTitleFontSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()))
                .setColorTitleFont(mContext.getResources().getColor(android.R.color.black))
                .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size()));

        mRv.addItemDecoration(new DividerItemDecoration(mContext, 1));

        mTvSideBarHint = (TextView) findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = (IndexBar) findViewById(R.id.indexBar);//IndexBar

        // As with the decoration above, the header count passed is the wrapper's header count
        // minus mHeaderDatas.size(). If the wrapper counts the three headers set here, that is 3 -
        // 3 = 0, so no row is skipped and the header beans are indexed like body items.
        mIndexBar
                .setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setmLayoutManager(mManager)
                .setHeaderViewCount(mHeaderAdapter.getHeaderViewCount() - mHeaderDatas.size());

        // A null name adds no filter, so the full list is requested; the reply is handled in
        // handleMessages.
        getCityList(null);

    }

    private void getCityList(String name) {
        // params is an inherited map shared across requests, so it is cleared to drop keys left
        // from earlier calls.
        params.clear();
        params.put("obj", "user");
        params.put("act", "citylist");
        // Only a non-empty name adds the content filter to the request.
        if (!TextUtils.isEmpty(name)) {
            params.put("content", name);
        }
        APIConnection.send(params);
    }

    private void initHeader(int position, List<String> list) {
        // position is both the index in mHeaderDatas and the adapter position of that header,
        // because the headers occupy the first three rows.
        CityHeaderBean cityHeaderBean = mHeaderDatas.get(position);
        cityHeaderBean.setCityList(list);
        mHeaderAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    private void onSelect(String city) {
        // The caller receives the chosen city name under "city" with RESULT_OK, and then the
        // picker closes.
        Intent i = new Intent();
        i.putExtra("city", city);
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        switch (msg.what) {
            // Only replies whose obj and act fields identify the city-list request are used.
            case 102:
                JSONObject jo = (JSONObject) msg.obj;
                if (jo.optString("obj").equals("user")
                        && jo.optString("act").equals("citylist")) {
                    // citylist is an array of objects, each mapping keys to arrays of city names,
                    // and all names are flattened into one list. For example,
                    // [{"A":[x,y]},{"B":[z]}] gives [x, y, z].
                    JSONArray cityArray = jo.optJSONArray("citylist");
                    List<String> cities = new ArrayList<>();
                    for (int i = 0; i < cityArray.length(); i++) {
                        JSONObject item = cityArray.optJSONObject(i);
                        Iterator<String> iterator = item.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONArray data = item.optJSONArray(key);
                            for (int j = 0; j < data.length(); j++) {
                                cities.add(data.optString(j));
                            }
                        }
                    }
                    List<String> hotcities = new ArrayList<>();
                    // hotcity is a flat array of names that ends up in header 2.
                    JSONArray hotArray = jo.optJSONArray("hotcity");
                    for (int i = 0; i < hotArray.length(); i++) {
                        hotcities.add(hotArray.optString(i));
                    }
                    initCityAndHot(cities, hotcities);

                }
                break;
        }
    }

    private void initCityAndHot(List<String> cities, List<String> hots) {
        // Created on the first reply and reused afterwards, so the list object read by the adapter
        // and the click handler stays the same across replies.
        if (null == mBodyDatas) {
            mBodyDatas = new ArrayList<>();
        }
        mBodyDatas.clear();
        for (int i = 0; i < cities.size(); i++) {
            CityBean cityBean = new CityBean();
            cityBean.setCity(cities.get(i));
            mBodyDatas.add(cityBean);
        }


        // Sorting with the index bar's pinyin helper must come before mSourceDatas is rebuilt, or
        // the letter index would not match the row order.
        mIndexBar.getDataHelper().sortSourceDatas(mBodyDatas);

        // Rebuilt with headers first and then body, so that each entry's index equals its list
        // position.
        mSourceDatas.clear();
        mSourceDatas.addAll(mHeaderDatas);
        mHeaderAdapter.notifyDataSetChanged();
        mSourceDatas.addAll(mBodyDatas);

        mAdapter.setDatas(mBodyDatas);

        // The index bar and the decoration both receive the rebuilt source, so letters and sticky
        // titles follow the new order.
        mIndexBar.setmSourceDatas(mSourceDatas)//设置数据
                .invalidate();

        mDecoration.setmDatas(mSourceDatas);

        // Hot cities fill header 2 last, after the body data is in place.
        initHeader(2, hots);
    }
}
