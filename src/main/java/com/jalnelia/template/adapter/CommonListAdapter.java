/*
 * Shows each CommonBean.InfoBean as three text lines (province, city and address), with no click
 * handling of its own.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.CommonBean;
import com.jalrivia.car.R;

import java.util.List;

public class CommonListAdapter extends BaseQuickAdapter<CommonBean.InfoBean, BaseViewHolder> {

    public CommonListAdapter(int layoutResId, @Nullable List<CommonBean.InfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommonBean.InfoBean item) {
        helper.setText(R.id.text1,item.getProvince());
        helper.setText(R.id.text2,item.getCity());
        helper.setText(R.id.text3,item.getAddress());

    }

}
