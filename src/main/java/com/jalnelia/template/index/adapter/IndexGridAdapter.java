/*
 * Feeds a three-column grid of CarBean cards showing a square image, model name, procedure text,
 * deadline and price. setData copies the list into an owned ArrayList and notifies the grid.
 * getView reuses cells through a ViewHolder stored in the view tag, resizes the image on every
 * bind, and loads it with Glide from the bean's image URL.
 */
package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelia.template.index.bean.CarBean;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class IndexGridAdapter extends BaseAdapter {
    private List<CarBean> mList;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private int colnum;

    public IndexGridAdapter(Context mContext) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        // Three columns; this value is used only to size the square images in getView.
        this.colnum = 3;
    }

    public void setData(List<CarBean> list) {
        if (mList == null)
            mList = new ArrayList<CarBean>();
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return mList == null ? 0 : i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.new_index_gridview1_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.car_image);
            holder.name = (TextView) view.findViewById(R.id.car_name);
            holder.price = (TextView) view.findViewById(R.id.car_price);
            holder.deadline = (TextView) view.findViewById(R.id.car_deadline);
            holder.source = (TextView) view.findViewById(R.id.car_source);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CarBean carBean = mList.get(i);
        // Column width is the screen width minus five-pixel gaps on all colnum + 1 sides, divided
        // by colnum; a 1080-pixel screen gives (1080 - 20) / 3 = 353. The height copies the width
        // so the image stays square.
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (colnum + 1) * 5) / colnum;
        int itemHeight = itemWidth;
        ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
        para.height = itemHeight;
        para.width = itemWidth;
        holder.imageView.setLayoutParams(para);
        Glide.with(context).load(carBean.getCarImg()).into(holder.imageView);
        holder.name.setText(carBean.getCarModel());
        holder.source.setText(carBean.getProcedure());
        holder.deadline.setText(carBean.getDeadline());
        // The price value is printed as is between a yuan sign prefix and a 万 suffix, with no
        // number formatting or rounding.
        holder.price.setText("￥" + carBean.getPrice() + "万");
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView price;
        TextView deadline;
        TextView source;
    }
}
