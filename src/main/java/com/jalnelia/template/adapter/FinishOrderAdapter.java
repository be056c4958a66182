/*
 * Shows finished orders as four text fields taken directly from FinishOrderInfo.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.bean.FinishOrderInfo;
import com.jalrivia.car.R;

import java.util.List;

public class FinishOrderAdapter extends BaseQuickAdapter<FinishOrderInfo, BaseViewHolder> {


    public FinishOrderAdapter(int layoutResId, @Nullable List<FinishOrderInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FinishOrderInfo item) {
        helper.setText(R.id.orderNo, item.getId());
        helper.setText(R.id.time, item.getTime());
        helper.setText(R.id.name, item.getCarbrand());
        // The status view is filled from getCorname.
        helper.setText(R.id.status, item.getCorname());
    }
}
