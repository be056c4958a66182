/*
 * Shows Baidu map search suggestions as a keyword line and a location line.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrivia.car.R;

import java.util.List;

public class MapAddressAdapter extends BaseQuickAdapter<SuggestionResult.SuggestionInfo,BaseViewHolder> {

    public MapAddressAdapter(int layoutResId, @Nullable List<SuggestionResult.SuggestionInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SuggestionResult.SuggestionInfo item) {
        TextView tvKey = (TextView) helper.getView(R.id.tv_key);
        TextView tvAddress = (TextView) helper.getView(R.id.tv_address);
        tvKey.setText(item.getKey());
        // City and district are concatenated with no separator, so "A" and "B" show as "AB".
        tvAddress.setText(item.getCity()+item.getDistrict());
    }
}
