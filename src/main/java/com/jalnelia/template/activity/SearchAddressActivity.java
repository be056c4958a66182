/*
 * Looks up address suggestions with the Baidu map suggestion search as the user types, limited to
 * the city passed in the intent, and lists them. Tapping a row returns that entry to the caller
 * under the bean extra with RESULT_OK. initDatas sets up the search object, the adapter and the
 * result listener before initViews attaches the text watcher that sends requests.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.template.adapter.MapSelectAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.MapSelectBean;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends BaseActivity {

    @BindView(R.id.et_inpet)
    EditText etInpet;
    @BindView(R.id.iv_serach)
    ImageView ivSerach;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private MapSelectAdapter adapter;

    /**
     * Created in initDatas and released in onDestroy.
     */
    private SuggestionSearch mSuggestionSearch;
    private String  city;
    private String    key;
    private String pro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address);
        ButterKnife.bind(this);
        initDatas();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        etInpet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a new request. key keeps the latest text so the adapter
                // receives the current keyword along with each result.
                key = s.toString();
                mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city(city));

            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    @Override
    protected void initDatas() {
        super.initDatas();
        // city comes from the caller and limits the suggestions to that city.
        city = getIntent().getStringExtra("city");
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        adapter = new MapSelectAdapter(R.layout.item_map_select_address,new ArrayList<MapSelectBean>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);

        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.gray_bg_helper)
                .sizeResId(R.dimen.divider_line_05)
                .marginResId(R.dimen.dp_15, R.dimen.dp_15)
                .build());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The MapSelectBean is cast to Parcelable so it can go into the intent; the caller
                // reads it back as bean.
                intent.putExtra("bean",(Parcelable)(adapter.getData().get(position)));
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * As a field initialiser this runs at construction, so the listener already exists when
     * initDatas registers it. A null result or a missing suggestion list leaves the current list
     * unchanged.
     */
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            Log.e("OnGetSuggeultListener", res.getAllSuggestions().toString());
            adapter.setKey(key);
            List<MapSelectBean> beans = new ArrayList<>();
            MapSelectBean bean;
            // Each suggestion's key becomes the name, its district the area and its pt the
            // coordinates. setNewData then replaces the whole list.
            for(SuggestionResult.SuggestionInfo suggestionInfo:res.getAllSuggestions()){
                bean = new MapSelectBean();
                bean.setName(suggestionInfo.getKey());
                bean.setArea(suggestionInfo.getDistrict());
                bean.setLatLng(suggestionInfo.getPt());
                beans.add(bean);
            }
            adapter.setNewData(beans);
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the search object before the activity's own teardown.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_serach, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_serach:
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }
}
