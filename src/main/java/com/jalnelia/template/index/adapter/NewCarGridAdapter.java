/*
 * Binds sub-model entries to grid cells that show a name and, when the entry has an image URL, a
 * picture sized to one column of the screen. The constructors work out the column width once from
 * the screen width and numColumns. getView reuses that width on each bind and loads images through
 * the application-wide image loader. setData copies the caller's list into an owned ArrayList and
 * notifies the grid.
 */
package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelia.template.MyApplication;
import com.jalnelia.template.index.bean.SubCarModel;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class NewCarGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SubCarModel> subTypes;
    private int numColumns = 5;
    /**
     * Pixel width of one column, shared by every cell; getView derives the image height from it.
     */
    int itemWidth;

    Resources resources;
    int padding;

    public NewCarGridAdapter(Context context, List<SubCarModel> list) {
        this.mContext = context;
        this.resources = mContext.getResources();
        this.padding = (int) resources.getDimension(R.dimen.dp_10);
        // This runs with the default of five columns, because the three-argument constructor
        // assigns its own count only after this constructor returns. With a 1080-pixel screen this
        // gives (1080 - 60) / 5 = 204.
        this.itemWidth = (resources.getDisplayMetrics().widthPixels - (numColumns + 1) * 10) / numColumns;
        this.inflater = LayoutInflater.from(mContext);
        setData(list);
    }

    public NewCarGridAdapter(Context context, List<SubCarModel> list, int numColumns) {
        this(context, list);
        this.numColumns = numColumns;
        // Recomputed now that numColumns holds the caller's value; four columns on a 1080-pixel
        // screen give (1080 - 50) / 4 = 257.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - (numColumns + 1) * 10) / numColumns;
    }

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
            convertView = inflater.inflate(R.layout.new_car_model_grid_item, null);
            holder.subText = (TextView) convertView.findViewById(R.id.car_subtype);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SubCarModel subCarModel = subTypes.get(position);
        if (subCarModel.getImageUrl() != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            // The width is multiplied before dividing, so 257 gives 514 / 3 = 171. Evaluating 2 /
            // 3 first would give 0.
            int itemHeight = itemWidth * 2/3;
            ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
            para.height = itemHeight;
            para.width = itemWidth;
            holder.imageView.setLayoutParams(para);
            holder.imageView.setPadding(padding, padding, padding, padding);
            Log.d("sdk-main",subCarModel.getImageUrl());
            MyApplication.getInstance().getImageLoader().displayImage(subCarModel.getImageUrl(), holder.imageView);
        } else {
            // Visibility is set on both branches because cells are recycled, so a cell reused for
            // an entry with no URL hides the image view instead of keeping the earlier state.
            holder.imageView.setVisibility(View.GONE);
        }
        holder.subText.setText(subCarModel.getName());
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView subText;
    }
}
