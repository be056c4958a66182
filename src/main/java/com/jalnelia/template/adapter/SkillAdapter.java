/*
 * Renders an outer list in which each row holds a nested three-column grid of cars. Tapping a car
 * opens NewCarDetailsActivity with that car's id under the key "id".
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
import com.jalnelia.template.index.bean.CarBean;
import com.jalrivia.car.R;

import java.util.List;

public class SkillAdapter extends BaseQuickAdapter<List<CarBean>, BaseViewHolder> {
    public SkillAdapter(int layoutResId, @Nullable List<List<CarBean>> data) {
        super(layoutResId, data);
    }

    /**
     * Each bind builds a fresh GridLayoutManager and SkillGridAdapter for the row's nested
     * RecyclerView. A recycled row therefore shows the new car list, and its click listener
     * captures this row's list.
     */
    @Override
    protected void convert(BaseViewHolder helper, final List<CarBean> item) {
        RecyclerView recyclerView = helper.getView(R.id.recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        SkillGridAdapter skillGridAdapter = new SkillGridAdapter(R.layout.new_index_gridview1_layout, item);
        skillGridAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, NewCarDetailsActivity.class);
                // position counts within the nested grid, so it indexes item, the same list the
                // grid adapter was built from.
                intent.putExtra("id", item.get(position).getCarId());
                mContext.startActivity(intent);
            }
        });
        recyclerView.setAdapter(skillGridAdapter);
    }
}
