/*
 * Backs a list where each row is one car brand group: a sort-key header, the brand's type name,
 * and a nested grid of its sub-models. Rows are bound from modelList in setData order. getView
 * compares each row's sort key with its neighbours, showing a header only on the first row of a
 * key group and a divider only between rows of the same group. Each bind builds a fresh inner grid
 * adapter: NewCarGridAdapter when images are enabled, otherwise CarGridAdapter. Taps on a
 * sub-model cell are reported through OnCarItemSelect with the brand type and the sub-model name.
 */
package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelia.template.index.bean.CarModel;
import com.jalnelia.template.index.bean.SubCarModel;
import com.jalnelia.template.view.MyGridView;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class CarModelNewAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater inflater;
    private List<CarModel> modelList;
    private int numColumns = 4;

    /**
     * Fixed at construction; when true, each nested grid shows sub-model images through
     * NewCarGridAdapter.
     */
    private boolean isShowImage = false;
    private OnCarItemSelect onCarItemSelect;

    public CarModelNewAdapter(Context context,OnCarItemSelect onCarItemSelect){
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.onCarItemSelect = onCarItemSelect;
    }

    public CarModelNewAdapter(Context context,OnCarItemSelect onCarItemSelect,int col){
        this(context,onCarItemSelect);
        this.numColumns = col;
    }

    public CarModelNewAdapter(Context context,OnCarItemSelect onCarItemSelect,int col,boolean isShow){
        this(context,onCarItemSelect,col);
        this.isShowImage = isShow;
    }

    public void setData(List<CarModel> list){
        if (modelList == null)
            modelList = new ArrayList<CarModel>();
        modelList.clear();
        modelList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first row whose sort key equals section, or -1 when none does;
     * with keys A, A, B, asking for B gives 2. Before setData runs, getCount is 0, so the loop
     * never touches the null list.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = modelList.get(i).getSortKey();
            if (sortStr.equals(section)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelList == null ? null:modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return modelList == null ? 0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.car_model_item_layout,null);
            holder.gridView = (MyGridView)convertView.findViewById(R.id.car_gridview);
            holder.keyText = (TextView)convertView.findViewById(R.id.sort_key);
            holder.modelText = (TextView)convertView.findViewById(R.id.car_model_name);
            holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout1);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final CarModel carModel = modelList.get(position);
        holder.modelText.setText(carModel.getType());

        holder.gridView.setNumColumns(numColumns);
        // A new inner adapter is made on every bind, so a recycled row shows the sub-models of the
        // brand it is now bound to.
        if (isShowImage)
            holder.gridView.setAdapter(new NewCarGridAdapter(mContext, carModel.getSubType(), numColumns));
        else
            holder.gridView.setAdapter(new CarGridAdapter(mContext, carModel.getSubType(), numColumns));

        if (position == 0) {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.keyText.setText(carModel.getSortKey());
        } else {
            // Rows need to arrive grouped by sort key for this check to work. A row shares the
            // header above it when the keys match, so with keys A, A, B the header shows on rows 0
            // and 2 only.
            if (carModel.getSortKey().equals(modelList.get(position - 1).getSortKey())) {
                holder.topLayout.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
            } else if (!carModel.getSortKey().equals(modelList.get(position - 1).getSortKey())) {//第一个行pinyin
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.keyText.setText(carModel.getSortKey());
            }
        }

        // This block has the final say on the divider and overrides any value set above. The last
        // row never has one, and any other row shows it only when the next row has the same sort
        // key.
        if (getCount() > 0){
            if (position == (getCount() - 1)){
                holder.line.setVisibility(View.GONE);
            } else {
                if (carModel.getSortKey().equals(modelList.get(position + 1).getSortKey())) {
                    holder.line.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                }
            }
        }

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onCarItemSelect != null)
                    onCarItemSelect.onCarBrand(carModel.getType(),carModel.getSubType().get(position).getName());
            }
        });

        return convertView;
    }

    class ViewHolder{
        MyGridView gridView;
        TextView modelText;
        TextView keyText;
        RelativeLayout topLayout;
        View line;
    }

    public interface OnCarItemSelect{
        void onCarBrand(String carBrand,String subType);
    }
}
