/*
 * Feeds a four-column grid of CarBean tiles, each a square image with a caption. setData copies
 * the given list into an owned ArrayList and notifies the grid. getView sizes each image from the
 * screen width, then fills it from the bean's image URL via Glide, or uses a fixed placeholder for
 * an entry whose model is "more".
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

public class IndexGrid1Adapter extends BaseAdapter {
    private List<CarBean> mList;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private int colnum;

    public IndexGrid1Adapter(Context mContext) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.colnum = 4;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.new_index_gridview_item_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.index_car_img);
            holder.name = (TextView) view.findViewById(R.id.index_car_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CarBean carBean = mList.get(i);
        // Takes the screen width, subtracts five pixels for each of the colnum + 1 gaps, and
        // splits the rest evenly. On a 1080-pixel screen with four columns that is (1080 - 25) / 4
        // = 263, because integer division drops the remainder.
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (colnum + 1) * 5) / colnum;
        int itemHeight = itemWidth;
        ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
        para.height = itemHeight;
        para.width = itemWidth;
        holder.imageView.setLayoutParams(para);
        holder.name.setText(carBean.getType());
        // An entry whose model equals "more" acts as a link tile: the caption set from the type
        // just above is overwritten, and no remote image is loaded. A bean with a null model would
        // throw here.
        if (carBean.getCarModel().equals("more")){
            holder.name.setText("更多");
            holder.imageView.setImageResource(R.mipmap.more);
        }else{
            Glide.with(context).load(carBean.getCarImg()).into(holder.imageView);
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView price;
    }
}
