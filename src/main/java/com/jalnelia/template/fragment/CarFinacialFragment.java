/*
 * Shows the financial items of one subtype and opens a tapped item's link in WebActivity.
 * newInstance puts the subtype in the arguments, and onAttach reads it back. onCreateView
 * registers mHandler with APIConnection, finds the views and builds the adapter, and the first
 * onRefresh sends a jinronglist request. Every request asks for page 0 with a page size of 10, and
 * no load-more listener is set, so page 0 is the only page ever requested. A reply is applied only
 * when its first item's subtype equals this fragment's type, and an applied reply always replaces
 * the rows.
 */
package com.jalnelia.template.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.WebActivity;
import com.jalnelia.template.adapter.FinancialListAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.FinancialBean;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarFinacialFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Found with findViewById in initViews rather than bound by annotation.
     */
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    FinancialListAdapter adapter;

    private int page_num = 0;
    protected boolean isRefresh = true;
    private View emptyView;

    String type;

    public static CarFinacialFragment newInstance(String type) {
        CarFinacialFragment f = new CarFinacialFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the arguments set by newInstance; an instance built any other way has none, and
        // getArguments() returns null here.
        type = getArguments().getString("type");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_oem_list, container, false);
        // Registered before initData sends the first request, so that reply reaches mHandler.
        APIConnection.registerHandler(mHandler);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        recycler = view.findViewById(R.id.recycler);
        refresh = view.findViewById(R.id.refresh);
        // Inflated without a parent so the adapter can host it as its empty view.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
    }

    private void initData() {
        // recycler adapter
        adapter = new FinancialListAdapter(R.layout.item_financial_content, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        // Adds a divider between rows, using the main_gray color and dp_10 size resources.
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10).build());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // getItem returns the row's FinancialInfo, because the adapter is built over that
                // type.
                FinancialBean.FinancialInfo newsInfo = (FinancialBean.FinancialInfo) adapter.getItem(position);
                intent.putExtra(WebActivity.TITLE, newsInfo.getTitle());
                // An item whose link Util.isEmpty reports as empty opens a fixed fallback page
                // instead.
                intent.putExtra(WebActivity.URL, Util.isEmpty(newsInfo.getLink()) ? "https://www.hao123.com/" : newsInfo.getLink());
                startActivity(intent);
            }
        });
        refresh.setOnRefreshListener(this);
        // Runs last, after the adapter exists, because onRefresh calls into it.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setData(boolean isRefresh, List<FinancialBean.FinancialInfo> data) {
        // A null list counts as zero rows.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < 10) {
            // A page under 10 rows ends loading; the true argument hides the load-more footer
            // rather than showing an end marker.
            adapter.loadMoreEnd(true);
        } else {
            adapter.loadMoreComplete();
        }
        // Stops the pull-to-refresh spinner once the rows are set.
        refresh.setRefreshing(false);


    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("sdk-main", jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("jinronglist")) {
                    // baseGson comes from BaseFragment and maps the whole reply onto
                    // FinancialBean.
                    FinancialBean searchBean = baseGson.fromJson(json, FinancialBean.class);
                    List<FinancialBean.FinancialInfo> financialInfoList = searchBean.getInfo();
                    // The subtype check reads only the first item, so a reply whose first item has
                    // another subtype is ignored as a whole; an empty or missing list is ignored
                    // too, and the old rows stay.
                    if (financialInfoList != null && financialInfoList.size() > 0 && financialInfoList.get(0).getSubtype().equals(type)) {
                        // Passes true whatever isRefresh holds, so each accepted reply replaces
                        // the rows.
                        setData(true, searchBean.getInfo());
                    }
                }
            }
        }
    };

    private void getDatas() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "jinronglist");
        params.put("subtype", type);
        // Always asks for page 0; onRefresh resets page_num, but page_num is not sent.
        params.put("page_num", "0");
        params.put("page_size", "10");
        JSONObject jo = new JSONObject(params);
        APIConnection.send(jo);
    }

    @Override
    public void onRefresh() {
        // Switches load-more off before the request, and nothing in this class switches it back
        // on.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDatas();
    }
}
