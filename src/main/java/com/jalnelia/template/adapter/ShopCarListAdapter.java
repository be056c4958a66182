/*
 * Fills a car listing row with its picture, name, deadline and source. The price is shown in the
 * "￥ x 万" form, and city and date are combined into one info line.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.ShopCarBean;
import com.jalrivia.car.R;

import java.util.List;

public class ShopCarListAdapter extends BaseQuickAdapter<ShopCarBean.CarInfo, BaseViewHolder> {
    public ShopCarListAdapter(int layoutResId, @Nullable List<ShopCarBean.CarInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShopCarBean.CarInfo item) {
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext)
                .load(MyApplication.imagePah + item.getFid())
                .into(ivPhoto);
        helper.setText(R.id.tv_name, item.getName());
        // The price text is inserted exactly as received; a price of 12.8 shows as "￥ 12.8 万".
        helper.setText(R.id.tv_price, "￥ " + item.getPrice() + " 万");
        helper.setText(R.id.tv_dealline, item.getDeadline());
        helper.setText(R.id.tv_type, item.getCarsource());
        // The info line is built from whichever parts are non-empty. City A with date D gives "A |
        // D", city only gives "A | " with the separator left at the end, and date only gives "D".
        // With neither, the text is empty, which also clears a recycled row.
        String info = "";
        if (!TextUtils.isEmpty(item.getCity()) ) {
            info = info + item.getCity() + " | ";
        }
        if (!TextUtils.isEmpty(item.getDate())) {
            info = info + item.getDate();
        }
        helper.setText(R.id.tv_car_info, info);


    }
}
