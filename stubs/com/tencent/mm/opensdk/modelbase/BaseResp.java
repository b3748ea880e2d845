// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseResp).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    /**
     * There is no ERR_OK (0) here, unlike the OpenSDK's ErrCode.
     */
    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}
