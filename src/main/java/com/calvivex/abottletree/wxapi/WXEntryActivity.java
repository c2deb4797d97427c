/*
 * Activity that the WeChat SDK opens to deliver responses. onCreate and onNewIntent each pass the
 * intent to an IWXAPI handle, which calls onResp back. onResp branches on the response type. Share
 * results go to Unity's ShareManager as the raw error code. A successful login has its state
 * checked, and its code is then exchanged in the background through Utils.post, with the parsed
 * user fields sent as OnAuthorizeResult. For a mini-program launch, extMsg goes to OnLaunchApp.
 * The activity finishes after each response.
 */
package com.calvivex.abottletree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvivex.abottletree.TLog;
import com.calvivex.abottletree.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调
 */

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private TLog log = TLog.getLogger(WXEntryActivity.class);

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.e("xxx", "============= onCreate");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the intent that first created
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        log.e("xxx", "=============== onNewIntent");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        log.e("tag", "===========================req error code: ");
    }

    @Override
    public void onResp(final BaseResp resp) {
        log.e("xxx", "==================== resp.errCode: " + resp.errCode);
        // result starts as {"code": errCode}. Only the auth failure branches send it.
        JSONObject result = new JSONObject();
        try {
            result.put("code", resp.errCode);
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // Both share branches send the same raw errCode string to Unity. Only the log
                    // text differs.
                    UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", String.valueOf(resp.errCode));
                    log.e("tag", "=============== share success " + result.toString());
                } else {
                    UnityPlayer.UnitySendMessage("ShareManager", "OnShareResult", String.valueOf(resp.errCode));
                    log.e("tag", "=============== share failed " + result.toString());
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//登录
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    SendAuth.Resp res = (SendAuth.Resp) resp;
                    // The state must match the one set in WeixinPlugin.getUserInfo. On a mismatch,
                    // code 1001 overwrites the errCode in result.
                    if ("app.example".equals(res.state)) {
                        final String code = res.code;
                        // The exchange runs on a background task. An exception thrown out of
                        // UserInfoV2 is only printed, and then no result reaches Unity.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    UserInfoV2(code);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                    } else {
                        result.put("code", 1001);//授权失败
                        result.put("result", "the state error");
                        UnityPlayer.UnitySendMessage("ShareManager", "OnAuthorizeResult", result.toString());
                        log.e("tag", "=============== getuerinfo state error " + result.toString());
                    }
                } else {
                    // A failed or cancelled login sends only {"code": errCode}.
                    UnityPlayer.UnitySendMessage("ShareManager", "OnAuthorizeResult", result.toString());
                    log.e("tag", "=============== getuerinfo failed " + result.toString());
                }
            } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//小程序
                // The cast holds because the branch matched the launch-mini-program type.
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg;
                UnityPlayer.UnitySendMessage("ShareManager", "OnLaunchApp", extraData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // finish runs after every response, even after a JSONException, and before any background
        // exchange ends. That task needs only the captured code.
        finish();
    }

    private void UserInfoV2(String code) {
        // The request body is {"code":"<code>"}, with the code concatenated straight in.
        String codejson = "{\"code\":\"" + code + "\"}";
        String urlStr = "https://api.example/user/wxlogin";
        String accessResult = Utils.post(urlStr, codejson);
        log.e("the result is : " + accessResult);
        JSONObject object = new JSONObject();
        // An empty or null reply sends nothing to Unity.
        if (!TextUtils.isEmpty(accessResult)) {
            try {
                JSONObject json = new JSONObject(accessResult);
                // The reply has a status "s" and a field "d". "d" is a JSON string that is parsed
                // again for openid, nick, unionid and url. If s is 0 but d is empty, nothing is
                // sent.
                int s = json.getInt("s");
                if (s == 0) {
                    String d = json.getString("d");
                    if (!TextUtils.isEmpty(d)) {
                        JSONObject userjson = new JSONObject(d);
                        object.put("code", 0);
                        object.put("openid", userjson.getString("openid"));
                        object.put("nick", userjson.getString("nick"));
                        object.put("unionid", userjson.getString("unionid"));
                        object.put("url", userjson.getString("url"));

                        Utils.sendMessage("OnAuthorizeResult", object.toString());
                    }
                } else {//错误信息
                    object.put("code", 1002);
                    object.put("result", "error");
                    Utils.sendMessage("OnAuthorizeResult", object.toString());
                }
            } catch (Exception e) {
                try {
                    object.put("code", 1002);
                    object.put("result", "error");
                    Utils.sendMessage("OnAuthorizeResult", object.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
