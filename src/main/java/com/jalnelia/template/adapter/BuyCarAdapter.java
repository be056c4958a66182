/*
 * Shows each row as a two-column grid of recommended cars, where each data element is itself a
 * list. convert gives the row's RecyclerView a new GridLayoutManager and a new RecommendAdapter
 * over that inner list on every bind. A tap on a grid cell opens NewCarDetailsActivity with the
 * tapped car's id.
 */
package com.jalnelia.template.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.base.RecommendBean;
import com.jalrivia.car.R;

import java.util.List;

public class BuyCarAdapter extends BaseQuickAdapter<List<RecommendBean.Recommend>, BaseViewHolder> {


    public BuyCarAdapter(int layoutResId, @Nullable List<List<RecommendBean.Recommend>> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final List<RecommendBean.Recommend> item) {
        RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        RecommendAdapter recommendAdapter = new RecommendAdapter(R.layout.item_recommend_layout, item);
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, NewCarDetailsActivity.class);
                // position is an index into this row's inner list, so tapping the second cell of a
                // row gives item.get(1) and sends that car's id.
                intent.putExtra("id", item.get(position).getId());
                mContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(recommendAdapter);

    }

}
