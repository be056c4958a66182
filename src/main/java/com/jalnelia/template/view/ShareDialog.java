/*
 * Shows a full-width bottom sheet with a close control and two options. It passes the tapped
 * option's index to OnOperateListen and leaves the dialog open; only close dismisses it.
 */
package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalrivia.car.R;

public class ShareDialog extends Dialog implements View.OnClickListener{

    private OnOperateListen mOnOperateListen;

    public ShareDialog(Context context, final OnOperateListen onOperateListen){
        super(context);
        mOnOperateListen = onOperateListen;
        View winView = LayoutInflater.from(context)
                .inflate(R.layout.share_main_alyout_dialog, null);
        // requestWindowFeature comes before setContentView because Android refuses feature
        // requests after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        winView.findViewById(R.id.close).setOnClickListener(this);
        winView.findViewById(R.id.layout1).setOnClickListener(this);
        winView.findViewById(R.id.layout2).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the three wired views reach here, and an id matching none of the branches is
        // ignored.
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.layout1) {
            // Indices here start at 1, so the first option reports 1 and the second 2, unlike
            // SelectMapDialog's 0 and 1. Code handling both dialogs has to tell these ranges
            // apart.
            mOnOperateListen.onClick(1);

        }
        else if (id == R.id.layout2) {
            mOnOperateListen.onClick(2);

        }
    }

    public interface OnOperateListen {
        /**
         * @param index 1 for the first option, 2 for the second
         */
        void onClick(int index);
    }
}
