// Stand-in for the MSA OAID SDK (com.bun.miitmdid): this device does not support OAID, and the
// SDK's certificate (licence) check always refuses.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IPermissionCallbackListener;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20240310;

    /** 不支持的设备：SDK 不回调 onSupport */
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** 证书（授权）校验：替身总是拒绝 */
    public static boolean InitCert(Context context, String pem) {
        return false;
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static int InitSdk(Context context, boolean logOn, boolean oaid, boolean vaid, boolean aaid,
                              IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }

    /** 不支持的设备上没有 OAID 权限可请求 */
    public static void requestOAIDPermission(Context context, IPermissionCallbackListener listener) {
    }
}
