/*
 * Binds collected-car entries into rows. Each row gets a picture from the shared image prefix, a
 * name joined from brand, type and configuration, a price in "￥x万" form, and a line built from the
 * city and a formatted time.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.CollectBean;
import com.jalrivia.car.R;

import java.util.List;

public class i149ListAdapter extends BaseQuickAdapter<CollectBean.CollectInfo, BaseViewHolder> {
    public i149ListAdapter(int layoutResId, @Nullable List<CollectBean.CollectInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CollectBean.CollectInfo item) {
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext)
                .load(MyApplication.imagePah + item.getPicture())
                .into(ivPhoto);

        // The three parts are joined with single spaces, and a null part appears as the text
        // "null".
        helper.setText(R.id.tv_name, item.getCarbrand() + " " + item.getCartype() + " " + item.getCarconfig());
        helper.setText(R.id.tv_price, "￥" + item.getPrice() + "万");
        // Built like a "city | time" line. With only a city, the separator is left at the end;
        // with neither part, the text is empty, which clears a recycled row.
        String info = "";
        if (!TextUtils.isEmpty(item.getCity())) {
            info = info + item.getCity() + " | ";
        }
        if (!TextUtils.isEmpty(item.getUt())) {
            // ut is parsed as a long and multiplied by 1000 before Util.formatTime, so "1700"
            // becomes 1700000. A non-numeric ut throws NumberFormatException.
            info = info + Util.formatTime(Long.parseLong(item.getUt()) * 1000);
        }
        helper.setText(R.id.tv_car_info, info);
    }
}
