/*
 * Shows a text option with a selected or unselected marker driven by the item's select flag.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.bean.StockStatusBean;
import com.jalrivia.car.R;

import java.util.List;

public class StockStateAdapter extends BaseQuickAdapter<StockStatusBean, BaseViewHolder> {
    public StockStateAdapter(int layoutResId, @Nullable List<StockStatusBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StockStatusBean item) {
        helper.setText(R.id.tv_text, item.getText());
        // Both branches set an image, so a recycled row never keeps the marker from the item it
        // showed before.
        if (item.isSelect()) {
            helper.setImageResource(R.id.iv_select, R.mipmap.select_source);
        } else {
            helper.setImageResource(R.id.iv_select, R.mipmap.un_select_source);
        }
    }
}
