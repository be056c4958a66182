/*
 * Shows a full-width sheet pinned to the bottom of the screen, with a close control and two
 * options, and reports the chosen option to OnOperateListen by index. Only the close control
 * dismisses the dialog; choosing an option leaves it open for the caller to close.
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

public class SelectMapDialog extends Dialog implements View.OnClickListener{

    private OnOperateListen mOnOperateListen;

    public SelectMapDialog(Context context, final OnOperateListen onOperateListen){
        super(context);
        mOnOperateListen = onOperateListen;

        View winView = LayoutInflater.from(context)
                .inflate(R.layout.show_map_layout_dialog, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Bottom gravity together with the match-parent width makes the dialog span the lower edge
        // of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);

        winView.findViewById(R.id.close).setOnClickListener(this);
        winView.findViewById(R.id.layout1).setOnClickListener(this);
        winView.findViewById(R.id.layout2).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener is called without a null check, so the constructor needs a non-null
        // listener before either option is tapped.
        if (id == R.id.close) {
            dismiss();
        } else if (id == R.id.layout1) {
            // Options here report 0 and 1, whereas ShareDialog reports 1 and 2.
            mOnOperateListen.onClick(0);

        }
        else if (id == R.id.layout2) {
            mOnOperateListen.onClick(1);

        }
    }

    public interface OnOperateListen {
        /**
         * @param index 0 for the first option, 1 for the second
         */
        void onClick(int index);
    }
}
