/*
 * Runs the withdrawal screen. onCreate loads a bank list and the stored phone, then asks the
 * server for wallet data. The reply fills in the withdrawable amount and may replace the bank
 * list. Submitting checks the form, then opens a dialog for a code sent to the phone. Confirming
 * that code sends the withdrawal request. Every server reply comes back to mHandler, which decides
 * what to do by the reply's "obj" and "act" fields.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.view.CheckCodeDialog;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 提现
 */
public class TakeMoneyActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.nickName)
    EditText nickName;
    @BindView(R.id.bank)
    TextView bankText;
    @BindView(R.id.account)
    EditText account;
    @BindView(R.id.money)
    EditText moneyText;
    @BindView(R.id.clear_layout)
    LinearLayout clearLayout;
    /**
     * Starts as the intent's "banks" extra. A non-empty "receipt" array in the wallet reply
     * replaces it. The picker's selected index reads from this list.
     */
    private List<String> banks;
    /**
     * Comes from the "money" field of the wallet reply. The "all" button copies it into the amount
     * field, and setHint shows it.
     */
    String allMoney;
    /**
     * Only the bank picker sets this. checkCode treats an empty value as no bank chosen.
     */
    String bank;
    /**
     * The last four characters appear in the code dialog. The whole value is sent as "phone" and
     * as "login_name".
     */
    String phone;
    CommonDialog commonDialog;
    CheckCodeDialog checkCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so the picker has a list even if the wallet reply never
        // replaces it.
        banks = getIntent().getStringArrayListExtra("banks");
        phone = SharepreferenceUserInfo.getValue(getApplicationContext(), "Account", "Uname");
        setContentView(R.layout.activity_take_money_layout);
        ButterKnife.bind(this);
        // Registered before getMyWalletInfo sends its request, so the reply reaches mHandler.
        // onDestroy removes it again.
        APIConnection.registerHandler(mHandler);
        moneyText.setCursorVisible(false);
        moneyText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear control shows only while the amount field has text, so clearing makes
                // it hide again.
                if (charSequence.length() == 0) {
                    clearLayout.setVisibility(View.GONE);
                } else {
                    clearLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tvTitle.setText("提现");
        // The reply is handled in mHandler's "mywallet" branch, which sets allMoney and the hint.
        getMyWalletInfo();

    }

    @OnClick({R.id.i102_text9, R.id.bank, R.id.all, R.id.iv_back, 2131296726, R.id.clear_layout})
    public void onViewClicked(View view)
    {
        // i102_text9 starts the submit flow; bank opens the picker, hiding the keyboard first so
        // the picker is not covered.
        switch (view.getId()) {
            case R.id.i102_text9:
                checkCode();
                break;
            case R.id.bank:
                hideInputMethod(this);
                selectBank();
                break;
            case R.id.all:
                moneyText.setText(allMoney);
                break;
            case R.id.clear_layout:
                moneyText.setText("");
                // Restores the balance hint after the field is emptied.
                setHint("可提取金额" + allMoney + "元");
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * The span covers the whole hint, so the hint always draws at 15 dip, whatever text size the
     * field uses.
     */
    private void setHint(String hint) {
        // 新建一个可以添加属性的文本对象
        SpannableString ss = new SpannableString(hint);
        // 新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        // 附加属性到文本
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置hint
        moneyText.setHint(new SpannedString(ss));
    }

    /**
     * Checks name, bank, account and amount in that order. The first empty one shows a toast and
     * stops. Name, account and amount are trimmed only for this test. If the stored phone is empty
     * or has four or fewer characters, nothing happens after the checks pass.
     */
    private void checkCode() {
        if (StringUtils.isEmpty(nickName.getText().toString().trim())) {
            Toast.makeText(this, "请输入姓名!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(bank)) {
            Toast.makeText(this, "请选择开户银行!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(account.getText().toString().trim())) {
            Toast.makeText(this, "请输入开户账号!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(moneyText.getText().toString().trim())) {
            Toast.makeText(this, "请输入提取金额!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Util.isEmpty(phone) && phone.length() > 4) {
            // Confirm reads the dialog's code field. An empty code shows a toast; otherwise
            // sendRequest sends the withdrawal. The resend control calls getCode again.
            checkCodeDialog = new CheckCodeDialog(TakeMoneyActivity.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.cancel:
                            checkCodeDialog.dismiss();
                            break;
                        case R.id.call:
                            EditText editText = (EditText) checkCodeDialog.findViewById(R.id.register_phone);
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                Toast.makeText(context, "请输入验证码!", Toast.LENGTH_SHORT).show();
                            } else {
                                sendRequest(editText.getText().toString());
                            }
                            break;
                        case R.id.register_get_code:
                            getCode();
                            break;
                    }
                }
            }, phone.substring(phone.length() - 4, phone.length()));
            checkCodeDialog.show();
            // A code is requested as soon as the dialog opens, so the user does not have to ask
            // for the first one.
            getCode();
        }
    }

    /**
     * Clears the shared params map first, so keys left over from the wallet request are not sent.
     * Name, account and amount are sent exactly as typed, without trimming.
     */
    private void sendRequest(String code) {
        params.clear();
        params.put("obj", "user");
        params.put("act", "mywithdraw");
        params.put("name", nickName.getText().toString()); //持卡人姓名
        params.put("way", bank); //银行名称
        params.put("number", account.getText().toString()); //持卡人账号
        params.put("money", moneyText.getText().toString()); //提取金额
        params.put("code", code);
        params.put("phone", phone);
        APIConnection.send(params);
    }

    /**
     * Builds a fresh map instead of reusing params, so params is left as it was.
     */
    private void getCode() {
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("obj", "user");
        req.put("act", "getcode");
        req.put("xtype", "withdraw");
        req.put("login_name", phone);
        APIConnection.send(req);
    }

    /**
     * Opens a one-level picker over banks. options1 is the index of the chosen entry; the other
     * two levels are ignored.
     */
    private void selectBank() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                bank = banks.get(options1);
                bankText.setText(bank);
            }
        }).
                build();
        pvOptions.setPicker(banks);
        pvOptions.setTitleText("选择银行");
        pvOptions.show();
    }

    /**
     * what 102 carries a JSONObject server reply, which is matched by obj/act. what 1003 is posted
     * by this handler itself to close the screen after a successful withdrawal.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    if (jo.s("obj").equals("user") && jo.s("act").equals("mywithdraw")) {
                        // An empty "ustr" counts as success. Any other reply shows its error text.
                        if (TextUtils.isEmpty(jo.optString("ustr"))) {
                            if(checkCodeDialog != null && checkCodeDialog.isShowing()) {
                                checkCodeDialog.dismiss();
                            }
                            commonDialog = new CommonDialog(context, jo.optString("info"), true);
                            commonDialog.show();
                            // One second later, the 1003 branch closes the success dialog and
                            // finishes the activity.
                            mHandler.sendEmptyMessageDelayed(1003, 1000);
                            // Tells any EventBus subscribers that a withdrawal went through.
                            EventBus.getDefault().post(new MessageEvent("mywithdraw"));
                        } else {
                            // Shows "error" when it is non-empty; otherwise shows "ustr".
                            Toast.makeText(context, TextUtils.isEmpty(jo.optString("error")) ? jo.optString("ustr") : jo.optString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }else if (jo.s("obj").equals("user") && jo.s("act").equals("mywallet")) {
                        if (TextUtils.isEmpty(jo.optString("ustr"))) {
                            JSONArray array = jo.optJSONArray("receipt");
                            // If "receipt" is missing or empty, the bank list from the intent
                            // stays in place.
                            if (array != null && array.length() > 0) {
                                banks = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    banks.add(array.optString(i));
                                }
                            }
                            allMoney = jo.optString("money");
                            setHint("可提取金额" + allMoney + "元");
                            Log.d("sdk-api","可提取金额" + allMoney + "元");
                        }
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("getcode")) {
                        // Unlike the other replies, a sent code is judged by a non-empty "info",
                        // not by an empty "ustr".
                        if (!TextUtils.isEmpty(jo.optString("info"))) {
                            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, jo.optString("error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (msg.what == 1003) {
                if (commonDialog != null && commonDialog.isShowing()) {
                    commonDialog.dismiss();
                }
                // Skips finish if the activity is already finishing, for example after the back
                // button was tapped during the one-second delay.
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops APIConnection from delivering further replies to this destroyed activity's
        // handler.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Sends only obj and act. The reply arrives in mHandler's "mywallet" branch.
     */
    private void getMyWalletInfo() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "mywallet");
        APIConnection.send(params);
    }
}
