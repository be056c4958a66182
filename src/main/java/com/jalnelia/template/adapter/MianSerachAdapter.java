/*
 * Fills search result rows from SearchBean.InfoBean with a Glide-loaded picture, text fields, and
 * one line built from the source place and date.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.SearchBean;
import com.jalrivia.car.R;

import java.util.List;

public class MianSerachAdapter extends BaseQuickAdapter<SearchBean.InfoBean, BaseViewHolder> {


    public MianSerachAdapter(int layoutResId, @Nullable List<SearchBean.InfoBean> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, SearchBean.InfoBean item) {
        ImageView ivPhoto = (ImageView) helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(MyApplication.imagePah + item.getFid()).into(ivPhoto);
        helper.setText(R.id.tv_name, item.getName());
        // The price gets only the 万 suffix, so "12" shows as "12万", unlike the ￥ form used in the
        // car series list.
        helper.setText(R.id.tv_price, item.getPrice() + "万");
        helper.setText(R.id.tv_dealline, item.getDeadline());
        helper.setText(R.id.tv_type, item.getCarsource());
        // Place and date are joined by "|" with no spaces. "A" and "B" give "A|B", a place alone
        // gives "A|", and neither gives an empty line.
        String carInfo = "";
        if (!TextUtils.isEmpty(item.getSourceplace())) {
            carInfo = carInfo + item.getSourceplace() + "|";
        }
        if (!TextUtils.isEmpty(item.getDate())) {
            carInfo = carInfo + item.getDate();
        }
        helper.setText(R.id.tv_car_info, carInfo);
    }
}
