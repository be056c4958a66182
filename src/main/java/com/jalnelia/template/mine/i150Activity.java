/*
 * Sends the user's written feedback and reports the server's answer in a dialog. sendRequest
 * rejects text that is blank after trimming. Otherwise it posts the text under "proposal". On
 * success handleMessages shows the "info" text and posts message 1003 one second later, and that
 * message finishes the screen. On failure the "error" text is shown and the screen stays open.
 */
package com.jalnelia.template.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;

public class i150Activity extends BaseActivity{
    EditText editText;
    CommonDialog commonDialog;
    TextView titleText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewWithNoTitle(R.layout.i150_main_layout);
        editText=(EditText)findViewById(R.id.edit);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleText= (TextView) findViewById(R.id.tv_title);
        titleText.setText("意见反馈");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // The isFinishing check keeps finish from running a second time when this click and
            // the delayed 1003 message both arrive.
            case R.id.diaglog_confirm:
                if (!isFinishing()){
                    finish();
                }
                break;
            case R.id.submit:
                sendRequest();
                break;
            case R.id.iv_back:
                leftClick();
                break;
        }
    }
    private void sendRequest(){
        params.clear();
        // Only whitespace is rejected. The text that is sent is not trimmed and keeps its
        // surrounding spaces.
        if (TextUtils.isEmpty(editText.getText().toString().trim())){
            Toast.makeText(this,"请输入您的建议!",Toast.LENGTH_SHORT).show();
        }else {
            params.put("proposal",editText.getText().toString());
            params.put("obj","user");
            params.put("act","myproposal");
            APIConnection.send(params);
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if(msg.what==102){
            JSONObject jo = (JSONObject) msg.obj;
            if(jo.optString("act").equals("myproposal")){
                if (!TextUtils.isEmpty(jo.optString("info"))){
                    String[]ss={"提交成功","谢谢您的建议","我们会继续努力"};
                    commonDialog=new CommonDialog(this,jo.optString("info"),true);
                    commonDialog.show();
                    // The delayed 1003 message returns to the branch below, which closes the
                    // screen after the success dialog has been visible for about a second.
                    handler.sendEmptyMessageDelayed(1003,1000);
                }else {
                    commonDialog=new CommonDialog(this,jo.optString("error"),true);
                    commonDialog.show();
                }
            }
        }else if (msg.what==1003){
            if (!isFinishing()){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog still showing is dismissed so it is not left attached to the destroyed
        // activity's window.
        if (commonDialog!=null){
            commonDialog.dismiss();
        }
    }
}
