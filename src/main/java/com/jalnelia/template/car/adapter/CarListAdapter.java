/*
 * Turns a list of orders into list rows and reports taps on a row's action texts to the owner. The
 * adapter keeps its own list, which setDatas refills and clear empties, and each call notifies the
 * list to rebind. getView inflates a row once, keeps its text views in a ViewHolder stored as the
 * view's tag, then fills them from the order at that position. Three string flags on the order
 * decide whether the pay, logistics and refund texts are shown. Each shown text calls the matching
 * OnItemTextClick method with that order.
 */
package com.jalnelia.template.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnelia.template.car.bean.OrderInfo;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class CarListAdapter extends BaseAdapter {
    /**
     * Stays null until the first setDatas, so every read below treats null as an empty list.
     */
    private List<OrderInfo> datas;
    LayoutInflater inflater;
    /**
     * Receives the pay, logistics-query and refund taps from every row. It is set once in the
     * constructor.
     */
    OnItemTextClick onItemTextClickListen;

    public CarListAdapter(Context context, OnItemTextClick mOnItemTextClick) {
        this.onItemTextClickListen = mOnItemTextClick;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Before any setDatas there is no list, so nothing is cleared and no change is announced.
     */
    public void clear() {
        if (datas != null) {
            datas.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen until the next call. Passing null makes addAll throw after the old rows are
     * already cleared.
     */
    public void setDatas(List<OrderInfo> datas) {
        if (this.datas == null) {
            this.datas = new ArrayList<>();
        }
        this.datas.clear();
        this.datas.addAll(datas);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas == null ? null : datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes when rows shift.
        return datas == null ? 0 : i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder;
        // A fresh row looks up its eleven text views once and stores them in the tag. A recycled
        // row reuses them through getTag.
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.mygarage_list_item_layout, null);
            mViewHolder.text1 = (TextView) view.findViewById(R.id.text1);
            mViewHolder.text2 = (TextView) view.findViewById(R.id.text2);
            mViewHolder.text3 = (TextView) view.findViewById(R.id.text3);
            mViewHolder.text4 = (TextView) view.findViewById(R.id.text4);
            mViewHolder.text5 = (TextView) view.findViewById(R.id.text5);
            mViewHolder.text6 = (TextView) view.findViewById(R.id.text6);
            mViewHolder.text7 = (TextView) view.findViewById(R.id.text7);
            mViewHolder.text8 = (TextView) view.findViewById(R.id.text8);
            mViewHolder.text9 = (TextView) view.findViewById(R.id.text9);
            mViewHolder.text10 = (TextView) view.findViewById(R.id.text10);
            mViewHolder.text11 = (TextView) view.findViewById(R.id.text11);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        final OrderInfo orderInfo = datas.get(i);

        mViewHolder.text1.setText(orderInfo.getStatus());

        // Only the exact lowercase string "true" shows the text. The listener is set again on
        // every bind so a recycled row reports its current order, not the one it showed before.
        if (orderInfo.getPay().equals("true")){
            mViewHolder.text10.setVisibility(View.VISIBLE);
            mViewHolder.text10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemTextClickListen.onPay(orderInfo);
                }
            });
        }else {
            mViewHolder.text10.setVisibility(View.GONE);
        }

        // The logistics text passes only the order id to onQuery, not the whole order.
        if (orderInfo.getTraffic().equals("true")){
            mViewHolder.text3.setVisibility(View.VISIBLE);
            mViewHolder.text3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemTextClickListen.onQuery(orderInfo.getId());
                }
            });
        }else {
            mViewHolder.text3.setVisibility(View.GONE);
        }

        // The refund text also takes its caption from the order, so it is set only when shown.
        if (orderInfo.getRefund().equals("true")) {
            mViewHolder.text2.setText(orderInfo.getRefundname());
            mViewHolder.text2.setVisibility(View.VISIBLE);
            mViewHolder.text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemTextClickListen.onRefund(orderInfo);
                }
            });
        } else {
            mViewHolder.text2.setVisibility(View.GONE);
        }

        mViewHolder.text4.setText(orderInfo.getId());
        mViewHolder.text5.setText(orderInfo.getShopname());
        mViewHolder.text6.setText(orderInfo.getTime());
        // Shows the car name with its source in parentheses, for example "Model(source)".
        mViewHolder.text7.setText(orderInfo.getCarName() + "(" + orderInfo.getCarsource() + ")");
        // Price is followed by the ten-thousand unit and earnest by the yuan unit. For example,
        // price "12" and earnest "500" give "车价/定金：12万/500元".
        mViewHolder.text8.setText("车价/定金：" + orderInfo.getPrice() + "万/" + orderInfo.getEarnest() + "元");
        mViewHolder.text9.setText(orderInfo.getName() + ":" + orderInfo.getPhone());
        mViewHolder.text11.setText(orderInfo.getAdd());
        return view;
    }

    //获取物流，付款，退款
    public interface OnItemTextClick {
        void onQuery(String orderid);

        void onRefund(OrderInfo orderInfo);

        void onPay(OrderInfo orderInfo);
    }

    class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
        TextView text7;
        TextView text8;
        TextView text9;
        TextView text10;
        TextView text11;
    }

}
