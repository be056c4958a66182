/*
 * Renders entries that are either a section heading or a selectable option, decided by each item's
 * select flag, and keeps one option highlighted. Tapping an option clears the blue-icon flag on
 * every item and sets it on the tapped one. It then posts a CarConfigEevent carrying the option's
 * name on the default EventBus and redraws all rows.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.bean.SelectListBean;
import com.jalnelia.template.event.CarConfigEevent;
import com.jalrivia.car.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectListAndHeadAdapter extends BaseQuickAdapter<SelectListBean, BaseViewHolder> {
    public SelectListAndHeadAdapter(int layoutResId, @Nullable List<SelectListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SelectListBean item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        final View layout_content = helper.getView(R.id.layout_content);
        // Both views are first made visible and then exactly one is hidden, so a recycled row
        // never shows both parts or neither.
        tvTitle.setVisibility(View.VISIBLE);
        layout_content.setVisibility(View.VISIBLE);
        if (item.isSelect()) {
            helper.setText(R.id.car_config, item.getName());
            tvTitle.setVisibility(View.GONE);
        } else {
            helper.setText(R.id.tv_title, item.getName());
            layout_content.setVisibility(View.GONE);

        }
        // The checkbox follows the blue-icon flag rather than the select flag. That keeps the
        // highlight separate from the heading/option choice.
        if (item.isBlueIcon()) {
            helper.setChecked(R.id.checkbox, true);
        } else {
            helper.setChecked(R.id.checkbox, false);

        }
        // The listener sits on layout_content, which headings hide, so only option rows can be
        // tapped.
        layout_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing every flag first keeps at most one item marked. The full
                // notifyDataSetChanged then rebinds all rows, so the previously checked row shows
                // unchecked.
                for (SelectListBean selectListBean : getData()) {
                    selectListBean.setBlueIcon(false);
                }
                item.setBlueIcon(true);
                CarConfigEevent eevent = new CarConfigEevent();
                eevent.setMsg(item.getName());
                EventBus.getDefault().post(eevent);
                notifyDataSetChanged();
            }
        });
    }
}
