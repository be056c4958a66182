/*
 * Supplies the labels of a filter list and highlights one selected row. The constructor's flag
 * picks one of three fixed label sets. Each set starts with the same two labels. getView fills a
 * recycled single-text row. changeSelected moves the highlight and asks the list to redraw.
 */
package com.jalnelia.template.car.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {

    /**
     * Filled only in the constructor. A flag other than 0, 1 or 2 leaves it empty, so getCount is
     * 0.
     */
    List<String> filters = new ArrayList<>();
    private LayoutInflater inflate;
    /**
     * The position drawn with the highlight colour. It starts at the first label.
     */
    int mSelect = 0;

    public FilterAdapter(Context context, int flag) {
        inflate = LayoutInflater.from(context);
        switch (flag) {
            case 0:
                filters.add("全部");
                filters.add("待付款");
                filters.add("待发货");
                filters.add("已发货");
                filters.add("已完成");
                filters.add("退款订单");
                filters.add("失效");
                break;
            case 1:
                filters.add("全部");
                filters.add("待付款");
                filters.add("竞价中");
                filters.add("竞价成功");
                filters.add("失效");
                break;
            case 2:
                filters.add("全部");
                filters.add("待付款");
                filters.add("已付款");
                filters.add("已发货");
                filters.add("已完成");
                filters.add("失效");
                filters.add("退款订单");
                break;
        }
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int i) {
        return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * setBackground exists only from API 16, which the annotation records.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = inflate.inflate(R.layout.filter_list_item_layout, null);
            mViewHolder.textView = (TextView) view.findViewById(R.id.textView);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        mViewHolder.textView.setText(filters.get(i));
        // The non-selected branch must clear the background, or a recycled view would keep the
        // highlight of the row it showed before.
        if (mSelect == i) {
            view.setBackgroundResource(R.color.i102_tab6_color);
        } else {
            view.setBackground(null);
        }
        return view;
    }

    /**
     * The position is not checked against the label count. A value outside it simply leaves no row
     * highlighted.
     */
    public void changeSelected(int positon) {
        if (positon != mSelect) { // Don't recompute if same item
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        TextView textView;
    }
}
