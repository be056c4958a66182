/*
 * Builds a two-button confirmation dialog with a title and a message. The one-argument constructor
 * inflates the layout and binds the views. It routes both buttons to onClick, sizes the window and
 * shows the dialog at once, so the setters are called on a dialog already on screen. Most setters
 * return this for chaining. Button taps go to the OnClickItemListener when one is set; otherwise
 * any tap cancels the dialog.
 */
package com.jalnelia.template.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.view.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrivia.car.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    private TextView leftBtn, rightBtn;
    private TextView title, content, name, dividerLine;

    /**
     * When set, the listener receives left and right taps instead of the dialog closing itself.
     * The listener must then dismiss the dialog.
     */
    private OnClickItemListener clickItemListen;

    private ImageView head;

    private Context mContext;
    private TextView friendSign;
    private RelativeLayout friend_layout;
    private TextView groupName;
    private TextView groupRemark;
    private LinearLayout group_layout;
    private ImageView head2;
    private RelativeLayout search_group_layout;
    private ImageView sex;
    private LinearLayout text_layout;

    /**
     * 按钮点击的监听器，为空时点击按钮关闭对话框
     */
    public interface OnClickItemListener {
        /**
         * 在监听器中处理右边按钮响应的方法
         */
        void rightClick();

        /**
         * 左边的按钮
         */
        void leftClick();
    }

    /**
     * Only this constructor inflates the layout and binds the views. The other two pass straight
     * to Dialog.
     */
    public CommonDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_layout, null);
        title = (TextView) view.findViewById(android.R.id.text1);
        content = (TextView) view.findViewById(android.R.id.text2);
        rightBtn = (TextView) view.findViewById(R.id.right_txt);
        leftBtn = (TextView) view.findViewById(R.id.left_txt);
        dividerLine = (TextView) view.findViewById(R.id.divider_line);
        name = (TextView) view.findViewById(R.id.text3);
        head = (ImageView) view.findViewById(R.id.head);

        rightBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        // Outside touches are ignored, so the dialog ends only through a button or the back key.
        setCanceledOnTouchOutside(false);
        // The no-title feature is requested before setContentView, as Dialog requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The cast binds before the multiplication, so the dimension is truncated and then
        // doubled. With a 1080-pixel screen and dp_25 at 65.6 pixels, the width is 1080 - 65*2 =
        // 950.
        int width = WindowUtils.getScreenWidthAndHeight()[0]
                - (int) context.getResources().getDimension(R.dimen.dp_25) * 2;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        show();
    }


    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // A tap on any other view id cancels even when a listener is set.
        if (clickItemListen != null) {
            if (viewId == R.id.left_txt) {
                clickItemListen.leftClick();
            } else if (viewId == R.id.right_txt) {
                clickItemListen.rightClick();
            } else {
                cancel();
            }
        } else {
            cancel();
        }

    }


    /**
     * Setting a title also makes it visible, so an untitled dialog keeps whatever visibility the
     * layout gives it.
     */
    public CommonDialog setTitleString(int msgId) {
        title.setText(msgId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setTitleString(String msg) {
        title.setText(msg);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setRightBtnEnable(boolean enable) {
        rightBtn.setEnabled(enable);
        return this;
    }

    public CommonDialog setContentString(int msgId) {
        content.setText(msgId);
        return this;
    }

    /**
     * This String form also makes the message visible, together with its enclosing layout when
     * that field is set.
     */
    public CommonDialog setContentString(String msg) {
        content.setText(msg);
        content.setVisibility(View.VISIBLE);
        if (text_layout != null) {
            text_layout.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The divider is hidden together with the left button, so a lone right button has no divider
     * beside it.
     */
    public CommonDialog setLeftBtnVisiable(boolean visiable) {
        if (visiable) {
            leftBtn.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
        return this;
    }

    public CommonDialog setLeftText(String rightStr) {
        leftBtn.setText(rightStr);
        return this;
    }

    public CommonDialog setLeftText(int leftId) {
        leftBtn.setText(leftId);
        return this;
    }

    public CommonDialog setRightText(int rightId) {
        rightBtn.setText(rightId);
        return this;
    }

    /**
     * colorId is a colour resource id. It is resolved through the message view's Resources.
     */
    public void setRightBtnColor(int colorId) {
        rightBtn.setTextColor(content.getResources().getColor(colorId));
    }

    public void setLeftBtnColor(int colorId) {
        leftBtn.setTextColor(content.getResources().getColor(colorId));
    }

    public CommonDialog setRightText(String rightStr) {
        rightBtn.setText(rightStr);
        return this;
    }

    private void showFriendsLayout() {
        text_layout.setVisibility(View.GONE);
        friend_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the text block and shows the group block. The avatar is loaded from the application's
     * image path joined with the "headFid" value.
     */
    public void showSearchGroupLayout(JSONObject jo) {
        text_layout.setVisibility(View.GONE);
        search_group_layout.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(MyApplication.imagePah + jo.optString("headFid"), head2);
        groupName.setText(jo.optString("name"));
    }

    public CommonDialog setClickItemListen(OnClickItemListener clickItemListen) {
        this.clickItemListen = clickItemListen;
        return this;
    }
}
