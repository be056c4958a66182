/*
 * Shows a report form for the car whose id arrives in the "carId" intent extra: a free-text box
 * plus two toggle images, each marking one fixed reason. Tapping submit sends the text, both
 * reason strings and the car id through APIConnection, using the params map inherited from
 * BaseActivity. The reply comes back to handleMessages as a what-102 message carrying a
 * JSONObject. A non-empty "info" is shown in a dialog and a self-posted 1003 message closes the
 * screen a second later; otherwise the "error" text is shown and the screen stays open.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;

public class i125Activity  extends BaseActivity {

    private String carId;
    /**
     * Each holds the string actually sent for its reason. Both start as the same placeholder that
     * onClick restores when the reason is unticked.
     */
    private String infosham = "空";
    private String pricesham = "空";
    private EditText content;
    private ImageView imageView1,imageView2;
    /**
     * Both start false, so the first tap on an image selects it.
     */
    private boolean flag1,flag2;
    CommonDialog commonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carId = getIntent().getStringExtra("carId");
        initView();
    }

    private void initView() {
        initViewWithNoTitle(R.layout.i125_main_layout);
        content = (EditText)findViewById(R.id.content);
        imageView1 = (ImageView)findViewById(R.id.image1);
        imageView2 = (ImageView)findViewById(R.id.image2);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.submit:
                sendRequest();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.image1:
                // Each tap flips the flag and then rewrites both the sent string and the icon from
                // it, keeping all three in step.
                flag1 = !flag1;
                infosham = flag1?"车源虚假或已不存在":"空";
                if(flag1){
                    imageView1.setImageResource(R.mipmap.i125_selected);
                }else {
                    imageView1.setImageResource(R.mipmap.i125_unselect);
                }
                break;
            case R.id.image2:
                flag2 = !flag2;
                pricesham = flag2?"车源价格虚假":"空";
                if(flag2){
                    imageView2.setImageResource(R.mipmap.i125_selected);
                }else {
                    imageView2.setImageResource(R.mipmap.i125_unselect);
                }
                break;
        }
    }

    private void sendRequest(){
        // params is shared with other requests made through the base class, so it is cleared first
        // to drop keys left over from them. If the text check below fails, nothing is sent.
        params.clear();
        params.put("obj","user");
        params.put("act","carreport");
        // Only the trimmed text is checked, but the untrimmed text is sent. For example, "  late
        // " passes and goes out with its spaces.
        if(TextUtils.isEmpty(content.getText().toString().trim())){
            Toast.makeText(this,"请输入举报内容",Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("commnet",content.getText().toString());
        params.put("infosham",infosham);
        params.put("pricesham",pricesham);
        params.put("carid",carId);
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Replies are matched on obj and act so that responses to other requests are ignored here.
        if(msg.what == 102){
            JSONObject jo = (JSONObject) msg.obj;
            if(jo.optString("obj").equals("user")){
                if(jo.optString("act").equals("carreport")){
                    if(!Util.isEmpty(jo.optString("info"))){
                        commonDialog = new CommonDialog(this,jo.optString("info"),true);
                        commonDialog.show();
                        // The one-second delay leaves the success dialog visible before the 1003
                        // branch below closes the activity.
                        handler.sendEmptyMessageDelayed(1003,1000);
                    }else {
                        commonDialog = new CommonDialog(this,jo.optString("error"),false);
                        commonDialog.show();
                    }
                }
            }
        }else if(msg.what == 1003){
            // The guard skips finish() when the activity is already closing, for example after the
            // user pressed back during the delay.
            if(!isFinishing()){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
