/*
 * Shows the user's chat mailbox as a pull-to-refresh list whose rows open a chat screen. Requests
 * go out through APIConnection.send as a JSON object with obj "message" and act "mailbox". Replies
 * arrive later on a Handler registered with APIConnection, which turns each mailbox entry into a
 * ChatHistory and passes the batch to setData. The isRefresh flag, set before each request,
 * decides whether a reply replaces the list or is appended to it. An EventBus "update" event
 * reloads the list from the start.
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
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.ChatHistoryAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.ChatHistory;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052Chatactivity;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private ChatHistoryAdapter adapter;
    private View emptyView;

    /**
     * Reset to 0 by onRefresh and raised by one in setData for each mailbox reply handled.
     */
    private int page_num = 0;
    /**
     * Read when a reply arrives, so it reflects the latest request: true replaces the list, false
     * appends to it.
     */
    protected boolean isRefresh = true;
    private TextView tips;

    RecyclerView recycler;
    SwipeRefreshLayout refresh;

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
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void fistUserLoad() {
        onRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_layout, container, false);
        // Registered before initData, whose onRefresh sends the first request, so that reply
        // already has a receiver; it is removed in onDestroy rather than onDestroyView.
        APIConnection.registerHandler(mHandler);
        initViews(view);
        initData();
        // Balanced by the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this);

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null){
            // Other event types are ignored; "update" reloads from the first page.
            if (event.getEventType().equals("update")) {
                onRefresh();
            }
        }
    }

    private void initViews(View view) {
        // Inflated without a parent so the adapter can host it as its empty view after a refresh;
        // the text means "no chat history yet".
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);
        tips = (TextView) emptyView.findViewById(R.id.tv_title);
        tips.setText("暂无聊天记录");

        recycler = view.findViewById(R.id.recycler);
        refresh = view.findViewById(R.id.refresh);
    }


    private void initData() {
        adapter = new ChatHistoryAdapter(R.layout.item_chat_history_layout, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        // Must follow adapter creation, because onRefresh calls adapter.setEnableLoadMore.
        onRefresh();

        refresh.setOnRefreshListener(this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked row's title and id reach the chat activity as the "title" and
                // "chatId" extras.
                ChatHistory chatHistory = (ChatHistory) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), i052Chatactivity.class);
                intent.putExtra("title", chatHistory.getTitle());
                intent.putExtra("chatId", chatHistory.getId());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadMoreRequested() {
        // Marks the next reply as a page to append rather than a replacement.
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while a refresh is pending, so a scroll cannot start an append
        // request that would set isRefresh back to false.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();

    }

    /**
     * Built with no Looper argument, so it uses the Looper of the thread creating the fragment,
     * and handleMessage can update views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("sdk-main", jo.toString());
                jo.toString();

                // The connection is shared, so only replies whose "obj" and "act" are "message"
                // and "mailbox" are handled.
                if (jo.s("obj").equals("message")) {
                    if (jo.s("act").equals("mailbox")) {
                        JSONArray mailbox = jo.optJSONArray("mailbox");
                        List<ChatHistory> chatHistories = new ArrayList<>();
                        // A missing or empty mailbox still sends an empty list to setData, which
                        // clears the list on refresh and ends load-more.
                        if (mailbox != null && mailbox.length() > 0) {
                            for (int i = 0; i < mailbox.length(); i++) {
                                // Every field is copied as a string through optString.
                                JSONObject item = mailbox.optJSONObject(i);
                                ChatHistory chatHistory = new ChatHistory();
                                chatHistory.setAvatar_fid(item.optString("avatar_fid"));
                                chatHistory.setBlock(item.optString("block"));
                                chatHistory.setCount(item.optString("count"));
                                chatHistory.setHid(item.optString("hid"));
                                chatHistory.setHtype(item.optString("htype"));
                                chatHistory.setLast_avatar(item.optString("last_avatar"));
                                chatHistory.setLast_content(item.optString("last_content"));
                                chatHistory.setTitle(item.optString("title"));
                                chatHistory.setUt(item.optString("ut"));
                                chatHistory.setVt(item.optString("vt"));
                                chatHistory.setLast_name(item.optString("last_name"));
                                chatHistory.setId(item.optString("id"));
                                chatHistories.add(chatHistory);
                            }
                        }
                        setData(isRefresh, chatHistories);
                    }
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed only here, so replies that arrive after the view is destroyed but before
        // onDestroy still reach setData.
        APIConnection.removeHandler(mHandler);
    }

    private void setData(boolean isRefresh, List<ChatHistory> data) {
        page_num++;
        refresh.setRefreshing(false);

        // A null list counts as size 0.
        final int size = data == null ? 0 : data.size();

        if (isRefresh) {
            // The empty view is attached after the new data, so it appears when the refreshed list
            // is empty.
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // A batch under 10 is treated as the last page. For example, 7 items calls loadMoreEnd and
        // stops further paging, while 10 items calls loadMoreComplete and allows another request.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    /**
     * Refresh and load-more send the same two parameters; the reply comes back through mHandler.
     */
    private void getList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "message");
        params.put("act", "mailbox");

        APIConnection.send(new JSONObject(params));
    }

}
