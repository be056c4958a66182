/*
 * Binds news items to rows: a picture loaded with Glide from MyApplication.imagePah joined to the
 * item's picture id, plus the title and time. No click handling is set in this adapter.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.NewsBean;
import com.jalrivia.car.R;

import java.util.List;

public class NewsListAdapter extends BaseQuickAdapter<NewsBean.NewsInfo, BaseViewHolder> {
    public NewsListAdapter(int layoutResId, @Nullable List<NewsBean.NewsInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsBean.NewsInfo item) {
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        Glide.with(mContext).load(MyApplication.imagePah+item.getPicture()).into(ivPhoto);
        helper.setText(R.id.tv_title,item.getTitle());
        helper.setText(R.id.time,item.getTime());
    }
}
