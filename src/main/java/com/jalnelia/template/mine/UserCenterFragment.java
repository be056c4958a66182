/*
 * Shows the signed-in user's profile and balance, and opens the account screens from a grid of
 * buttons. Every time the fragment resumes it sends a "mycenter" request. The reply, read in
 * handleMessages, fills the name, phone, id and money texts and loads the head image. Clicks build
 * an Intent for the tapped id and start it from the host activity. The exit button also logs out
 * and clears the stored credentials before opening the login screen.
 */
package com.jalnelia.template.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.car.CarManagerActivity;
import com.jalnelia.template.car.MyGarageActivity;
import com.jalnelia.template.car.MySaleCarList;
import com.jalnelia.template.user.LoginActivity;
import com.jalrivia.car.R;

import java.util.HashMap;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    ImageView headImage;
    /**
     * text1 to text4 and text16 only display reply fields. The other numbered views are wired as
     * buttons in initView.
     */
    TextView text1, text2, text3, text4,text16;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_center_fragment_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        headImage = (ImageView) view.findViewById(R.id.head);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        text4 = (TextView) view.findViewById(R.id.text4);
        // text5, text6, text8, text13, text14, text15 and text20 get this listener but have no
        // case in onClick, so tapping them starts nothing.
        view.findViewById(R.id.text5).setOnClickListener(this);
        view.findViewById(R.id.text6).setOnClickListener(this);
        view.findViewById(R.id.text7).setOnClickListener(this);
        view.findViewById(R.id.text8).setOnClickListener(this);
        view.findViewById(R.id.text9).setOnClickListener(this);
        view.findViewById(R.id.text10).setOnClickListener(this);
        view.findViewById(R.id.text11).setOnClickListener(this);
        view.findViewById(R.id.text12).setOnClickListener(this);
        view.findViewById(R.id.text13).setOnClickListener(this);
        view.findViewById(R.id.text14).setOnClickListener(this);
        view.findViewById(R.id.text15).setOnClickListener(this);
        text16=(TextView)view.findViewById(R.id.text16);
        view.findViewById(R.id.text17).setOnClickListener(this);
        view.findViewById(R.id.text18).setOnClickListener(this);
        view.findViewById(R.id.text19).setOnClickListener(this);
        view.findViewById(R.id.text20).setOnClickListener(this);
        view.findViewById(R.id.exit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate means that coming back from a child screen,
        // such as the wallet, reloads the balance and profile.
        getMineInfo();
    }

    @Override
    public void onClick(View v) {
        // Intent stays null for ids with no case. The check after the switch then skips
        // startActivity.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.text9:
                intent = new Intent(baseActivity, MyGarageActivity.class);
                break;
            case R.id.exit:
                intent = new Intent(baseActivity, LoginActivity.class);
                // Logging out and nulling the stored "Uname" and "Passwd" under "Account" come
                // before the host finishes. startActivity still runs afterward, since finish only
                // schedules the activity's end.
                APIConnection.logout();
                SharepreferenceUserInfo.putValue(baseActivity, "Account", "Uname", null);
                SharepreferenceUserInfo.putValue(baseActivity, "Account", "Passwd", null);
                baseActivity.finish();
                break;
            case R.id.text10:
                intent = new Intent(baseActivity, CarManagerActivity.class);
                break;
            case R.id.text11:
                intent = new Intent(baseActivity, MySaleCarList.class);
                break;
            case R.id.text12:
                intent = new Intent(baseActivity, MyFindCarRecordActivity.class);
                break;
            case R.id.text7:
                intent = new Intent(baseActivity, i141Activity.class);
                break;
            case R.id.text17:
                intent = new Intent(baseActivity,MyWalletActivity.class);
                break;
            case R.id.text18:
                intent = new Intent(baseActivity, i149Activity.class);
                break;
            case R.id.text19:
                intent = new Intent(baseActivity, i150Activity.class);
                break;
        }
        if (intent != null) {
            baseActivity.startActivity(intent);
        }
    }

    //我的个人信息
    private void getMineInfo() {
        // This request uses its own local map rather than a shared params field, so it carries
        // only "obj" and "act".
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "mycenter");
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            // Only "act" is checked here, not "obj". Any reply with act "mycenter" fills the
            // views.
            if (jo.optString("act").equals("mycenter")) {
                // An empty "error" counts as success. Otherwise only a toast shows, and the
                // previous values stay on screen.
                if (TextUtils.isEmpty(jo.optString("error"))) {
                    text1.setText(jo.optString("shopname"));
                    text2.setText(jo.optString("realname"));
                    text3.setText(jo.optString("phone"));
                    text4.setText(jo.optString("person_id"));
                    text16.setText(jo.optString("money"));
                    // The image address is MyApplication.imagePah with the reply's "fid" appended.
                    MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah + jo.optString("fid"), headImage);
                } else {
                    Toast.makeText(baseActivity, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
