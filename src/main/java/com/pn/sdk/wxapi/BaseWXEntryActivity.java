/*
 * Receives WeChat OpenSDK callbacks for login authorization. onCreate builds an IWXAPI with
 * WechatHelper's app id and hands it the launching intent. onNewIntent swaps in the new intent and
 * dispatches it again through the same api, so it depends on onCreate having run. The SDK then
 * calls onResp, which turns the error code into a message, reports the outcome through the static
 * WechatHelper.wechatLoginListener, and finishes the activity on both the failure and the success
 * path.
 */
package com.pn.sdk.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pn.sdk.activitys.BaseActivity;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnMessage;
import com.pn.sdk.wechat.WechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Static, so one api object is shared by every instance of this activity and is replaced on
     * each onCreate.
     */
    private static IWXAPI api;

    final String TAG ="PnSDK BaseWXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PnLog.d(TAG, "onCreate");

        api = WXAPIFactory.createWXAPI(this, WechatHelper.getAppId(), false);
        // An exception while handling the intent is logged instead of crashing onCreate; in that
        // case onResp is not reached.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            PnLog.e(TAG, "onCreate>> 捕获异常： " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PnLog.d(TAG, "onNewIntent");
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq req) {
        PnLog.d(TAG, "**--onReq()--**");
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        PnLog.d(TAG, "**--onResp()--**");
        // Stays empty only when errCode is 0, and that emptiness selects the success branch below;
        // for example, errCode -1 falls to default and becomes the generic failure message.
        String result = "";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "拒绝微信登录";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消微信登录";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "微信不支持";
                break;
            default:
                if (resp.errCode != 0) {
                    result = "微信登录失败";
                }
                break;
        }
        PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + resp.getType());

        if(!TextUtils.isEmpty(result)) {
            PnMessage.showMessage(this, result);
            if (WechatHelper.wechatLoginListener != null) {
                PnLog.d(TAG, "WechatHelper.wechatLoginListener onLoginResult");
                // A failure is reported with false and an empty string in every value slot.
                WechatHelper.wechatLoginListener.onLoginResult(false, "", "", "", "");
            }
            finish();
        } else {
            PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + resp.getType());

            // 授权登录结果，将code回调给监听者
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {

                PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  通过code获取access_token --start--");

                // The cast relies on the COMMAND_SENDAUTH type check above.
                SendAuth.Resp authResp = ((SendAuth.Resp) resp);
                String code = authResp.code;
                PnLog.d(TAG, "BaseWXEntryActivity>> onResp()>>  " + result + ", type=" + resp.getType() + " code: " + code);

                String state = authResp.state;
                // Only an auth response whose state equals WechatHelper.TYPE_LOGIN forwards the
                // code; any other state finishes without notifying the listener.
                if (!TextUtils.isEmpty(state) && state.equals(WechatHelper.TYPE_LOGIN)) {
                    PnLog.d(TAG, "BaseWXEntryActivity callback，requestLogin...");

                    if (WechatHelper.wechatLoginListener != null) {
                        PnLog.d(TAG, "WechatHelper.wechatLoginListener onLoginResult");
                        WechatHelper.wechatLoginListener.onLoginResult(true, code, "", "", "");
                    }
                }
            }
            PnLog.d(TAG, "BaseWXEntryActivity finish()");
            finish();
        }
    }
}
