/*
 * Starts Alipay and WeChat payments and reports their outcome to the backend through
 * APIConnection.send. doAuth posts a request whose "act" depends on the payment kind, then keeps
 * the "id" and "type" values from the params map. doPay runs Alipay's PayTask on a shared
 * single-thread executor and sends the returned status fields; for WeChat it sends a PayReq
 * through IWXAPI. The WeChat result reaches onResp, which posts a check request with the id and
 * type saved by doAuth, so doAuth must run first on the same instance.
 */
package com.jalnelia.template.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;

import org.json.JSONException;

public class PayManager implements IWXAPIEventHandler {

    /**
     * UNIONPAY has no action in doAuth or doPay; doAuth still sends its request, without an act
     * key.
     */
    public enum Pay {
        //支付宝
        ALIPAY,
        //微信
        WECHATPAY,
        //银联
        UNIONPAY
    }

    IWXAPI weAPi;

    /**
     * id and type are written by doAuth and read by onResp.
     */
    String id;
    String type;
    ExecutorService cachedThreadPool;
    public Activity mContext;

    private static final ExecutorService SHARED_PAY_EXECUTOR = Executors.newSingleThreadExecutor();


    /**
     * This constructor only stores the handler; weAPi, cachedThreadPool and mContext stay null,
     * and only the Activity constructor sets them up.
     */
    public PayManager(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public PayManager(Activity context) {
        // A single thread, shared by all instances, runs Alipay payV2 calls one at a time, off the
        // calling thread, because payV2 blocks until the Alipay flow ends.
        cachedThreadPool = SHARED_PAY_EXECUTOR;
        mContext = context;
        // The app id is registered, and the activity's launch intent is passed on so that a result
        // carried in that intent reaches onReq or onResp on this instance.
        weAPi = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID_PLACEHOLDER");
        weAPi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        weAPi.handleIntent(context.getIntent(), this);
    }

    public void doAuth(HashMap<String, Object> params, Pay pay) {
        // doAuth writes into the caller's map, so the caller also sees the added obj and act keys;
        // id and type are read back from that map after sending.
        params.put("obj", "user");
        switch (pay) {
            case ALIPAY:
                params.put("act", "alipayinfo");
                break;
            case WECHATPAY:
                params.put("act", "wepayinfo");
                break;
            case UNIONPAY:
                break;
        }
        APIConnection.send(params);
        id = (String) params.get("id");
        type = (String) params.get("type");
    }

    /**
     * signParams must be the signed order String for ALIPAY and a PayReq for WECHATPAY; any other
     * type fails the cast.
     */
    public void doPay(final Object signParams, Pay pay) {
        try {
            // The request object is created here and finished on the worker thread, which adds the
            // three Alipay result fields before sending it.
            final JSONObject params = new JSONObject();
            params.put("obj", "user");
            switch (pay) {
                case ALIPAY:
                    params.put("act", "checkalipayInfo");
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(mContext);
                            // This call blocks the worker until Alipay returns. The result map's
                            // resultStatus, result and memo entries are copied under the names
                            // resultStatus, content and memo.
                            Map<String, String> result = alipay.payV2((String) signParams, true);

                            try {
                                params.put("resultStatus", result.get("resultStatus"));
                                params.put("content", result.get("result"));
                                params.put("memo", result.get("memo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            APIConnection.send(params);
                        }
                    });

                    break;
                case WECHATPAY:
                    PayReq req = (PayReq) signParams;
                    weAPi.sendReq(req);
                    break;
                case UNIONPAY:
                    break;

            }
        } catch (JSONException e) {

        }


    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses of type 5 trigger the check request; every other response is ignored.
        if (baseResp.getType() == 5) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("obj", "user");
            params.put("act", "checkwepayInfo");
            params.put("id", id);
            params.put("type", type);
            APIConnection.send(params);
        }
    }

    Handler mHandler;
}
