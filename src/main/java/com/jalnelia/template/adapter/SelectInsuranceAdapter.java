/*
 * Shows each insurance option as a row with its name, a picture and a selected or unselected
 * marker. The picture is loaded from the shared image prefix joined with the item's file id, and
 * the marker comes from the item's select flag. The adapter only reads that flag, so whoever owns
 * the data must toggle it and refresh the list.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.bean.InsuranceListBean;
import com.jalrivia.car.R;

import java.util.List;

public class SelectInsuranceAdapter extends BaseQuickAdapter<InsuranceListBean.InfoBean, BaseViewHolder> {
    public SelectInsuranceAdapter(int layoutResId, @Nullable List<InsuranceListBean.InfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InsuranceListBean.InfoBean item) {
        helper.setText(R.id.tv_name, item.getName());
        ImageView imageView = helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(MyApplication.imagePah + item.getFid()).into(imageView);

        ImageView ivSelect = helper.getView(R.id.iv_select);
        // Both branches set an image, so a recycled row never keeps the marker from the item it
        // showed before.
        if (item.isSelect()) {
            ivSelect.setImageResource(R.mipmap.select_source);
        } else {
            ivSelect.setImageResource(R.mipmap.un_select_source);
        }
    }
}
