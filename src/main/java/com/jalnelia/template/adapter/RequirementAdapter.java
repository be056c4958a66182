/*
 * Binds appointment requests to rows, showing the labelled date, time, status and car brand, then
 * colours the status by its value.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.bean.MyDreRequirementBean;
import com.jalrivia.car.R;

import java.util.List;

public class RequirementAdapter extends BaseQuickAdapter<MyDreRequirementBean.RequirementInfo, BaseViewHolder> {
	public RequirementAdapter(int layoutResId, @Nullable List<MyDreRequirementBean.RequirementInfo> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, MyDreRequirementBean.RequirementInfo item) {
		helper.setText(R.id.time1,"预约时间："+item.getDate());
		helper.setText(R.id.time2,item.getTime());
		helper.setText(R.id.status,item.getStatus());
		helper.setText(R.id.name,item.getCarbrand());
		// Only "已确认", "已拒绝" and "待确认" get a colour, and any other status keeps its current one. A
		// null status would throw on equals.
		if(item.getStatus().equals("已确认")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status1));
			}else if(item.getStatus().equals("已拒绝")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status2));
		}else if(item.getStatus().equals("待确认")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.main_blue));
		}
	}
}
