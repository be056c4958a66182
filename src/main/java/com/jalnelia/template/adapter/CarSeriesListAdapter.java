/*
 * Fills a car list row from a CarListBeanInfo.CarInfo with a Glide-loaded picture, text fields,
 * and one line built from the city and time.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.CarListBeanInfo;
import com.jalrivia.car.R;

import java.util.List;

public class CarSeriesListAdapter extends BaseQuickAdapter<CarListBeanInfo.CarInfo, BaseViewHolder> {

    public CarSeriesListAdapter(int layoutResId, @Nullable List<CarListBeanInfo.CarInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CarListBeanInfo.CarInfo item) {
        ImageView ivPhoto = (ImageView) helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(MyApplication.imagePah + item.getFid()).into(ivPhoto);
        helper.setText(R.id.tv_name, item.getName());
        // The price has spaces around the value, so "12" shows as "￥ 12 万".
        helper.setText(R.id.tv_price, "￥ " + item.getPrice() + " 万");
        helper.setText(R.id.tv_dealline, item.getDeadline());
        helper.setText(R.id.tv_type, item.getCarsource());
        // City and time are joined only when present. "A" and "B" give "A | B", a city alone gives
        // "A | " with the trailing separator, and neither gives an empty line.
        String carInfo = "";
        if (!TextUtils.isEmpty(item.getCity())) {
            carInfo = carInfo + item.getCity() + " | ";
        }
        if (!TextUtils.isEmpty(item.getTime())) {
            carInfo = carInfo + item.getTime();
        }
        helper.setText(R.id.tv_car_info, carInfo);
    }
}
