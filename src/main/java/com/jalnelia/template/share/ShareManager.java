package com.jalnelia.template.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a ShareInfo as text through the system share chooser.
 */
public class ShareManager {

    private final Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Subject is the title; the text is the title, the description and the picture address,
     * each on its own line when present.
     */
    public void share(ShareInfo info) {
        StringBuilder text = new StringBuilder();
        append(text, info.getTitle());
        append(text, info.getDescription());
        append(text, info.getImageUrl());

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(info.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }

    private static void append(StringBuilder text, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(part);
    }
}
