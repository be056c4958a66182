/*
 * Search entry screen that keeps past search terms in the LitePal SearchLitepal table and shows
 * them as a history list. A tap on a history row, the search icon or the keyboard's search key
 * opens MianSearchActivity with the term. Typed terms are saved first unless the shown list
 * already holds them. The activity stays registered on the default EventBus from onCreate to
 * onDestroy and finishes when a SearchBackEvent is posted.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.jalnelia.template.adapter.SerachHistoryAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.SearchBackEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.litepal.SearchLitepal;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

/**
 * 搜索页
 *
 */

public class HistroySearchActivity extends BaseActivity {
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.et_inpet)
    EditText etInpet;
    @BindView(R.id.iv_serach)
    ImageView ivSerach;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private SerachHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search);
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without it the bus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().register(this);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The stored rows are shown reversed from the order findAll returns them, which puts the
        // last saved term at the top when rows come back in insertion order.
        List<SearchLitepal> searchLitepalList = DataSupport.findAll(SearchLitepal.class);
        if (searchLitepalList.size() != 0) {
            Collections.reverse(searchLitepalList);
        }

        adapter = new SerachHistoryAdapter(R.layout.item_histroy_search, searchLitepalList);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(this)
                .colorResId(R.color.color_search_histroy)
                .sizeResId(R.dimen.divider_line_05)
                .marginResId(R.dimen.dp_5, R.dimen.dp_5)
                .build());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A history row reopens the search with its saved name and saves nothing.
                SearchLitepal bean = (SearchLitepal) adapter.getData().get(position);
                String content = bean.getName();
                Intent intent = new Intent(getApplicationContext(), MianSearchActivity.class);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });
        //软件盘的回车键点击事件
        etInpet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed; other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @OnClick({R.id.tv_cancel, R.id.iv_serach})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_serach://搜索
                search();
                break;
        }
    }

    /**
     * 搜索
     */
    private void search() {
        String content = etInpet.getText().toString();
        // Blank or whitespace-only input is refused with a toast, and nothing is saved or opened.
        if (!TextUtils.isEmpty(content.trim())) {
            boolean isExist = false;
            //检查搜索历史里是否已存在相同的内容
            for (SearchLitepal searchLitepal : adapter.getData()) {
                if (content.trim().equals(searchLitepal.getName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                //保存搜索内容
                SearchLitepal searchLitepal = new SearchLitepal();
                searchLitepal.setName(content.trim());
                searchLitepal.save();
                //更新搜索历史
                List<SearchLitepal> searchLitepalList = DataSupport.findAll(SearchLitepal.class);
                Collections.reverse(searchLitepalList);
                adapter.setNewData(searchLitepalList);
            }
            Intent intent = new Intent(getApplicationContext(), MianSearchActivity.class);
            // The intent carries the text as typed, so " abc " is stored as "abc" but sent with
            // its spaces.
            intent.putExtra("content", content);
            startActivity(intent);
            hideInput(getApplicationContext(), etInpet); //隐藏键盘
        } else {
            ToastUtil.showShortToast(getApplicationContext(), "搜索关键字不能为空");
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideInput(Context context, View mSearchEt) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The edit field's window token tells the input method which window's keyboard to hide.
        imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void searchBackEvent(SearchBackEvent event) {
        finish();
    }
}
