/*
 * Feeds the nested car grid inside each shop row with CarBean tiles that hold a square image, a
 * model name and a price. setData copies the list into an owned ArrayList and notifies the grid.
 * getView reuses cells through a ViewHolder in the view tag, sizes the image for four columns, and
 * loads it through the application's shared image loader.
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

import com.jalnelia.template.MyApplication;
import com.jalnelia.template.index.bean.CarBean;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class ShopCarAdapter extends BaseAdapter {
    private List<CarBean> mList;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private int colnum;

    public ShopCarAdapter(Context mContext) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        // Column count used only to size images; it is fixed at four for every instance.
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.shop_list_item_gridview_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.index_car_img);
            holder.name = (TextView) view.findViewById(R.id.index_car_name);
            holder.price = (TextView) view.findViewById(R.id.index_car_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final CarBean carBean = mList.get(i);
        // Ten-pixel gaps on each of the colnum + 1 sides come off the screen width before the
        // split. A 1080-pixel screen gives (1080 - 50) / 4 = 257, and the same value is used as
        // the height so the image is square.
        int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (colnum + 1) * 10) / colnum;
        int itemHeight = itemWidth;
        ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
        para.height = itemHeight;
        para.width = itemWidth;
        holder.imageView.setLayoutParams(para);
        MyApplication.getInstance().getImageLoader().displayImage(carBean.getCarImg(), holder.imageView);
        holder.name.setText(carBean.getCarModel());
        // The price is joined to a 万 suffix with no formatting, so it prints exactly as the bean's
        // value converts to text.
        holder.price.setText(carBean.getPrice() + "万");
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView price;
    }
}
