/*
 * Receives JPush broadcasts, logs each one with its extras, and branches on the intent action.
 * Before branching, it sends a loginx request whenever the API connection is in the login-screen
 * state. A registration broadcast saves the device's registration id to shared preferences. A
 * notification-opened broadcast parses the JSON extra and looks for "type" and "headerid" keys.
 * Connection changes, received notifications and rich-push callbacks are only logged, and unknown
 * actions are logged as unhandled. printBundle turns the extras into readable text for the log
 * line.
 */
package com.jalnelia.template.jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.IndexActivity;
import com.jalnelia.template.SharepreferenceUserInfo;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 自定义 JPush 接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Tag for every log line written by this receiver.
	 */
	private static final String TAG = "JIGUANG-Example";
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			Logger.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
					+ ", extras: " + printBundle(bundle) + ","
					+ APIConnection.state);
			// This check runs for every broadcast, whatever its action: at the login screen, it
			// sends a loginx call with verbose 1 and level "user".
			if (APIConnection.state == APIConnection.States.LOGIN_SCREEN_ENABLED) {
				HashMap<String, Object> params = new HashMap<>();
				params.put("verbose", 1);
				params.put("level", "user");
				APIConnection.loginx(new JSONObject(params));
			}
			// Each branch compares the action with a fixed JPush action string and reads only the
			// extra key that belongs to that action.
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                // The id is stored through SharepreferenceUserInfo under "Account" and
                // "JPush_regId".
                SharepreferenceUserInfo.putValue(context, "Account", "JPush_regId",regId);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                showInspectorRecordNotification(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户点击打开了通知,");
				// The notification extra is a JSON object string. An empty or absent value skips
				// parsing altogether.
				String data = bundle.getString("cn.jpush.android.EXTRA");
				if(!TextUtils.isEmpty(data)){
					// This uses Android's org.json class, not the imported
					// com.jalnelia.sdk.JSONObject used by printBundle.
					org.json.JSONObject JSONdata = new org.json.JSONObject(data);
					Iterator<String> iterator = JSONdata.keys();
					while (iterator.hasNext()) {
						String myKey = iterator.next();
						if (myKey.equals("type")) {
							String type = JSONdata.optString("type");
						} else if (myKey.equals("headerid")) {
							String objList = JSONdata.optString("headerid");
						}
					}
				}

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The extra defaults to false when the broadcast does not carry it.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
            } else {
                Logger.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            
        }
	}

	// 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:…, value:…" line per extra. The notification id is read as an int and
        // the connection flag as a boolean. The JSON extra is expanded into one line per JSON key,
        // and any other key goes through the untyped get. For example, extras {NOTIFICATION_ID=5}
        // yield "\nkey:cn.jpush.android.NOTIFICATION_ID, value:5".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is logged and contributes no line for that key.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }
	public void test(Context context) {
	}
	
	private void receivingNotification(Context context, Bundle bundle) {
	}

	private void showInspectorRecordNotification(Context context, Bundle bundle) {
    }

    private PendingIntent getDefalutIntent(Context context, int flags) {
        Intent transferIntent = new Intent(context, IndexActivity.class);
        transferIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, (int) (Math.random() * 100), transferIntent, flags);
    }

}
