/*
 * Binds each string in the list, used as an image address, to iv_photo through Glide, one row per
 * image.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrivia.car.R;

import java.util.List;

/**
 * Picture grid of a news item: each row loads one image URL into iv_photo.
 */
public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ImageAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = (ImageView) helper.getView(R.id.iv_photo);
        // Glide ties the load to mContext's lifecycle. The string is passed as given, so it must
        // already be a complete address.
        Glide.with(mContext).load(item).into(imageView);
    }
}
