/*
 * Shows the user's profile. onCreate binds the head image and five text rows, then sends a
 * user/mycenter request through APIConnection. The reply arrives later in handleMessages, which
 * fills the rows or toasts the error text. The request goes out only after the views are bound, so
 * the handler can always write to them.
 */
package com.jalnelia.template.mine;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 个人信息: the account's profile as the "mycenter" reply gives it.
 */
public class i141Activity extends BaseActivity {
    ImageView headImage;
    TextView text1, text2, text3, text4, text5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("个人信息", R.layout.i141_main_layout);
        headImage = (ImageView) findViewById(R.id.head);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        getMineInfo();
    }

    private void getMineInfo() {
        // params is the inherited request map, cleared so keys left by an earlier request are not
        // sent with this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "mycenter");
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages with what 102 are read. The obj/act check then drops replies to any other
        // request handled here.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("mycenter")) {
                // An empty "error" counts as success.
                if (TextUtils.isEmpty(jo.optString("error"))) {
                    text1.setText("姓名：" + jo.optString("realname"));
                    text2.setText("手机号：" + jo.optString("phone"));
                    text3.setText("用户ID：" + jo.optString("person_id"));
                    text4.setText("店铺名称：" + jo.optString("shopname"));
                    // The balance is shown as the reply's string plus the 元 unit, with no number
                    // formatting.
                    text5.setText("账户余额：" + jo.optString("money") + "元");
                    // The picture URL is MyApplication.imagePah with the reply's fid appended.
                    MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah + jo.optString("fid"), headImage);
                } else {
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
