/*
 * Lists SearchDetailInfo rows whose fifth text cell acts as a selectable button, with at most one
 * row highlighted at a time. A HashMap from row index to Boolean records the highlight. setData
 * appends items and resets every entry to false, and refresh(position) marks just that index true.
 * getView paints the marked row's button green with white text and the others white with another
 * color, and it forwards taps with the item and its position to OnTextClickListen.
 */
package com.jalnelia.template.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelia.template.mine.bean.SearchDetailInfo;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<SearchDetailInfo> searchDetailInfos;
    /**
     * The map is keyed by row index. getView unboxes map.get(position), so every index below the
     * list size needs an entry; setData and refresh both write one for each index.
     */
    private HashMap<Integer, Boolean> map = new HashMap<>();

    public ListAdapter(Context context, OnTextClickListen onTextClickListen) {
        inflater = LayoutInflater.from(context);
        searchDetailInfos = new ArrayList<SearchDetailInfo>();
        mOnTextClickListen = onTextClickListen;
    }

    /**
     * Appends to the existing items rather than replacing them, then clears the highlight for all
     * rows, old and new.
     */
    public void setData(List<SearchDetailInfo> list) {
        searchDetailInfos.addAll(list);
        for (int i = 0; i < searchDetailInfos.size(); i++) {
            map.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Example: with 3 rows, refresh(1) leaves {0:false, 1:true, 2:false}. A position outside
     * 0..size-1 clears every highlight.
     */
    public void refresh(int position) {
        for (int i = 0; i < searchDetailInfos.size(); i++) {
            if (position == i) {
                map.put(i, true);
            } else {
                map.put(i, false);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchDetailInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return searchDetailInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a new row is inflated and searched for its views; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_detail_list_item, null);
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
            viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
            viewHolder.text4 = (TextView) convertView.findViewById(R.id.text4);
            viewHolder.text5 = (TextView) convertView.findViewById(R.id.text5);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SearchDetailInfo mSearchDetailInfo = searchDetailInfos.get(position);
        viewHolder.text1.setText(mSearchDetailInfo.getName());
        viewHolder.text2.setText(mSearchDetailInfo.getTime());
        viewHolder.text3.setText(mSearchDetailInfo.getPrice());
        viewHolder.text4.setText(mSearchDetailInfo.getRegion());
        // The background and text color are set in both branches, so a recycled row never keeps
        // the previous row's highlight.
        if (map.get(position)) {
            viewHolder.text5.setBackgroundResource(R.drawable.btn_greeen_shape_normal);
            viewHolder.text5.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
        } else {
            viewHolder.text5.setBackgroundResource(R.color.white);
            viewHolder.text5.setTextColor(inflater.getContext().getResources().getColor(R.color.i102_tab6_color));
        }


        // A new listener is attached on every bind, so the captured item and position match the
        // row currently shown in a recycled view.
        viewHolder.text5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No listener is required; taps are dropped when the constructor received null.
                if (mOnTextClickListen != null) {
                    mOnTextClickListen.onTextClick(mSearchDetailInfo, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
    }

    OnTextClickListen mOnTextClickListen;

    public interface OnTextClickListen {
        void onTextClick(SearchDetailInfo mSearchDetailInfo, int position);
    }

}
