/*
 * Lists trades with their amount, trade type and time, colouring the amount by its sign.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.TradeBean;
import com.jalrivia.car.R;

import java.util.List;

public class TradelistAdapter extends BaseQuickAdapter<TradeBean.TradeIngo, BaseViewHolder> {
    public TradelistAdapter(int layoutResId, @Nullable List<TradeBean.TradeIngo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TradeBean.TradeIngo item) {
        // The value string is parsed as a double. A positive amount gets colour status3, and zero
        // or negative gets status2; for example "12.5" picks status3 and "-5" picks status2. A
        // non-numeric value throws here, before any text is set.
        if (Double.parseDouble(item.getValue()) > 0) {
            helper.setTextColor(R.id.money, mContext.getResources().getColor(R.color.status3));

        } else {
            helper.setTextColor(R.id.money, mContext.getResources().getColor(R.color.status2));
        }
        helper.setText(R.id.money, item.getValue());
        helper.setText(R.id.operate, item.getTrade_type());
        helper.setText(R.id.time, item.getTime());

    }
}
