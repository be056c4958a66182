/*
 * Shows one conversation and sends new messages to it. onCreate reads the title and chatId extras
 * before setting up the views. initDatas builds the list and requests the history, and
 * pull-to-refresh requests it again. Sending posts a message/send request with the trimmed text.
 * Replies to both requests come back through handleMessages: a history reply replaces the whole
 * list, and a successful send clears the input, reloads the history and notifies other listeners.
 */
package com.jalnelia.template;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.ChatMessageAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.ChatMessage;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天：extra "title" 是对方名称，extra "chatId" 是会话（信箱条目、好友或商家客服）的 id。
 */
public class i052Chatactivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.et_content)
    EditText etContent;

    private ChatMessageAdapter adapter;
    private String title;
    private String chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        // Read before initViews, which puts title on the bar; a missing extra leaves title or
        // chatId null.
        title = getIntent().getStringExtra("title");
        chatId = getIntent().getStringExtra("chatId");
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText(title);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new ChatMessageAdapter(R.layout.item_chat_message, new ArrayList<ChatMessage>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The newest message sits at the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
        refresh.setOnRefreshListener(this);
        // The first load shows no refresh spinner; only a pull does.
        getMessages();
    }

    @Override
    public void onRefresh() {
        getMessages();
    }

    private void getMessages() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "message");
        params.put("act", "history");
        // Each request carries the same chatId, and a history reply returns the full list, which
        // setData replaces as a whole.
        params.put("id", chatId);
        APIConnection.send(new JSONObject(params));
    }

    private void sendMessage(String content) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "message");
        params.put("act", "send");
        params.put("id", chatId);
        // Receives text that onViewClicked has already trimmed and checked as non-empty.
        params.put("content", content);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102 && msg.obj != null) {
            JSONObject jo = (JSONObject) msg.obj;
            // Replies for other objects are ignored here once the superclass has handled them.
            if (!jo.s("obj").equals("message")) return;
            if (jo.s("act").equals("history")) {
                Log.e(TAG, jo.toString());
                // Stopped before the error check, so the spinner ends on a failure too.
                refresh.setRefreshing(false);
                // A non-empty ustr is the failure text, and the list keeps its current rows.
                if (!TextUtils.isEmpty(jo.s("ustr"))) {
                    ToastUtil.showShortToast(context, jo.s("ustr"));
                    return;
                }
                setData(jo.optJSONArray("messages"));
            } else if (jo.s("act").equals("send")) {
                Log.e(TAG, jo.toString());
                // An empty ustr means success; on failure the typed text stays in the box so it
                // can be sent again.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    etContent.setText("");
                    getMessages();
                    // The message tab's chat list shows the last message of each chat.
                    EventBus.getDefault().post(new MessageEvent("update"));
                } else {
                    ToastUtil.showShortToast(context, jo.s("ustr"));
                }
            }
        }
    }

    /**
     * Maps each message object field by field onto a ChatMessage; a null array gives an empty
     * list, which clears the screen.
     */
    private void setData(JSONArray messages) {
        List<ChatMessage> list = new ArrayList<>();
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject item = messages.optJSONObject(i);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(item.optString("id"));
                chatMessage.setContent(item.optString("content"));
                chatMessage.setName(item.optString("name"));
                chatMessage.setUt(item.optString("ut"));
                chatMessage.setSelf(item.optString("self"));
                list.add(chatMessage);
            }
        }
        adapter.setNewData(list);
        // Jumps to the newest message: 12 rows scroll to index 11. An empty list skips this, since
        // index -1 is not a valid position.
        if (list.size() > 0) {
            recycler.scrollToPosition(list.size() - 1);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                // Trimmed, so a message of only spaces is rejected.
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showShortToast(context, "请输入消息内容");
                    return;
                }
                sendMessage(content);
                break;
        }
    }
}
