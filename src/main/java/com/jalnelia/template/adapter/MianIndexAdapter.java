/*
 * Binds home feed rows with a time, a title and a three-column grid of the row's pictures. Each
 * picture id is prefixed with MyApplication.imagePah into a fresh list, which a new ImageAdapter
 * receives on every bind. Tapping any picture opens NewsDetailActivity for the whole row.
 */
package com.jalnelia.template.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.activity.NewsDetailActivity;
import com.jalnelia.template.base.HomeListBean;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class MianIndexAdapter extends BaseQuickAdapter<HomeListBean.InfoBean, BaseViewHolder> {
    public MianIndexAdapter(int layoutResId, @Nullable List<HomeListBean.InfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final HomeListBean.InfoBean item) {
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        helper.setText(R.id.tv_time, item.getTime());
        helper.setText(R.id.tv_title, item.getTitle());
        List<String> image = new ArrayList<>();
        // getPictures must return a non-null list, since the for-each dereferences it. An empty
        // list gives an empty grid.
        for (String s : item.getPictures()) {
            image.add(MyApplication.imagePah + s);
        }
        ImageAdapter imageAdapter = new ImageAdapter(R.layout.item_image, image);
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("action", "readingdetail");
                mContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(imageAdapter);
    }
}
