/*
 * Binds order rows for a list of ShutingCarBean.InfoBean items and handles the actions each order
 * state allows. convert fills the row from the item, then picks a status colour and which buttons
 * to show by matching the status string exactly. Only the "待付款" and "待收货" states show the button
 * area. Those buttons lead to cancelOrder, to ShuntingPayActivity, or to receiveGood. Each of the
 * two private methods shows a CommonDialog and, on its right button, sends one APIConnection
 * request carrying the order id.
 */
package com.jalnelia.template.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.activity.ShuntingPayActivity;
import com.jalnelia.template.bean.ShutingCarBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.List;

public class AllShoutingAdapter extends BaseQuickAdapter<ShutingCarBean.InfoBean, BaseViewHolder> {

    public AllShoutingAdapter(int layoutResId, @Nullable List<ShutingCarBean.InfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ShutingCarBean.InfoBean item) {
        helper.setText(R.id.tv_name, item.getCarname());
        helper.setText(R.id.tv_state, item.getStatus());
        // The picture id is appended straight onto MyApplication.imagePah, so any separator has to
        // be part of imagePah already.
        String imageUrl = MyApplication.imagePah + item.getPictureid();
        ImageView ivPhoto = (ImageView) helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(imageUrl).into(ivPhoto);
        helper.setText(R.id.tv_order_num, "订单号" + item.getId());
        // Earnest money shows as ￥, the value, then 万 (ten thousand), so an earnest of "2.5" reads
        // "￥2.5万". The price on the next line uses the same unit without the ￥ sign.
        helper.setText(R.id.tv_earnest_money, "￥" + item.getEarnest() + "万");
        helper.setText(R.id.tv_price, item.getPrice() + "万");
        helper.setText(R.id.tv_time, item.getTime());
        TextView tvCancelOrder = (TextView) helper.getView(R.id.tv_cancel_order);
        TextView tvPay = (TextView) helper.getView(R.id.tv_pay);
        View layoutOpt = helper.getView(R.id.layout_opt);
        // Statuses are matched with equals on the exact literal. Each matched branch sets both the
        // state colour and the button-area visibility, because reused rows keep what the previous
        // item left.
        if ("待付款".equals(item.getStatus())) {
            // This opaque ARGB colour is shared with the "支付审核中" branch, and the "已关闭" and "待收货"
            // branches share 0xff434343.
            helper.setTextColor(R.id.tv_state, 0xfff40b16);
            layoutOpt.setVisibility(View.VISIBLE);
            // The cancel button is made visible again here because the "待收货" branch hides it, and
            // this row view may be reused.
            tvCancelOrder.setVisibility(View.VISIBLE);
            // The pay button's label and listener are reassigned for each state, and setting a new
            // listener replaces the one a reused row had.
            tvPay.setText("支付");
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    cancelOrder(item, helper);
                }
            });
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShuntingPayActivity.class);
                    intent.putExtra("id", item.getId());
                    mContext.startActivity(intent);
                }
            });
        } else if ("待发货".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff37a0f3);
            layoutOpt.setVisibility(View.GONE);
        } else if ("支付审核中".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xfff40b16);
            layoutOpt.setVisibility(View.GONE);
        } else if ("已完成".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff4cac94);
            layoutOpt.setVisibility(View.GONE);
        } else if ("已关闭".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff434343);
            layoutOpt.setVisibility(View.GONE);
        }else if("待收货".equals(item.getStatus())){
            helper.setTextColor(R.id.tv_state, 0xff434343);
            layoutOpt.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setText("确认收货");
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    receiveGood(item,helper);
                }
            });
        }
    }

    /**
     * Asks for confirmation. The right button sends a bookorderack request for this item's order
     * id and then dismisses the dialog, while the left button only dismisses. Neither the item nor
     * the list is changed here.
     */
    private void receiveGood(final ShutingCarBean.InfoBean item, final BaseViewHolder helper) {
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                // The map carries obj "user", the act name and the order id. It is wrapped in the
                // SDK JSONObject for APIConnection.send, and no response is read in this listener.
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "bookorderack");
                params.put("id", item.getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Follows the same dialog flow as receiveGood and differs only in sending act
     * "bookordercancel".
     */
    private void cancelOrder(final ShutingCarBean.InfoBean item, final BaseViewHolder helper) {
        final CommonDialog commonDialog = new CommonDialog(mContext);
        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "bookordercancel");
                params.put("id", item.getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
