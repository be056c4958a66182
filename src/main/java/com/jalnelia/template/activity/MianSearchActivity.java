/*
 * Shows paged search results fetched from the server through APIConnection, and opens a result's
 * detail screen on tap. The term arrives in the intent and is loaded at once. New terms typed in
 * the box are saved to a LitePal history table unless already present, then loaded from page 0.
 * getDatas sends each request, mHandler receives the reply, and setData either replaces or extends
 * the list, with the shared isRefresh flag deciding which. The back icon and the back key also
 * post a SearchBackEvent.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.MianSerachAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.SearchBean;
import com.jalnelia.template.event.SearchBackEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.litepal.SearchLitepal;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class MianSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_inpet)
    EditText etInpet;
    @BindView(R.id.iv_serach)
    ImageView ivSerach;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * The page the next request asks for: 0 for a refresh, then advanced by setData after each
     * reply.
     */
    private int page_num = 0;
    private MianSerachAdapter adapter;
    private String content;
    private View emptyView;
    /**
     * Set by onRefresh and onLoadMoreRequested before sending and read when a reply arrives, so a
     * reply is handled as whichever kind of request was made last.
     */
    protected boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian_search);
        ButterKnife.bind(this);
        // The handler is registered before initDatas sends the first request, so that reply is not
        // missed; onDestroy removes it again.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();

    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an object are ignored. Only replies passing the "obj"/"user" and
            // "act"/"searchlist" checks are parsed, the same pair getDatas sends.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (!jo.s("obj").equals("user")) {
                    return;
                }
                if (jo.s("act").equals("searchlist")) {
                    SearchBean searchBeans = baseGson.fromJson(json, SearchBean.class);
                    setData(isRefresh, searchBeans.getInfo());
                }
            }
        }
    };

    @Override
    protected void initDatas() {
        super.initDatas();
        // The term passed in is shown in the search box and loaded straight away by onRefresh
        // below.
        content = getIntent().getStringExtra("content");
        adapter = new MianSerachAdapter(R.layout.item_search_content, new ArrayList<SearchBean.InfoBean>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_10)
                .build());
        // The first load runs before the refresh and load-more listeners are attached; it does not
        // depend on them.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        etInpet.setText(content);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SearchBean.InfoBean infoBean = (SearchBean.InfoBean) adapter.getItem(position);
                Intent intent = new Intent(context, NewCarDetailsActivity.class);
                intent.putExtra("id", infoBean.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Inflated here, before initDatas triggers the first load, so setData has an empty view to
        // attach to a refreshed list.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        etInpet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else
                    return false;

            }
        });

    }

    @OnClick({R.id.iv_back, R.id.iv_serach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // The event is posted after finish(), which closes the screen later, so the post
                // still runs.
                finish();
                EventBus.getDefault().post(new SearchBackEvent());
                break;
            case R.id.iv_serach:
                search();
                break;
        }
    }

    private void search() {
        // Empty input only shows a toast and sends nothing. The history check reads every saved
        // row and compares the trimmed text with each name, saving it trimmed when new. For
        // example, " car " matches a saved "car" and adds nothing. The request itself still sends
        // the untrimmed text.
        if (!TextUtils.isEmpty(etInpet.getText().toString())) {
            content = etInpet.getText().toString();
            boolean isExist = false;
            List<SearchLitepal> searchLitepalList = DataSupport.findAll(SearchLitepal.class);
            for (SearchLitepal searchLitepal : searchLitepalList) {
                if (content.trim().equals(searchLitepal.getName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                SearchLitepal searchLitepal = new SearchLitepal();
                searchLitepal.setName(content.trim());
                searchLitepal.save();
            }

            hideInput(getApplicationContext(), etInpet);
            onRefresh();
        } else {
            ToastUtil.showShortToast(getApplicationContext(), "搜索条件不能为空");
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while the first page reloads, so a scroll cannot ask for a
        // later page of the old list.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    private void setData(boolean isRefresh, List<SearchBean.InfoBean> data) {
        // Every load-more reply advances the page, even an empty one. A refresh sends page_num 0
        // and its reply sets it to 1, so the next load-more asks for page 1.
        page_num = isRefresh ? 1 : page_num + 1;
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
        // A page shorter than the page size of 10 ends paging. With 7 rows loadMoreEnd is called;
        // with exactly 10 load-more stays open, and the next request may return an empty page that
        // then ends it.
        if (size < 10) {
            adapter.loadMoreEnd();//数据加载完毕
        } else
            adapter.loadMoreComplete();
    }

    private void getDatas() {
        HashMap<String, Object> params = new HashMap<>();//创建参数对象
        params.put("obj", "user");
        params.put("act", "searchlist");
        params.put("content", content);
        // Both paging values go out as strings; page_size must match the threshold of 10 used in
        // setData.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    @Override
    public void onLoadMoreRequested() {
        // Marks the coming reply as an append; page_num is advanced only when that reply is
        // handled.
        isRefresh = false;
        getDatas();
    }

    private void hideInput(Context context, View v) {
        // Hides the keyboard using the window token of the given view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling, which finishes this screen.
        EventBus.getDefault().post(new SearchBackEvent());
    }
}
