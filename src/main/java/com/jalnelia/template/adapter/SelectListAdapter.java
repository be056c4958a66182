/*
 * Lists plain strings, each with a checkbox, and checks only the rows whose text equals the chosen
 * value.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrivia.car.R;

import java.util.List;

public class SelectListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * This is null until set, and while it is null no row is checked. setSelectItem does not
     * redraw rows, so the caller must notify the adapter afterwards.
     */
    private String selectItem;

    public void setSelectItem(String selectItem) {
        this.selectItem = selectItem;
    }

    public SelectListAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.car_config, item);
        // equals is called on the row's item, so a null selectItem just compares false.
        if (item.equals(selectItem)) {
            helper.setChecked(R.id.checkbox, true);
        } else {
            helper.setChecked(R.id.checkbox, false);

        }
    }
}
