// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.WXAPIFactory). There is no WeChat
// here: "installed" is what the PackageManager says about com.tencent.mm. A login request starts
// nothing; its answer is the Intent the app's entry activity receives, which handleIntent reads
// (extras below). A pay request is answered at once, as WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the PayResp: cancelled (-2) unless a test's own call
// set another result (setTestPayResult).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String KEY_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String KEY_AUTH_CODE = "_wxapi_sendauth_resp_token";
    private static final String KEY_AUTH_STATE = "_wxapi_sendauth_resp_state";
    private static final String KEY_PAY_EXT_DATA = "_wxapi_payresp_extdata";

    private static Integer sTestPayErrCode;

    /** Tests only: the errCode WeChat answers the next pay request with (0 = paid). */
    public static synchronized void setTestPayResult(int errCode) {
        sTestPayErrCode = errCode;
    }

    private static synchronized int takePayErrCode() {
        int errCode = sTestPayErrCode == null ? BaseResp.ErrCode.ERR_USER_CANCEL : sTestPayErrCode;
        sTestPayErrCode = null;
        return errCode;
    }

    /**
     * checkSignature is ignored, so no WeChat signature is checked, unlike the OpenSDK when it is
     * true.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                // Nothing is sent to WeChat; registering only records whether the given id is
                // non-empty, and createWXAPI's appId plays no part.
                registered = !TextUtils.isEmpty(id);
                return registered;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered || !isWXAppInstalled()) {
                    return false;
                }
                if (req instanceof PayReq) {
                    String pkg = context.getPackageName();
                    Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(KEY_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                            .putExtra(KEY_ERR_CODE, takePayErrCode())
                            .putExtra(KEY_PAY_EXT_DATA, ((PayReq) req).extData);
                    context.startActivity(answer);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only responses are built, so handler.onReq is never called, unlike the OpenSDK,
                // which also passes requests that come from WeChat.
                if (intent == null || handler == null) {
                    return false;
                }
                BaseResp resp;
                int type = intent.getIntExtra(KEY_TYPE, 0);
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(KEY_AUTH_CODE);
                    auth.state = intent.getStringExtra(KEY_AUTH_STATE);
                    resp = auth;
                } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    PayResp pay = new PayResp();
                    pay.extData = intent.getStringExtra(KEY_PAY_EXT_DATA);
                    resp = pay;
                } else {
                    return false;
                }
                // 没有结果码的回应按取消处理
                resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
