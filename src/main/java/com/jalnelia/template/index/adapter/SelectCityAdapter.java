package com.jalnelia.template.index.adapter;

import android.content.Context;

import com.jalnelia.template.index.bean.CityBean;
import com.jalnelia.template.index.view.ViewHolder;
import com.jalrivia.car.R;

import java.util.List;

/**
 * Body rows of the city picker: one city name per row (R.id.tvCity of the row layout).
 */
public class SelectCityAdapter extends CommonAdapter<CityBean> {

    public SelectCityAdapter(Context context, int layoutId, List<CityBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CityBean cityBean) {
        holder.setText(R.id.tvCity, cityBean.getCity());
    }
}
