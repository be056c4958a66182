/*
 * Shows each shop with its picture, name, number of models on sale and address. It also shows the
 * distance from the user's current location when both that location and the shop's coordinates are
 * known. The location is supplied through setCurLocation and read on every bind.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.ShowInfoBean;
import com.jalrivia.car.R;

import java.util.List;

public class ShowListAdapter extends BaseQuickAdapter<ShowInfoBean.ShowInfo, BaseViewHolder> {
    /**
     * This is null until set, and while it is null every row shows an empty distance. Setting it
     * does not redraw rows already on screen, so the caller has to refresh the list to show
     * distances.
     */
    private LatLng curLocation;

    public ShowListAdapter(int layoutResId, @Nullable List<ShowInfoBean.ShowInfo> data) {
        super(layoutResId, data);
    }


    public void setCurLocation(LatLng curLocation) {
        this.curLocation = curLocation;
    }

    @Override
    protected void convert(BaseViewHolder helper, ShowInfoBean.ShowInfo item) {
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext)
                .load(MyApplication.imagePah + item.getShoppic())
                .into(ivPhoto);
        helper.setText(R.id.tv_name, item.getShopname());
        // The count is inserted into a fixed label, so a count of 5 reads "在售车型：5款".
        helper.setText(R.id.sale_num, "在售车型：" + item.getCount() + "款");
        // If either coordinate is empty or the location is unknown, the distance view is
        // cleared. Non-numeric coordinates make Double.valueOf throw.
        if (!Util.isEmpty(item.getLatitude()) && !Util.isEmpty(item.getLongitude()) && curLocation != null) {

            // The latitude and longitude strings are parsed into a LatLng and passed, together
            // with the current location, to Util.getDistance. The text it returns goes straight
            // into the distance view.
            helper.setText(R.id.distance, Util.getDistance(curLocation, new LatLng(Double.valueOf(item.getLatitude()), Double.valueOf(item.getLongitude()))));
        } else {
            helper.setText(R.id.distance, "");
        }
        helper.setText(R.id.address, item.getShopaddress());
    }
}
