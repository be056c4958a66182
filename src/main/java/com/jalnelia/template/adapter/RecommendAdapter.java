/*
 * Binds recommended cars to rows. It sizes the car image from the screen width, loads it by file
 * id, and shows name, price in 万, source and deadline.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.RecommendBean;
import com.jalrivia.car.R;

import java.util.List;

public class RecommendAdapter extends BaseQuickAdapter<RecommendBean.Recommend, BaseViewHolder> {

	public RecommendAdapter(int layoutResId, @Nullable List<RecommendBean.Recommend> data) {
		super(layoutResId, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, RecommendBean.Recommend item) {
		ImageView car_image = helper.getView(R.id.car_image);
		Log.d("sdk-api","convert:"+mContext.getResources().getDisplayMetrics().widthPixels);
		// Width is (screen px minus Util.dp2px(42)) / 2, and height keeps a 167:135
		// width-to-height ratio with integer division. For example, 1080 px with 126 px for 42dp
		// gives 477 wide and 477*135/167 = 385 high.
		int caw = (mContext.getResources().getDisplayMetrics().widthPixels - Util.dp2px(42, mContext)) / 2;
		int cah = caw * 135 / 167;
		// The view's existing layout params are edited and set back, which requests a new layout
		// before Glide loads into the view.
		ViewGroup.LayoutParams layoutParams = car_image.getLayoutParams();
		layoutParams.height = cah;
		layoutParams.width = caw;
		car_image.setLayoutParams(layoutParams);
		Glide.with(mContext).load(MyApplication.imagePah+item.getFid()).into(car_image);

		helper.setText(R.id.car_name,item.getName());
		helper.setText(R.id.car_price,"￥"+item.getPrice()+"万");
		helper.setText(R.id.car_source,item.getCarsource());
		helper.setText(R.id.car_deadline,item.getDeadline());
	}
}
