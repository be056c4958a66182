/*
 * Shows the bids on one of the user's car searches and lets the user pick a bid or stop the
 * search. The search id comes from the launching intent's "id" extra and is sent with every
 * request. Each request is built in the shared params map and sent through APIConnection. Replies
 * come back through handleMessages and are routed by their "obj" and "act" strings. Tapping a list
 * row only records the chosen bidding_id. The "select" request can go out only after a row has
 * been tapped, and both the select and stop replies close the screen.
 */
package com.jalnelia.template.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.mine.adapter.ListAdapter;
import com.jalnelia.template.mine.bean.SearchDetailInfo;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class SearchCarDetailActivity extends BaseActivity implements ListAdapter.OnTextClickListen {

    ListView listView;
    LinearLayout emptyLayout;
    ListAdapter adapter;
    /**
     * id is read once in onCreate; bidding_id stays null until onTextClick runs.
     */
    String id, bidding_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        initView("我的寻车查看", R.layout.search_main_layout);
        listView = (ListView) findViewById(R.id.expandlistview);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.text1).setOnClickListener(this);
        findViewById(R.id.text2).setOnClickListener(this);
        adapter = new ListAdapter(this, this);
        listView.setAdapter(adapter);
        // The first load starts as soon as the views exist, so the list fills from the first
        // "mysearchdetail" reply.
        getMySearchDetail();
    }

    private void getMySearchDetail() {
        // params is shared by every request on this screen, so clearing it first keeps keys from
        // an earlier request, such as bidding_id, out of this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "mysearchdetail");
        params.put("id", id);
        APIConnection.send(params);
    }

    private void stopSearch() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "mysearchstop");
        params.put("id", id);
        APIConnection.send(params);
    }

    private void selectSearch() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "carsearchselect");
        // Nothing is sent until a row has been tapped. With bidding_id null or empty, only the
        // toast shows, and params is left cleared.
        if (StringUtils.isEmpty(bidding_id)) {
            Toast.makeText(this, "请选择竞价!", Toast.LENGTH_SHORT).show();
        } else {
            params.put("bidding_id", bidding_id);
            params.put("id", id);
            APIConnection.send(params);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text:
                // The text button sends the detail request again, and its reply rebuilds the whole
                // list.
                getMySearchDetail();
                break;
            case R.id.text1:
                selectSearch();
                break;
            case R.id.text2:
                stopSearch();
                break;

        }
    }

    @Override
    public void onTextClick(SearchDetailInfo mSearchDetailInfo, int position) {
        // Only the chosen row's bidding_id is kept for the next select request. The row object
        // itself is not stored.
        bidding_id = mSearchDetailInfo.getBidding_id();
        adapter.refresh(position);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages whose what is 102 are cast to a JSON reply. Any other message is left to
        // the base class.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("mysearchdetail")) {
                    JSONArray data = jo.optJSONArray("data");
                    // A missing or zero-length "data" array shows the empty layout instead of the
                    // list. The adapter keeps whatever data it had.
                    if (data != null && data.length() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        List<SearchDetailInfo> mSearchDetailInfoList = new ArrayList<>();
                        // Each element becomes one SearchDetailInfo. Absent fields come through
                        // optString rather than throwing.
                        for (int i = 0; i < data.length(); i++) {
                            SearchDetailInfo mSearchDetailInfo = new SearchDetailInfo();
                            JSONObject item = data.optJSONObject(i);
                            mSearchDetailInfo.setName(item.optString("name"));
                            mSearchDetailInfo.setRegion(item.optString("region"));
                            mSearchDetailInfo.setBidding_id(item.optString("bidding_id"));
                            mSearchDetailInfo.setCompany(item.optString("company"));
                            mSearchDetailInfo.setId(item.optString("id"));
                            mSearchDetailInfo.setPrice(item.optString("price"));
                            mSearchDetailInfo.setTime(item.optString("time"));
                            mSearchDetailInfoList.add(mSearchDetailInfo);
                        }
                        adapter.setData(mSearchDetailInfoList);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                } else if (jo.optString("act").equals("carsearchselect")) {
                    // A non-empty "info" is shown as the message; otherwise "error" is shown. The
                    // screen finishes in both cases.
                    if (!StringUtils.isEmpty(jo.optString("info"))) {
                        Toast.makeText(context, jo.optString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }
                    context.finish();
                } else if (jo.optString("act").equals("mysearchstop")) {
                    if (!StringUtils.isEmpty(jo.optString("info"))) {
                        Toast.makeText(context, jo.optString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }
                    context.finish();
                }
            }
        }
    }
}
