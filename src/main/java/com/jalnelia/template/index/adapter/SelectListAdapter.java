package com.jalnelia.template.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListView adapter showing one string per row. Position i is item i of the array or list given.
 * The RecyclerView one with a checkbox is com.jalnelia.template.adapter.SelectListAdapter.
 */
public class SelectListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> data;

    public SelectListAdapter(Context context, String[] items) {
        this(context, items == null ? null : new ArrayList<String>(Arrays.asList(items)));
    }

    /**
     * The list is kept, not copied, so later changes to it show after notifyDataSetChanged.
     */
    public SelectListAdapter(Context context, List<String> list) {
        inflater = LayoutInflater.from(context);
        data = list;
    }

    /**
     * Shows this list instead and redraws.
     */
    public void setData(List<String> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        text.setText(data.get(position));
        return convertView;
    }
}
