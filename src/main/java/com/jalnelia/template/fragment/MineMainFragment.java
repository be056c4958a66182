/*
 * Runs the user's "mine" page. It inflates the layout, registers one click handler for every
 * tappable view, and sends a "mycenter" request through APIConnection each time the fragment
 * resumes. Replies come back through handleMessages as message 102, which fills in the name,
 * phone, balance, avatar and order badges. Some card taps start an activity directly. Others send
 * a "partnerquery" or "shopquery" request, and the "code" in the reply picks which activity to
 * open. isAuth and headUrl are filled only from the mycenter reply and are read later by onClick,
 * so until that reply arrives they hold their defaults.
 */
package com.jalnelia.template.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.activity.ImportCenterActivity;
import com.jalnelia.template.activity.ImportEnterApplyActivity;
import com.jalnelia.template.activity.InReViewActivity;
import com.jalnelia.template.activity.MyOrderActivity;
import com.jalnelia.template.activity.MyometlistActivity;
import com.jalnelia.template.activity.PartnerApplyActivity;
import com.jalnelia.template.activity.PartnerCenterActivity;
import com.jalnelia.template.activity.RealNameActivity;
import com.jalnelia.template.activity.SettingActivity;
import com.jalnelia.template.activity.WalletActivity;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.bean.PartnerQueryBean;
import com.jalnelia.template.i052.CircleImageView;
import com.jalnelia.template.mine.i149Activity;
import com.jalnelia.template.mine.i150Activity;
import com.jalnelia.template.service.i904Activity;
import com.jalnelia.template.share.ShareInfo;
import com.jalnelia.template.share.ShareManager;
import com.jalrivia.car.R;

import java.util.HashMap;

/**
 * Implements View.OnClickListener so that the single onClick below serves every view registered in
 * initView, telling them apart by view id.
 */
public class MineMainFragment extends BaseFragment implements View.OnClickListener{
    private TextView nickName, phoneText, moneyText,realText;
    CircleImageView headImage;
    /**
     * Stays null until the first successful mycenter reply, so SettingActivity receives a null
     * "headUrl" if opened before then.
     */
    private String headUrl;
    /**
     * Only num1Text to num3Text are updated by handleMessages, from the waitpay, waitsend and
     * waittake counts.
     */
    private TextView num1Text,num2Text,num3Text,num4Text,num5Text;
    /**
     * Starts false and is replaced on every successful mycenter reply; onClick passes it to
     * RealNameActivity as the "isAuth" extra.
     */
    private boolean isAuth=false;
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
        // Passes attachToRoot as false because the fragment framework attaches the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_mine_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before any reply is handled, because handleMessages writes straight into the views
     * looked up here.
     */
    private void initView(View view) {
        realText = (TextView) view.findViewById(R.id.shiming);
        realText.setOnClickListener(this);
        view.findViewById(R.id.iv_right).setOnClickListener(this);
        view.findViewById(R.id.order_layout).setOnClickListener(this);
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(R.id.layout2).setOnClickListener(this);
        view.findViewById(R.id.layout3).setOnClickListener(this);
        view.findViewById(R.id.layout4).setOnClickListener(this);
        view.findViewById(R.id.layout5).setOnClickListener(this);

        view.findViewById(R.id.card1).setOnClickListener(this);
        view.findViewById(R.id.card2).setOnClickListener(this);
        view.findViewById(R.id.card3).setOnClickListener(this);
        view.findViewById(R.id.card4).setOnClickListener(this);
        view.findViewById(R.id.card5).setOnClickListener(this);
        view.findViewById(R.id.card6).setOnClickListener(this);
        view.findViewById(R.id.card7).setOnClickListener(this);

        nickName = (TextView) view.findViewById(R.id.nickname);
        phoneText = (TextView) view.findViewById(R.id.phone);
        moneyText = (TextView) view.findViewById(R.id.money);
        headImage = (CircleImageView) view.findViewById(R.id.headview);

        num1Text = (TextView) view.findViewById(R.id.order_num1);
        num2Text = (TextView) view.findViewById(R.id.order_num2);
        num3Text = (TextView) view.findViewById(R.id.order_num3);
        num4Text = (TextView) view.findViewById(R.id.order_num4);
        num5Text = (TextView) view.findViewById(R.id.order_num5);
    }

    @Override
    public void onClick(View v) {
        // Cases that set it share the single startActivity call at the end; card3 to card6 act on
        // their own and leave it null.
        Intent it = null;
        switch (v.getId()){
            case R.id.shiming:
                it=new Intent(baseActivity, RealNameActivity.class);
                it.putExtra("isAuth",isAuth);
                break;
            case R.id.iv_right:
                it=new Intent(baseActivity, SettingActivity.class);
                it.putExtra("headUrl",headUrl);
                break;
            case R.id.order_layout:
                it=new Intent(baseActivity, MyOrderActivity.class);
                // Each order entry opens MyOrderActivity with its own "position" extra:
                // order_layout passes 0, and layout1 to layout4 pass 1 to 4, so tapping layout2
                // opens it with position 2.
                it.putExtra("position",0);
                break;
            case R.id.layout1:
                it=new Intent(baseActivity, MyOrderActivity.class);
                it.putExtra("position",1);
                break;
            case R.id.layout2:
                it=new Intent(baseActivity, MyOrderActivity.class);
                it.putExtra("position",2);
                break;
            case R.id.layout3:
                it=new Intent(baseActivity, MyOrderActivity.class);
                it.putExtra("position",3);
                break;
            case R.id.layout4:
                it=new Intent(baseActivity, MyOrderActivity.class);
                it.putExtra("position",4);
                break;
            case R.id.layout5:
                it=new Intent(baseActivity, MyometlistActivity.class);
                break;
            case R.id.card7:
                it=new Intent(baseActivity, i150Activity.class);
                break;
            case R.id.card1:
                it=new Intent(baseActivity, WalletActivity.class);
                break;
            case R.id.card2:
                it=new Intent(baseActivity, i149Activity.class);
                break;
            case R.id.card3:
                // Only sends the request; the screen to open is chosen later in handleMessages
                // once the reply arrives.
                partnerQuery();
                break;
            case R.id.card4:
                shopquery();
                break;
            case R.id.card5:
                // card5 starts its activity right away instead of going through it, so the null
                // check below skips it.
                Intent intent = new Intent(getActivity(), i904Activity.class);
                startActivity(intent);
                break;
            case R.id.card6:
                ShareManager shareManager = new ShareManager(getActivity());
                // Builds a ShareInfo from the number 6 and a title string and hands it to a
                // ShareManager tied to the current activity.
                shareManager.share(new ShareInfo(
                        6, "宜车宝"));
                break;
        }
        if (it != null)
            startActivity(it);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so balance, avatar and badges are refreshed
        // after returning from any screen opened here.
        getMineInfo();
    }

    private void getMineInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "mycenter");
        // Sends the map itself, while the two query methods below wrap their maps in JSONObject
        // first.
        APIConnection.send(map);
    }

    //申请合伙人信息查询
    private void partnerQuery() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("obj","user");
        params.put("act","partnerquery");
        JSONObject jo = new JSONObject(params);
        // No result is returned; the reply is handled by the "partnerquery" branch of
        // handleMessages.
        APIConnection.send(jo);
    }

    private void shopquery() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "shopquery");
        JSONObject jo = new JSONObject(map);
        APIConnection.send(jo);
    }
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // 102: server response
        if (msg.what == 102) {
            // Assumes every message 102 carries a JSONObject; the reply's "act", and for the
            // queries its "obj", decide which branch handles it.
            JSONObject jo = (JSONObject) msg.obj;
            // The raw reply text is kept so the "01" branches can parse it with Gson into
            // PartnerQueryBean.
            String jsonStr = jo.toString();
            // The mycenter branch matches on "act" only, while the two query branches also require
            // "obj" to be "user".
            if (jo.optString("act").equals("mycenter")) {
                // A reply counts as a success only when "error" is absent or empty; otherwise
                // every view keeps its old content.
                if (TextUtils.isEmpty(jo.optString("error"))) {
                    // parseBoolean yields true only for "true", ignoring case, so a missing or
                    // empty "auth" leaves the user unverified and the label shows the unverified
                    // text.
                    isAuth = Boolean.parseBoolean(jo.optString("auth"));
                    if(isAuth){
                        realText.setText("实名信息");
                    }else{
                        realText.setText("实名认证");
                    }
                    nickName.setText(jo.optString("realname"));
                    phoneText.setText(jo.optString("phone"));
                    // Puts the "money" string after a balance label and the fullwidth yuan sign,
                    // so "12.50" is shown as 余额￥12.50.
                    moneyText.setText("余额\uffe5" + jo.optString("money"));
                    // The avatar URL is the image base path with the "fid" appended, and the bare
                    // fid is also stored in shared preferences under "Account"/"headFid".
                    headUrl= MyApplication.imagePah+jo.optString("fid");
                    SharepreferenceUserInfo.putValue(getActivity(),"Account","headFid",jo.optString("fid"));
                    // optInt falls back to 0, so a missing count hides the badge; waitpay 3 shows
                    // "3", while 0 or any negative value sets it to GONE.
                    if(jo.optInt("waitpay",0)>0){
                        num1Text.setText(""+jo.optInt("waitpay",0));
                        num1Text.setVisibility(View.VISIBLE);
                    }else{
                        num1Text.setVisibility(View.GONE);
                    }
                    if(jo.optInt("waitsend",0)>0){
                        num2Text.setText(""+jo.optInt("waitsend",0));
                        num2Text.setVisibility(View.VISIBLE);
                    }else{
                        num2Text.setVisibility(View.GONE);
                    }
                    if(jo.optInt("waittake",0)>0){
                        num3Text.setText(""+jo.optInt("waittake",0));
                        num3Text.setVisibility(View.VISIBLE);
                    }else{
                        num3Text.setVisibility(View.GONE);
                    }
                    // Loaded last, once headUrl has been rebuilt from this reply.
                    MyApplication.getInstance().getImageLoader().displayImage(headUrl, headImage);
                }
            }else if (jo.s("obj").equals("user") && jo.s("act").equals("partnerquery") && !isHidden()) {
                String code = jo.optString("code");
                // "03" opens the partner center, "02" the in-review screen and "04" the
                // application form, while "01" reopens the form marked as refused. Any other code
                // opens nothing.
                if ("03".equals(code)) {
                    Intent intent = new Intent(getContext(), PartnerCenterActivity.class);
                    startActivity(intent);
                } else if ("02".equals(code)) { // 审核中
                    Intent intent = new Intent(getContext(), InReViewActivity.class);
                    startActivity(intent);
                } else if ("04".equals(code)) { // 未开始申请
                    Intent intent = new Intent(getContext(), PartnerApplyActivity.class);
                    startActivity(intent);
                } else if ("01".equals(code)) {//审核失败
                    // Only the refused case parses the full reply, in order to pass its "info" on
                    // to the form along with "refuse" set to true.
                    PartnerQueryBean partnerQueryBean = baseGson.fromJson(jsonStr, PartnerQueryBean.class);
                    Intent intent = new Intent(getContext(), PartnerApplyActivity.class);
                    intent.putExtra("refuse", true);
                    intent.putExtra("info", partnerQueryBean.getInfo());
                    startActivity(intent);
                }
            } else if (jo.s("obj").equals("user")
                    && jo.s("act").equals("shopquery")) {
                // The code is acted on only when "ustr" is empty; any non-empty "ustr" makes the
                // reply open nothing.
                if (TextUtils.isEmpty(jo.optString("ustr"))) {
                    String code = jo.optString("code");
                    if ("03".equals(code)) {
                        // 进口商个人业务中心
                        Intent intent = new Intent(getContext(), ImportCenterActivity.class);
                        startActivity(intent);
                    } else if ("02".equals(code)) { // 审核中
                        Intent intent = new Intent(getContext(), InReViewActivity.class);
                        // Adds a "title" extra for the importer review, which the partner branch's
                        // InReViewActivity start leaves out.
                        intent.putExtra("title", "进口商入驻");
                        startActivity(intent);
                    } else if ("04".equals(code)) { // 未开始申请
                        // 进口商入驻
                        Intent intent = new Intent(getContext(), ImportEnterApplyActivity.class);
                        startActivity(intent);
                    } else if ("05".equals(code)) {

                    } else if ("01".equals(code)) {// 审核失败
                        // Reuses PartnerQueryBean to read "info" from the importer reply, then
                        // opens the importer application form with "refuse" set to true.
                        PartnerQueryBean partnerQueryBean = baseGson.fromJson(jsonStr, PartnerQueryBean.class);
                        Intent intent = new Intent(getContext(), ImportEnterApplyActivity.class);
                        intent.putExtra("refuse", true);
                        intent.putExtra("info", partnerQueryBean.getInfo());
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
