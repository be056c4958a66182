/*
 * Binds several kinds of application records to one row layout. Time, status (with a colour per
 * status) and content are common to all of them, while name and text1 depend on the record's type.
 * "modify", "abroad" and "express" use the car name; "cooperation" uses the company name and
 * address.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.MyOemBean;
import com.jalrivia.car.R;

import java.util.List;

public class MyOemAdapter extends BaseQuickAdapter<MyOemBean.OemInfo, BaseViewHolder> {
	public MyOemAdapter(int layoutResId, @Nullable List<MyOemBean.OemInfo> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, MyOemBean.OemInfo item) {
		helper.setText(R.id.time,item.getTime());
		helper.setText(R.id.status,item.getStatus());
		// Both "审核未通过" and "审核已取消" use status2; a status that matches none of these keeps its
		// current colour.
		if(item.getStatus().equals("审核通过")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status1));
			}else if(item.getStatus().equals("审核未通过")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status2));
		}else if(item.getStatus().equals("审核中")||item.getStatus().equals("未审核")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.main_blue));
		}else if(item.getStatus().equals("审核已取消")){
			helper.setTextColor(R.id.status,mContext.getResources().getColor(R.color.status2));
		}
		helper.setText(R.id.content,item.getContent());
		// A type matching none of the four sets neither name nor text1, so those views keep their
		// current text.
		if(item.getType().equals("modify")){
			helper.setText(R.id.text1, "改装部位："+item.getModify());
			helper.setText(R.id.name, item.getCarname());
		}else if(item.getType().equals("abroad")){
			helper.setText(R.id.text1, "出游时间："+item.getOuttime());
			helper.setText(R.id.name, item.getCarname());
		}else if(item.getType().equals("express")){
			helper.setText(R.id.name, item.getCarname());
			// Requires a non-null company name and a non-empty cooperation name; for example,
			// source A, destination B and cooperation name C give "A -> B | C | ". Otherwise the
			// text is just "A -> B".
			if(item.getCompanyname()!=null&&!TextUtils.isEmpty(item.getCooperationname())){
				helper.setText(R.id.text1, item.getSource()+" -> "+item.getDestination()+" | "+item.getCooperationname()+" | ");
			}else {
				helper.setText(R.id.text1, item.getSource()+" -> "+item.getDestination());
			}
		}else if(item.getType().equals("cooperation")){
			helper.setText(R.id.text1,item.getCompanyadd());
			helper.setText(R.id.name, item.getCompanyname());
		}
	}
}
