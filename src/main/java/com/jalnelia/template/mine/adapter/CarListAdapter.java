/*
 * Shows a list of SearchCarBean records as rows of text plus one action button per row, and
 * reports button taps to the OnItemTextClick passed to the constructor. The backing list is
 * created lazily by setDatas, which replaces its contents; until then the count is zero and
 * getItem returns null. getView reuses rows through a ViewHolder kept in the row's tag, fills five
 * text fields from the bean, and picks the button's label, visibility and listener from the bean's
 * flag string.
 */
package com.jalnelia.template.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelia.template.index.bean.SearchCarBean;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Stays null until the first setDatas call, which is why the count, item and id methods all
     * check for null.
     */
    private List<SearchCarBean> datas;

    public CarListAdapter(Context context, OnItemTextClick mOnItemTextClick) {
        this.onItemTextClickListen = mOnItemTextClick;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Empties the list in place and redraws; before any data has been set it does nothing at all.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list, so
     * later changes to the argument don't show up. The argument must not be null, since addAll is
     * called on it.
     */
    public void setDatas(List<SearchCarBean> list) {
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.clear();
        datas.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return (datas == null) ? null : datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (datas == null) ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        // Only a new row is inflated and searched for its six views; a recycled row brings its
        // holder back through getTag.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_searchcar_list_item_layout, null);
            mViewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
            mViewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
            mViewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
            mViewHolder.text4 = (TextView) convertView.findViewById(R.id.text4);
            mViewHolder.text5 = (TextView) convertView.findViewById(R.id.text5);
            mViewHolder.text6 = (TextView) convertView.findViewById(R.id.pay);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final SearchCarBean mSearchCarBean = this.datas.get(position);
        // The first column shows the zero-based position, so the top row reads 0.
        mViewHolder.text1.setText(String.valueOf(position));
        mViewHolder.text2.setText(mSearchCarBean.getTime());
        mViewHolder.text3.setText(mSearchCarBean.getName());
        // The earnest amount is shown with the currency sign appended.
        mViewHolder.text4.setText(mSearchCarBean.getEarnest() + "元");
        mViewHolder.text5.setText(mSearchCarBean.getStatus());

        // "pay" and "look" both show the button, with different labels, and call onPay the same
        // way, passing the flag so the listener can tell them apart. "no" hides the button with
        // INVISIBLE, so the row keeps its space.
        if (mSearchCarBean.getFlag().equals("pay")) {
            mViewHolder.text6.setText("支付");
            mViewHolder.text6.setVisibility(View.VISIBLE);
            mViewHolder.text6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is captured as final, so the listener reports the item bound to
                    // this row when it was last drawn.
                    onItemTextClickListen.onPay(mSearchCarBean, mSearchCarBean.getFlag());
                }
            });
        } else if (mSearchCarBean.getFlag().equals("look")) {
            mViewHolder.text6.setText("查看");
            mViewHolder.text6.setVisibility(View.VISIBLE);
            mViewHolder.text6.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemTextClickListen.onPay(mSearchCarBean, mSearchCarBean.getFlag());
                }
            });
        } else if (mSearchCarBean.getFlag().equals("no")) {
            mViewHolder.text6.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Set once in the constructor and called from the click listener of every visible button.
     */
    OnItemTextClick onItemTextClickListen;

    public interface OnItemTextClick {
        /**
         * flag is the bean's own flag, either "pay" or "look", depending on which button label was
         * shown.
         */
        void onPay(SearchCarBean mSearchCarBean, String flag);
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
    }


}
