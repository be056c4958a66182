/*
 * Lists bank choices by name, with a selected or unselected marker chosen by each BankBean's
 * isSelect flag.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.bean.BuyWayBean;
import com.jalrivia.car.R;

import java.util.List;

public class BuyModeAdapter extends BaseQuickAdapter<BuyWayBean.InfoBean.BankBean, BaseViewHolder> {

    public BuyModeAdapter(int layoutResId, @Nullable List<BuyWayBean.InfoBean.BankBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyWayBean.InfoBean.BankBean item) {
        helper.setText(R.id.tv_name, item.getName());
        ImageView ivSelect = (ImageView) helper.getView(R.id.iv_select);
        // Both branches set the image so a reused row never keeps the previous item's marker. A
        // changed flag shows only after the row is bound again.
        if (item.isSelect()){
            ivSelect.setImageResource(R.mipmap.select_source);
        }else {
            ivSelect.setImageResource(R.mipmap.un_select_source);
        }

    }
}
