/*
 * Binds each ChatMessage to a row of the given layout for BaseQuickAdapter, setting the row's
 * alignment, the sender name, the text and the time.
 */
package com.jalnelia.template.adapter;

import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.template.base.ChatMessage;
import com.jalnelia.template.i052.TimeFormatter;
import com.jalnelia.template.utils.StringUtils;
import com.jalrivia.car.R;

import java.util.List;

/**
 * Chat messages: the user's own on the right, the other side's on the left.
 */
public class ChatMessageAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {

    public ChatMessageAdapter(int layoutResId, @Nullable List<ChatMessage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        LinearLayout layout = helper.getView(R.id.layout_message);
        // getSelf returns a string. Only "true", in any letter case, aligns the row to the end,
        // and any other value, including null, aligns it to the start.
        layout.setGravity(Boolean.parseBoolean(item.getSelf()) ? Gravity.END : Gravity.START);
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_content, item.getContent());
        // ut is unix seconds; an empty ut shows no time.
        if (!StringUtils.isEmpty(item.getUt())) {
            // For example, ut "1600000000" becomes 1600000000000 ms before formatting. A ut that
            // is not a number throws NumberFormatException here.
            helper.setText(R.id.tv_time, TimeFormatter.formatTimeNoYear(Long.parseLong(item.getUt()) * 1000));
        } else {
            // Rows are recycled, so clearing the text stops a reused row from showing the previous
            // message's time.
            helper.setText(R.id.tv_time, "");
        }
    }
}
