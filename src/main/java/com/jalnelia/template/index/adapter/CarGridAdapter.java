/*
 * Binds a list of SubCarModel entries to grid cells that show only each entry's name in a
 * TextView. setData copies the given list into an adapter-owned ArrayList and asks attached views
 * to redraw. getView then reads that copy by position and reuses recycled cells through a
 * ViewHolder stored in the view tag.
 */
package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelia.template.index.bean.SubCarModel;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class CarGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SubCarModel> subTypes;
    private int numColumns = 5;

    public CarGridAdapter(Context context, List<SubCarModel> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        setData(list);
    }

    public CarGridAdapter(Context context, List<SubCarModel> list, int numColumns) {
        this(context, list);
        this.numColumns = numColumns;
    }

    /**
     * Replaces the whole content. The owned list is created on first use, cleared, then refilled,
     * so later adds or removes on the caller's list are not seen until setData runs again. A null
     * list makes addAll throw a NullPointerException.
     */
    public void setData(List<SubCarModel> list) {
        if (subTypes == null)
            subTypes = new ArrayList<SubCarModel>();
        subTypes.clear();
        subTypes.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subTypes == null ? 0 : subTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return subTypes == null ? null : subTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return subTypes == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.car_model_grid_item, null);
            // Only the name view is looked up, so the holder's imageView field stays null for
            // cells built by this adapter.
            holder.subText = (TextView) convertView.findViewById(R.id.car_subtype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SubCarModel subCarModel = subTypes.get(position);
        holder.subText.setText(subCarModel.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView subText;
    }
}
