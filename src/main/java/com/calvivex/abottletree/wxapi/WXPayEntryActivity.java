/*
 * Activity that the WeChat SDK opens with payment results. The intent from onCreate or onNewIntent
 * goes to an IWXAPI handle, which calls onResp. Only pay-type responses are forwarded to Unity, as
 * the raw error code through Utils.sendMessage("OnPaymentResult"). The activity finishes after
 * every response.
 */
package com.calvivex.abottletree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvivex.abottletree.TLog;
import com.calvivex.abottletree.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    private TLog log = TLog.getLogger(WXPayEntryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        log.e("pay", "=========WXPayEntryActivity onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This keeps getIntent in line with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
        log.e("pay", "=========WXPayEntryActivity onNewIntent");
    }

    /**
     * Incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        log.e("pay", "onResp, errCode = " + resp.errCode);

        // Responses of other types are dropped, but the activity still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Utils.sendMessage("OnPaymentResult", String.valueOf(resp.errCode));
        }
        finish();
    }
}
