/*
 * Lists stored search-history entries by name, each with a delete icon. Tapping the icon removes
 * the entry both from the LitePal store and from this list.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.litepal.SearchLitepal;
import com.jalrivia.car.R;

import java.util.List;

public class SerachHistoryAdapter extends BaseQuickAdapter<SearchLitepal, BaseViewHolder> {
    public SerachHistoryAdapter(int layoutResId, @Nullable List<SearchLitepal> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final SearchLitepal item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setOnClickListener(R.id.iv_del, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not bind time, because earlier removals
                // shift the rows. NO_POSITION means the holder is no longer bound to a row, so the
                // click is ignored.
                int position = helper.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The stored record is deleted before the row is removed, so the entry does not
                // come back when the history is read from storage again.
                item.delete();
                remove(position);
            }
        });

    }
}
