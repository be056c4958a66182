/*
 * Lists express companies by province, name and address, and opens NaviActivity when a row's
 * image1 is tapped.
 */
package com.jalnelia.template.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.activity.NaviActivity;
import com.jalnelia.template.bean.ExpressBean;
import com.jalrivia.car.R;

import java.util.List;

public class ExpressAdapter extends BaseQuickAdapter<ExpressBean.InfoBean, BaseViewHolder> {

    public ExpressAdapter(int layoutResId, @Nullable List<ExpressBean.InfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ExpressBean.InfoBean item) {
        helper.setText(R.id.text1, item.getProvince());
        helper.setText(R.id.text2, item.getCompanyname());
        helper.setText(R.id.text3, item.getCompanyadd());
        helper.getView(R.id.image1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NaviActivity.class);
                intent.putExtra("address", item.getCompanyadd());
                intent.putExtra("shopName", item.getCompanyname());
                // Latitude and longitude strings are parsed only at tap time, in that order, into
                // a LatLng. A non-numeric value therefore throws NumberFormatException on the
                // click, not while binding.
                intent.putExtra("endLocation", new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())));
                mContext.startActivity(intent);
            }
        });

    }
}
