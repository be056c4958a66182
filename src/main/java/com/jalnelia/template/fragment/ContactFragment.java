/*
 * Lists chat contacts, with a customer-service entry first, and opens a chat screen for the tapped
 * contact. onCreateView registers mHandler with APIConnection, and initData sends the first
 * readfriend request through onRefresh. Pull-to-refresh and fistUserLoad send the same request,
 * which carries no page parameters. When the reply arrives, mHandler builds the service entry from
 * the reply's service object, appends the parsed friend list and passes the combined list to
 * setData. setData then replaces or appends rows according to isRefresh and stops the refresh
 * spinner.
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
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.FriendsAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.FriendsBean;
import com.jalnelia.template.i052Chatactivity;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    private FriendsAdapter adapter;
    /**
     * Reset to 0 by onRefresh and raised by one in setData for each applied reply; getList does
     * not send it.
     */
    private int page_num = 0;
    /**
     * Read by mHandler when the reply arrives, to choose between replacing and appending.
     */
    protected boolean isRefresh = true;
    private View emptyView;
    private TextView tips;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the inherited isVisibleToUser field in step with the visibility hint.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void fistUserLoad() {
        // Whenever the base class calls this hook, the list reloads by a full refresh.
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_layout, container, false);
        // Registered before initData sends the first request, so that reply reaches mHandler.
        APIConnection.registerHandler(mHandler);
        initViews(view);
        initData();
        return view;
    }

    private void initViews(View view) {
        // Inflated without a parent for use as the adapter's empty view, and its title text is
        // replaced with a no-contacts message.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        tips = (TextView) emptyView.findViewById(R.id.tv_title);
        tips.setText("暂无通讯录信息");
        recycler = view.findViewById(R.id.recycler);
        refresh = view.findViewById(R.id.refresh);
    }

    private void initData() {
        // recycler adapter
        adapter = new FriendsAdapter(R.layout.item_friend_layout, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        // Runs after the adapter is attached because onRefresh uses it; the refresh listener is
        // set just after.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 0 is the service entry built in mHandler, so tapping it opens a chat with
                // the service id.
                FriendsBean.FriendInfo friendInfo = (FriendsBean.FriendInfo) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), i052Chatactivity.class);
                intent.putExtra("title", friendInfo.getDisplay_name());
                intent.putExtra("chatId", friendInfo.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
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

    private void setData(boolean isRefresh, List<FriendsBean.FriendInfo> data) {
        // Advanced before the rows are applied, once per handled reply.
        page_num++;
        refresh.setRefreshing(false);
        // The size includes the service entry: 8 friends give 9 rows and end loading, while 9
        // friends give 10 rows and leave loading open.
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
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("sdk-main", jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("readfriend")) {
                    List<FriendsBean.FriendInfo> friendInfos = new ArrayList<>();
                    FriendsBean friendsBean = baseGson.fromJson(json, FriendsBean.class);
                    // The service entry takes its id and headfid from the reply's service object,
                    // and its display name is fixed.
                    JSONObject serverInfo = jo.optJSONObject("service");
                    // customer service entry is always listed first
                    FriendsBean.FriendInfo serverFriendInfo = new FriendsBean.FriendInfo();
                    serverFriendInfo.setDisplay_name("宜车宝客服");
                    serverFriendInfo.setId(serverInfo.optString("id"));
                    serverFriendInfo.setHeadfid(serverInfo.optString("headfid"));
                    friendInfos.add(serverFriendInfo);
                    // Without a friend list, the reply still shows the service entry alone.
                    if (friendsBean.getInfo() != null) {
                        friendInfos.addAll(friendsBean.getInfo());
                    }
                    // Passes the isRefresh field, which was set by whichever request was sent
                    // last.
                    setData(isRefresh, friendInfos);
                }
            }
        }
    };

    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        // No paging fields are sent, so a refresh and a load-more send identical requests.
        params.put("act", "readfriend");
        JSONObject jo = new JSONObject(params);
        APIConnection.send(jo);
    }
}
