/*
 * Binds purchase orders: loads the car picture and shows order id, status, car name, price in 万,
 * deposit and time, with the status coloured. The action buttons come from four string flags on
 * the item, parsed with Boolean.parseBoolean. text1 carries one action at a time, and text2
 * carries cancel. Each click passes a fixed action name and the order to the OnOrderOperate
 * callback given at construction.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.OrderBean;
import com.jalrivia.car.R;

import java.util.List;

public class MyOrderAdapter extends BaseQuickAdapter<OrderBean.OrderInfo, BaseViewHolder> {
	private OnOrderOperate mOnOrderOperate; 
	public MyOrderAdapter(int layoutResId, @Nullable List<OrderBean.OrderInfo> data, OnOrderOperate onOrderOperate) {
		super(layoutResId, data);
		mOnOrderOperate=onOrderOperate;
	}

	@Override
	protected void convert(BaseViewHolder helper, final OrderBean.OrderInfo item) {

		ImageView imageView = helper.getView(R.id.carImage);
		Glide.with(mContext).load(MyApplication.imagePah + item.getPictureid()).into(imageView);
		helper.setText(R.id.oderId,"订单号"+item.getOrderid());
		helper.setText(R.id.status,item.getStatus());
		helper.setText(R.id.carName,item.getCarname());
		helper.setText(R.id.carPrice,"车价："+"￥"+item.getPrice()+"万");
		helper.setText(R.id.price1,"￥"+item.getEarnest());
		helper.setText(R.id.time,item.getTime());
		
		if(item.getStatus().equals("进行中")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.tab_select));
		}else if(item.getStatus().equals("已完成")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status1));
		}else if(item.getStatus().equals("已关闭")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.order_close));
		}else if(item.getStatus().equals("待付款")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status2));
		}
		// Both buttons start hidden on each bind. Only flags equal to "true" (ignoring case)
		// reveal them; null or any other text counts as false.
		helper.setVisible(R.id.text1,false);
		helper.setVisible(R.id.text2,false);
		// The three text1 checks run in order, and each overwrites the label and listener, so when
		// several are true the last one wins: pay over confirm-pickup over view-photos. For
		// example, ack "true" with pay "true" shows "支付" and reports "支付".
		if(Boolean.parseBoolean(item.getLookpic())){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "查看晒图");
			helper.getView(R.id.text1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnOrderOperate.onHandleEvent("查看晒图", item);
				}
			});
		}
		if(Boolean.parseBoolean(item.getAck())){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "确认提车");
			
			helper.getView(R.id.text1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnOrderOperate.onHandleEvent("确认提车", item);
				}
			});
		}
		if(Boolean.parseBoolean(item.getPay())){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "支付");
			helper.getView(R.id.text1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnOrderOperate.onHandleEvent("支付", item);
				}
			});
		}
		// Only visibility and the listener are set for text2; its text is not changed here.
		if(Boolean.parseBoolean(item.getCancel())){
			helper.setVisible(R.id.text2,true);
			helper.getView(R.id.text2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnOrderOperate.onHandleEvent("取消订单", item);
				}
			});
		}
	}
	
	
	/**
	 * event is one of the four fixed action names above, not the order status.
	 */
	public interface OnOrderOperate {
		public void onHandleEvent(String event, OrderBean.OrderInfo orderinfo);
	}
}
