/*
 * Binds friend rows to an avatar and a display name, building the avatar URL from
 * MyApplication.imagePah and the head file id.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.FriendsBean;
import com.jalnelia.template.i052.CircleImageView;
import com.jalrivia.car.R;

import java.util.List;

public class FriendsAdapter extends BaseQuickAdapter<FriendsBean.FriendInfo, BaseViewHolder> {

    public FriendsAdapter(int layoutResId, @Nullable List<FriendsBean.FriendInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBean.FriendInfo item) {
        final CircleImageView imageView = (CircleImageView) helper.getView(R.id.headImage);
        String url = MyApplication.imagePah + item.getHeadfid();
        // Each bind logs the full avatar URL at debug level under the "sdk-api" tag before Glide
        // loads it, so every bound row writes one log line.
        Log.d("sdk-api","url:"+url);
        Glide.with(mContext).load(url).into(imageView);
        helper.setText(R.id.name, item.getDisplay_name());
    }
}
