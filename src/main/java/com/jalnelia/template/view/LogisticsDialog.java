/*
 * Shows a full-width, title-less dialog with four text fields for logistics details, in one of two
 * modes chosen at construction. With exactly four arguments, the fields are filled from them and
 * the submit button is hidden, so nothing can be sent. Otherwise the submit button is wired to
 * onClick, which checks the fields in order and hands a map of their values to the OnSubmitListen
 * callback. The dialog never dismisses itself after a submit.
 */
package com.jalnelia.template.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrivia.car.R;

import java.util.HashMap;

public class LogisticsDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    OnSubmitListen mOnClickListener;

    EditText text1;
    EditText text2;
    EditText text3;
    EditText text4;


    /**
     * Calling with no extra arguments gives an empty array rather than null, so it takes the
     * editable branch just as a null array does. In the four-argument case each argument must be a
     * String, or the cast throws ClassCastException.
     */
    public LogisticsDialog(Context context, final LogisticsDialog.OnSubmitListen listener, Object... params){
        super(context);
        mContext = context;
        mOnClickListener = listener;

        View winView = LayoutInflater.from(context)
                .inflate(R.layout.logistics_dialog_layout, null);

        text1 = (EditText)winView.findViewById(R.id.edit1);
        text2 = (EditText)winView.findViewById(R.id.edit2);
        text3 = (EditText)winView.findViewById(R.id.edit3);
        text4 = (EditText)winView.findViewById(R.id.edit4);

        if(params == null || params.length != 4){
            winView.findViewById(R.id.submit).setOnClickListener(this);
        }else {

            winView.findViewById(R.id.submit).setVisibility(View.GONE);

            text1.setText((String)params[0]);
            text2.setText((String)params[1]);
            text3.setText((String)params[2]);
            text4.setText((String)params[3]);
        }

        // The no-title feature must be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(winView);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params1 = getWindow().getAttributes();
        params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params1);

    }

    @Override
    public void onClick(View view) {
        HashMap<String, Object> params = new HashMap<>();

        // Validation stops at the first empty field and shows its toast, so the listener is
        // reached only when all four fields hold text. The map is keyed company, name, phone and
        // number, in field order.
        if(TextUtils.isEmpty(text1.getText().toString())){
            Toast.makeText(mContext, "请填写物流公司名称!", Toast.LENGTH_SHORT).show();
        }else {
            params.put("company", text1.getText().toString());

            if(TextUtils.isEmpty(text2.getText().toString())){
                Toast.makeText(mContext, "请填写司机姓名!", Toast.LENGTH_SHORT).show();
            }else {
                params.put("name", text2.getText().toString());

                if(TextUtils.isEmpty(text3.getText().toString())){
                    Toast.makeText(mContext, "请填写司机电话!", Toast.LENGTH_SHORT).show();
                }else {
                    params.put("phone", text3.getText().toString());


                    if(TextUtils.isEmpty(text4.getText().toString())){
                        Toast.makeText(mContext, "请填写车牌号!", Toast.LENGTH_SHORT).show();
                    }else {
                        params.put("number", text4.getText().toString());

                        // With a null listener, a fully valid submit does nothing.
                        if (mOnClickListener != null) {
                            mOnClickListener.onSubmit(params);
                        }
                    }
                }
            }
        }

    }

    public interface OnSubmitListen {
        void onSubmit(HashMap<String, Object> infos);
    }
}
