/*
 * Binds chat list rows with an avatar from MyApplication.imagePah plus the avatar file id, a
 * title, the last message, a formatted time, and an unread badge.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.ChatHistory;
import com.jalnelia.template.i052.CircleImageView;
import com.jalnelia.template.i052.TimeFormatter;
import com.jalrivia.car.R;

import java.util.List;

public class ChatHistoryAdapter extends BaseQuickAdapter<ChatHistory, BaseViewHolder>  {

    public ChatHistoryAdapter(int layoutResId, @Nullable List<ChatHistory> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatHistory item) {
        final CircleImageView imageView = (CircleImageView) helper.getView(R.id.headImage);
        Glide.with(mContext).load(MyApplication.imagePah + item.getAvatar_fid()).into(imageView);
        // The badge shows only when count is non-empty and above zero; "0" or an empty count hides
        // it. A non-numeric count makes Integer.parseInt throw.
        if(!StringUtils.isEmpty(item.getCount())){
            int count = Integer.parseInt(item.getCount());
            if(count > 0){
                helper.setText(R.id.unread,String.valueOf(count));
                helper.setVisible(R.id.unread, true);
            }else {
                helper.setVisible(R.id.unread, false);
            }
        }else{
            helper.setVisible(R.id.unread, false);
        }
        helper.setText(R.id.name, item.getTitle());
        helper.setText(R.id.content, item.getLast_content());
        // ut is read as seconds and scaled to milliseconds in long arithmetic, so "60" becomes
        // 60000 before TimeFormatter.formatTimeNoYear formats it.
        helper.setText(R.id.time, TimeFormatter.formatTimeNoYear(Long.parseLong(item.getUt())*1000));
    }
}
