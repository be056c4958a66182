/*
 * Binds each car-search order to a list row and wires the row's buttons according to the order's
 * status text. convert fills in the name, status, picture, order id, deposit and time, then picks
 * a status colour and which action views to show. Awaiting payment ("待付款") shows both cancel and
 * pay. Searching ("寻车中") hides pay. Found and ended hide the whole action layout. Cancel opens a
 * confirmation dialog whose confirm button sends a cancel request through APIConnection, and pay
 * starts PaySearchCarActivity with the order's payment data.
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
import com.jalnelia.template.activity.PaySearchCarActivity;
import com.jalnelia.template.bean.SearchCarBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCarAdapter extends BaseQuickAdapter<SearchCarBean.DataBean, BaseViewHolder> {
    public SearchCarAdapter(int layoutResId, @Nullable List<SearchCarBean.DataBean> data) {
        super(layoutResId, data);
    }

    /**
     * BaseQuickAdapter calls this for each row it binds, and rows are recycled. Every visibility
     * and listener change below therefore has to be applied again on each bind rather than once.
     */
    @Override
    protected void convert(BaseViewHolder helper, final SearchCarBean.DataBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_state, item.getStatus());
        // The URL is a plain string join of the shared MyApplication.imagePah prefix and the
        // stored picture path, with no separator added between them.
        String imageUrl = MyApplication.imagePah + item.getCarpicture();
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext)
                .load(imageUrl)
                .into(ivPhoto);
        helper.setText(R.id.tv_order_num, "订单号" + item.getId());
        helper.setText(R.id.tv_earnest_money, "￥" + item.getEarnest());
        helper.setText(R.id.tv_time, item.getTime());
        final TextView tvCancelOrder = helper.getView(R.id.tv_cancel_order);
        final TextView tvPay = helper.getView(R.id.tv_pay);
        // A final copy of the holder is needed so the anonymous click listeners below can capture
        // it, because the convert parameter itself is not final.
        final BaseViewHolder helper1 = helper;
        final View layoutOpt = helper.getView(R.id.layout_opt);
        // Status is matched with equals called on the literal, so a null status goes through every
        // branch without throwing and without touching colour or visibility.
        if ("待付款".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xfff40b16);

            layoutOpt.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setVisibility(View.VISIBLE);
            tvPay.setText("支付");
            // The listener is set again on each bind so that it captures this item rather than the
            // item an earlier use of the recycled row held.
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelOrder(item, helper1);
                }
            });
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payment data travels as an intent extra under the key "bean", which is
                    // whatever getPaybasic returns for this order.
                    Intent intent = new Intent(mContext, PaySearchCarActivity.class);
                    intent.putExtra("bean", item.getPaybasic());
                    mContext.startActivity(intent);
                }
            });
        } else if ("寻车中".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff37a0f3);
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelOrder(item, helper1);
                }
            });
            // Only the pay button is hidden here; the action layout stays visible so the cancel
            // button set above can still be reached.
            tvPay.setVisibility(View.GONE);
            layoutOpt.setVisibility(View.VISIBLE);
        } else if ("已寻到".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff4cac94);
            layoutOpt.setVisibility(View.GONE);
        } else if ("已结束".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state, 0xff434343);
            layoutOpt.setVisibility(View.GONE);
        }
    }
    private void receiveGood(final SearchCarBean.DataBean item, final BaseViewHolder helper) {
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
                Map<String, Object> map = new HashMap<>();
                map.put("obj", "user");
                map.put("act", "bookorderack");
                map.put("id", item.getId());
                APIConnection.send(new JSONObject(map));
                commonDialog.dismiss();
                remove(helper.getAdapterPosition());
            }
        });
        commonDialog.show();
    }
    /**
     * Shows a two-button confirmation. The left button only dismisses. The right button sends
     * {obj: "user", act: "quicksrhcancel", id: order id} and then dismisses. The row is neither
     * removed nor redrawn, so it keeps its old status on screen.
     */
    private void cancelOrder(final SearchCarBean.DataBean item, final BaseViewHolder helper) {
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
                Map<String, Object> map = new HashMap<>();
                map.put("obj", "user");
                map.put("act", "quicksrhcancel");
                map.put("id", item.getId());
                // The send's outcome is not checked here; the dialog closes right after the call
                // either way.
                APIConnection.send(new JSONObject(map));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
