/*
 * Binds each dream-car order to a list row, showing its id, status, time, car, guide price, deal
 * price and deposit. It colours the status text by its value. For statuses that still need an
 * action, it shows the text1 button and sets a label and background on text3. Clicking text1 hands
 * the row's status string and the order to the OnOrderOperate callback given at construction, so
 * the caller decides what each status means.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.DreamOrderBean;
import com.jalrivia.car.R;

import java.util.List;

public class MyDreamOrderAdapter extends BaseQuickAdapter<DreamOrderBean.OrderInfo, BaseViewHolder> {
	/**
	 * Receives text1 clicks; it is set once in the constructor and shared by every row.
	 */
	private OnOrderOperate mOnOrderOperate; 
	
	public MyDreamOrderAdapter(int layoutResId, @Nullable List<DreamOrderBean.OrderInfo> data,OnOrderOperate onOrderOperate) {
		super(layoutResId, data);
		mOnOrderOperate=onOrderOperate;
	}

	@Override
	protected void convert(BaseViewHolder helper, final DreamOrderBean.OrderInfo item) {
		helper.setText(R.id.oderId,"订单号:"+item.get_id());
		helper.setText(R.id.status,item.getStatus());
		helper.setText(R.id.time,item.getTime());
		helper.setText(R.id.carName,item.getCarbrand()+"("+item.getCarsource()+")");
		helper.setText(R.id.price1,"指导价:￥"+item.getSupplyprice()+"万");
		helper.setText(R.id.price2,"成交价:￥"+item.getPrice()+"万");
		helper.setText(R.id.price3,"定金:￥"+item.getEarnest()+"元");
		
		// Status matching is exact string equality, and a status not listed here leaves the text
		// colour as it already was. A null status would throw here, because equals is called on
		// it.
		if(item.getStatus().equals("订单审核") || item.getStatus().equals("待交车")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.tab_select));
		}else if(item.getStatus().equals("已完成")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status1));
		}
		else if(item.getStatus().equals("已取消")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.order_close));
		}
		else if(item.getStatus().equals("待付首付")||item.getStatus().equals("待付尾款")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status2));
		}
		// text1 is hidden first so that only the four actionable statuses below turn it back on;
		// cancelled, completed and any other status keep it hidden.
		helper.setVisible(R.id.text1,false);
		if(item.getStatus().equals("订单审核")){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "取消订单");

			helper.setBackgroundColor(R.id.text3,mContext.getResources().getColor(R.color.color_BABABA));
		}else if(item.getStatus().equals("待付首付")){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "上传首付凭证");

			helper.setBackgroundColor(R.id.text3,mContext.getResources().getColor(R.color.tab_select));
		}else if(item.getStatus().equals("待付尾款")){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "填写金尾款信息");

			helper.setBackgroundColor(R.id.text3,mContext.getResources().getColor(R.color.tab_select));
		}else if(item.getStatus().equals("待交车")){
			helper.setVisible(R.id.text1,true);
			helper.setText(R.id.text3, "交车");

			helper.setBackgroundColor(R.id.text3,mContext.getResources().getColor(R.color.tab_select));
		}else if(item.getStatus().equals("已取消")||item.getStatus().equals("已完成")){
			helper.setVisible(R.id.text1,false);
		}
		// The listener is attached on every bind, whether or not text1 is visible, and passes the
		// status itself as the event name; for example, a "待交车" row sends "待交车" with its order.
		helper.getView(R.id.text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnOrderOperate.onHandleEvent(item.getStatus(), item);
			}
		});
	}
	/**
	 * Callback contract: event is the order's status at bind time, and orderinfo is the bound
	 * item.
	 */
	public interface OnOrderOperate {
		public void onHandleEvent(String event, DreamOrderBean.OrderInfo orderinfo);
	}
}
