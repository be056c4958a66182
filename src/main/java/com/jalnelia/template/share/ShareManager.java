/*
 * share opens a ShareDialog. Its callback closes the dialog, picks the WeChat scene from the
 * tapped option and calls send. send builds a text message from the title and description and
 * hands it to the IWXAPI. The constructor registers the app id, so every later request goes out
 * under it.
 */
package com.jalnelia.template.share;

import android.app.Activity;
import android.text.TextUtils;

import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.view.ShareDialog;
import com.jalrivia.car.wxapi.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a ShareInfo to WeChat: the share sheet offers a chat (option 1) or the moments (option 2).
 */
public class ShareManager {

    private final Activity activity;
    private final IWXAPI api;

    public ShareManager(Activity activity) {
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
    }

    public void share(final ShareInfo info) {
        // A one-element array lets the anonymous listener reach the dialog, which is assigned only
        // after the listener object is built.
        final ShareDialog[] dialog = new ShareDialog[1];
        dialog[0] = new ShareDialog(activity, new ShareDialog.OnOperateListen() {
            @Override
            public void onClick(int index) {
                dialog[0].dismiss();
                // Option 1 goes to a chat; any other index goes to the moments.
                send(info, index == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        dialog[0].show();
    }

    /**
     * The message is text: the title and the description, each on its own line when present.
     */
    private void send(ShareInfo info, int scene) {
        // With WeChat missing, the user gets a toast and no request is built.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showShortToast(activity, "您还没有安装微信");
            return;
        }
        StringBuilder text = new StringBuilder();
        append(text, info.getTitle());
        append(text, info.getDescription());
        WXTextObject textObject = new WXTextObject();
        textObject.text = text.toString();
        WXMediaMessage message = new WXMediaMessage(textObject);
        message.title = info.getTitle();
        message.description = text.toString();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based tag, e.g. text1700000000000, that tells this request apart from others.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // sendReq returns false when the request could not be handed over, and the user then sees
        // a failure toast.
        if (!api.sendReq(req)) {
            ToastUtil.showShortToast(activity, "分享失败");
        }
    }

    /**
     * Skips null or empty parts and adds a newline only between two parts. A title A with no
     * description gives "A"; A and B give "A\nB".
     */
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
