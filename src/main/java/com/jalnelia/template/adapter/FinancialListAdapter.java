/*
 * Binds each FinancialBean.FinancialInfo row to a single image, which Glide loads from
 * MyApplication.imagePah followed by the item's picture id.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.FinancialBean;
import com.jalrivia.car.R;

import java.util.List;

public class FinancialListAdapter extends BaseQuickAdapter<FinancialBean.FinancialInfo, BaseViewHolder> {

    public FinancialListAdapter(int layoutResId, @Nullable List<FinancialBean.FinancialInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FinancialBean.FinancialInfo item) {
        ImageView ivPhoto = (ImageView) helper.getView(R.id.iv_photo);
        // No separator is added between imagePah and the picture id, and no text view is set for
        // this row.
        Glide.with(mContext).load(MyApplication.imagePah+item.getPicture()).into(ivPhoto);
    }
}
