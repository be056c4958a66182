/*
 * Shows the user's myometlist records for one type in a swipe-refresh list, loading ten per page.
 * The fragment registers its own Handler with APIConnection when the view is created and removes
 * it in onDestroy. Requests go out through getList, and replies reach mHandler, which keeps only
 * those whose act and type match this tab and passes them to setData. As
 * MyometlistActivity.OnRefreshData, the host can also ask it to refresh.
 */
package com.jalnelia.template.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.MyometlistActivity;
import com.jalnelia.template.adapter.MyOemAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.MyOemBean;
import com.google.gson.Gson;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyomeFragment extends BaseFragment  implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, MyometlistActivity.OnRefreshData{
    private int page_num = 0;
    private View emptyView;
    protected boolean isRefresh = true;
    /**
     * Filter sent with each request. It is checked against the reply's type in mHandler and
     * against the first item's type in setData.
     */
    private String type = "全部";
    private Gson baseGson = new Gson();
    private MyOemAdapter adapter;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;

    public MyomeFragment() {
    }

    /**
     * Sets no arguments, so the null check in onAttach keeps the type given here.
     */
    @SuppressLint("ValidFragment")
    public MyomeFragment(String type) {
        this.type = type;
    }

    /**
     * Keeps type in the arguments Bundle so it survives recreation.
     */
    public static MyomeFragment newInstance(String type) {
        MyomeFragment f = new MyomeFragment();

        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // type is read from the arguments set in newInstance, when present, replacing the value
        // stored by the constructor.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }


    @Override
    public void fistUserLoad() {
        onRefresh();
    }


    private void getList(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj","user");
        params.put("act","myometlist");
        params.put("type",type);
        params.put("page_num", ""+page_num);
        params.put("page_size","10");
        JSONObject jo = new JSONObject(params);
        // The reply reaches mHandler with act myometlist and the requested type echoed back.
        APIConnection.send(jo);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_oem_list,container,false);
        // Registered before initData sends its first request. It is removed only in onDestroy, not
        // when the view goes away.
        APIConnection.registerHandler(mHandler);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        // Inflated without a parent. setData installs it as the empty view after each refresh.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
    }

    private void initData() {
        adapter = new MyOemAdapter(R.layout.item_oem_layout, new ArrayList<MyOemBean.OemInfo>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10)
                .build());
        // Sent before the listeners are attached, so the first request is a refresh with load-more
        // disabled.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onLoadMoreRequested() {
        // Sends page_num unchanged. setData advances it when the reply is kept.
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        // Disables load-more so that no page request overlaps the pending refresh.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("sdk-main",jo.toString());
                String json = jo.toString();

                // Only myometlist replies for this tab's type are handled. Every other reply
                // reaching this handler is ignored.
                if (jo.s("obj").equals("user") && jo.s("act").equals("myometlist") && type.equals(jo.s("type"))){
                    MyOemBean mMyOemBean = baseGson.fromJson(json,MyOemBean.class);
                    setData(isRefresh, mMyOemBean.getData());
                }

            }
        }
    };

    /**
     * page_num advances once per reply kept by this tab. A page under 10 items ends paging, and that number must
     * match the page_size sent in getList.
     */
    private void setData(boolean isRefresh, List<MyOemBean.OemInfo> data) {
        // For example, onRefresh sets 0 and its reply makes it 1. The next load-more then sends 1,
        // and its reply makes it 2.
        page_num++;
        refresh.setRefreshing(false);
        final int size = data == null ? 0 : data.size();
        // Stays null for an empty page, and type.equals(null) is false, so an empty page never
        // appends.
        String returnType=null;
        if (size >0){
            returnType = data.get(0).getType();
        }
        if (isRefresh) {
            // Replies are shared by every tab, so a page is used only when it is empty or its first
            // item's type equals this tab's type. Replies for other types are dropped.
            if (size == 0 || type.equals(returnType)){
                adapter.setNewData(data);
            }
            // The empty view is set even when the page was dropped for a type mismatch.
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0&&type.equals(returnType)) {
                adapter.addData(data);
            }

        }
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }


    @Override
    public void onRefreshData() {
        onRefresh();
    }
}
