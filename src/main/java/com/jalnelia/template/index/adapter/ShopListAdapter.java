/*
 * Backs a list of shops, where each row shows the shop image and a nested grid of its cars fed by
 * ShopCarAdapter. setData appends to the list instead of replacing it, so clear followed by
 * setData replaces the rows, while setData alone adds more rows. Taps are passed out through
 * OnHandleItemClick: a car cell reports that car's id, and the shop image reports the shop id.
 */
package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnelia.template.MyApplication;
import com.jalnelia.template.index.bean.CarBean;
import com.jalnelia.template.index.bean.ShopInfo;
import com.jalnelia.template.view.MyGridView;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    List<ShopInfo> shopInfoList;

    Context mContext;
    LayoutInflater inflater;

    OnHandleItemClick mOnHandleItemClick;

    public ShopListAdapter(Context context, OnHandleItemClick onHandleItemClick) {
        this.mContext = context;

        this.inflater = LayoutInflater.from(mContext);
        this.mOnHandleItemClick = onHandleItemClick;
    }

    /**
     * Empties the list in place without notifying, so the view changes only when setData or
     * another notify call follows.
     */
    public void clear() {
        if (shopInfoList != null)
            shopInfoList.clear();
    }

    /**
     * Appends instead of replacing, so calling it twice with the same list shows every shop twice.
     * A null list makes addAll throw.
     */
    public void setData(List<ShopInfo> list) {
        if (shopInfoList == null)
            shopInfoList = new ArrayList<ShopInfo>();
        shopInfoList.addAll(list);
        notifyDataSetChanged();
        Log.d("sdk-main", "setData:" + shopInfoList.size());
    }

    @Override
    public int getCount() {
        return shopInfoList == null ? 0 : shopInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopInfoList == null ? null : shopInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return shopInfoList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ListViewHolder();
            convertView = inflater.inflate(R.layout.shop_list_item_layout, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.shop_image);
            viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.shop_gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        final ShopInfo shopInfo = shopInfoList.get(position);
        MyApplication.getInstance().getImageLoader().displayImage(shopInfo.getShopImage(), viewHolder.imageView);
        // A fresh grid adapter per bind stops a recycled row from showing the previous shop's
        // cars.
        ShopCarAdapter carAdapter = new ShopCarAdapter(mContext);
        if (shopInfo.getCars() != null && shopInfo.getCars().size() > 0) {
            carAdapter.setData(shopInfo.getCars());
            viewHolder.gridView.setAdapter(carAdapter);
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnHandleItemClick != null)
                        mOnHandleItemClick.onCarClick(shopInfo.getCars().get(position).getCarId());
                }
            });
        } else {
            // When the shop has no cars, the recycled row's old adapter and click listener are
            // detached, so the row shows no stale cars and ignores taps.
            viewHolder.gridView.setAdapter(null);
            viewHolder.gridView.setOnItemClickListener(null);
        }
        // The listener is set on every bind, so the image reports the shop now bound to this row
        // and not one bound earlier.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHandleItemClick != null)
                    mOnHandleItemClick.onImageClick(shopInfo.getShopId());
            }
        });
        return convertView;
    }

    class ListViewHolder {
        ImageView imageView;
        MyGridView gridView;
    }

    public interface OnHandleItemClick {
        public void onCarClick(String carId);

        public void onImageClick(String shopId);
    }
}
