/*
 * Lists MapSelectBean places by name, highlighting the current search key inside each name, and
 * shows an area line only when one exists.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.MapSelectBean;
import com.jaychang.st.SimpleText;
import com.jalrivia.car.R;

import java.util.List;

public class MapSelectAdapter extends BaseQuickAdapter<MapSelectBean, BaseViewHolder> {
    private String key;

    public MapSelectAdapter(int layoutResId, @Nullable List<MapSelectBean> data) {
        super(layoutResId, data);
    }

    public String getKey() {
        return key;
    }

    /**
     * This only stores the key, so rows reflect it once they are bound again. A caller has to
     * refresh the adapter after changing it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    protected void convert(BaseViewHolder helper, MapSelectBean item) {
        if (TextUtils.isEmpty(key)){
            helper.setText(R.id.tv_address, item.getName());
        }else {
            // all(key) marks each occurrence of key in the name and colours it with main_blue.
            SimpleText simpleText = SimpleText.from(item.getName())
                    .all(key)
                    .textColor(R.color.main_blue);
            helper.setText(R.id.tv_address, simpleText);
        }

        // Visibility is reset to visible first because a reused row may have hidden it. The text
        // is still set when the area is empty.
        helper.setVisible(R.id.tv_area, true);
        if (TextUtils.isEmpty(item.getArea())){
            helper.setVisible(R.id.tv_area, false);
        }
        helper.setText(R.id.tv_area, item.getArea());
    }


}
