/*
 * Shows one car per grid cell: an image sized to a third of the usable screen width, plus the
 * car's model, price, procedure and deadline.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.Util;
import com.jalnelia.template.index.bean.CarBean;
import com.jalrivia.car.R;

import java.util.List;

public class SkillGridAdapter extends BaseQuickAdapter<CarBean, BaseViewHolder> {
    public SkillGridAdapter(int layoutResId, @Nullable List<CarBean> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, CarBean item) {
        ImageView car_image = helper.getView(R.id.car_image);
        // The cell width is the screen width minus 56dp, divided by 3. For example, on a 1080px
        // screen where dp2px(56) returns 168, the width is (1080 - 168) / 3 = 304px.
        final int width = (mContext.getResources().getDisplayMetrics().widthPixels - Util.dp2px(56, mContext)) / 3;
        // The height keeps a 109:93 width-to-height ratio using integer division: 304 * 93 / 109 =
        // 28272 / 109 = 259px.
        int height = width * 93 / 109;
        ViewGroup.LayoutParams layoutParams = car_image.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        car_image.setLayoutParams(layoutParams);
        // The image address is loaded exactly as getCarImg returns it, with no shared prefix
        // added.
        Glide.with(mContext)
                .load(item.getCarImg())
                .into(car_image);
        helper.setText(R.id.car_name, item.getCarModel());
        helper.setText(R.id.car_price, "￥" + item.getPrice() + "万");
        helper.setText(R.id.car_source, item.getProcedure());
        helper.setText(R.id.car_deadline, item.getDeadline());
    }
}
