/*
 * Binds order rows for a list of sell-car orders. Each row shows the name, status, picture, order
 * id, earnest, price and time, and the status text sets the status color and decides which action
 * buttons show and what they do. The cancel and 手续完成 actions first ask for confirmation in a
 * CommonDialog, then send a user request with the order id through APIConnection; the reply is not
 * handled here. Paying and the photo actions open other activities with the order id or image
 * URLs.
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
import com.jalnelia.template.activity.ShowPicActivity;
import com.jalnelia.template.activity.ShuntingPayActivity;
import com.jalnelia.template.activity.WatchPhotoActivity;
import com.jalnelia.template.bean.SellCarBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllSellAdapter extends BaseQuickAdapter<SellCarBean.DataBean, BaseViewHolder> {
    public AllSellAdapter(int layoutResId, @Nullable List<SellCarBean.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SellCarBean.DataBean item) {
        helper.setText(R.id.tv_name, item.getCarname());
        helper.setText(R.id.tv_state, item.getStatus());
        // The picture URL is the shared prefix plus the picture id: prefix P/ and id a.jpg give
        // P/a.jpg.
        String imageUrl = MyApplication.imagePah + item.getPictureid();
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(imageUrl).into(ivPhoto);
        helper.setText(R.id.tv_order_num, "订单号"   + item.getId());
        // The earnest gets a ￥ prefix and the price a 万 suffix, with both values shown as
        // returned.
        helper.setText(R.id.tv_earnest_money, "￥" + item.getEarnest());
        helper.setText(R.id.tv_price,item.getPrice() + "万");
        helper.setText(R.id.tv_time,item.getTime());

        TextView tvCancelOrder = helper.getView(R.id.tv_cancel_order);
        TextView tvPay = helper.getView(R.id.tv_pay);
        View layoutOpt = helper.getView(R.id.layout_opt);

        // 待付款 shows the action row with a cancel button, and the second button opens
        // ShuntingPayActivity with the order id.
        if ("待付款".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state,0xFFF40B16);
            layoutOpt.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setText("支付");
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(item,helper);
                }
            });

            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShuntingPayActivity.class);
                    intent.putExtra("id",item.getId());
                    mContext.startActivity(intent);
                }
            });
        } else if ("进行中".equals(item.getStatus())) {
            // 进行中 keeps the cancel button; the second button, labelled 手续完成, asks for confirmation
            // and then sends findsendcar.
            helper.setTextColor(R.id.tv_state,0xFF37A0F3);
            layoutOpt.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.VISIBLE);
            tvPay.setText("手续完成");
            tvCancelOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelOrder(item,helper);
                }
            });

            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendlOrder(item,helper);
                }
            });

        } else if ("待付款".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state,0xFFF40B16);
            layoutOpt.setVisibility(View.GONE);
        } else if ("已完成".equals(item.getStatus())) {
            // 已完成: if setpic is anything other than "true", the button opens the pictures in
            // lookpictures; if it is "true", the button opens ShowPicActivity for this order. The
            // cancel button is hidden in both cases.
            helper.setTextColor(R.id.tv_state,0xFF4CAC94);
            if(!"true".equals(item.getSetpic())){
                tvPay.setText("查看晒图");
                tvPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each stored picture path gets the image prefix, and the viewer opens at
                        // the first picture.
                        ArrayList<String> images = new ArrayList<>();
                        for(String s : item.getLookpictures()){
                            images.add(MyApplication.imagePah+s);
                        }
                        Intent intent = new Intent(mContext, WatchPhotoActivity.class);
                        intent.putStringArrayListExtra("images",images);
                        intent.putExtra("postion", 0);
                        mContext.startActivity(intent);

                    }
                });
            }else{
                tvPay.setText("晒图");
                tvPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ShowPicActivity.class);
                        intent.putExtra("id",item.getId());
                        mContext.startActivity(intent);
                    }
                });
            }
            layoutOpt.setVisibility(View.VISIBLE);
            tvCancelOrder.setVisibility(View.GONE);
        } else if ("已关闭".equals(item.getStatus())) {
            // 已关闭, 待提车 and 已失效 each hide the whole action row.
            helper.setTextColor(R.id.tv_state,0xFF434343);
            layoutOpt.setVisibility(View.GONE);
        }else if ("待提车".equals(item.getStatus())) {
            helper.setTextColor(R.id.tv_state,0xFF434343);
            tvCancelOrder.setVisibility(View.GONE);
            layoutOpt.setVisibility(View.GONE);
        }else if ("已失效".equals(item.getStatus())) {
            layoutOpt.setVisibility(View.GONE);
            helper.setTextColor(R.id.tv_state,0xFF434343);
        }
    }

    /**
     * Shows a confirm dialog: the left button only closes it, and the right button sends
     * user/findcancel with the order id and then closes it.
     */
    private void cancelOrder(SellCarBean.DataBean item, BaseViewHolder helper) {
        CommonDialog commonDialog = new CommonDialog(mContext);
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
                params.put("obj","user");
                params.put("act","findcancel");
                params.put("id",item.getId());
                // Sent without waiting for or reading a reply, and the row is left as it is.
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }


    /**
     * Same confirmation flow as cancelOrder, except that the right button sends user/findsendcar.
     */
    private void sendlOrder(SellCarBean.DataBean item, BaseViewHolder helper) {
        CommonDialog commonDialog = new CommonDialog(mContext);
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
                params.put("obj","user");
                params.put("act","findsendcar");
                params.put("id",item.getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
