/*
 * Sends a failure broadcast from onDestroy when Api reports that some permissions are still not
 * granted.
 */
package com.pn.sdk.fragment;

import android.content.Intent;

import com.pn.sdk.api.Api;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnLog;

/**
 * 权限申请页面（参数见 PnFragmentParamsHelper.getRequestPermissionParams）。
 * 页面通过 JsApi "permission" 申请权限，全部授权后 Api 发送成功广播；
 * 页面关闭时仍有未授权的权限，则发送失败广播（responseCode != 0）。
 */
public class PnPermissionFragment extends BaseFragment {
    private static final String TAG = "PnSDK PnPermissionFragment";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This check runs on every destroy, so the failure broadcast is sent whenever this
        // fragment is destroyed while a permission is still missing, including when its Activity
        // finishes.
        if (!Api.getInstance().isPermissionsGranted()) {
            PnLog.d(TAG, "权限页面关闭，仍有未授权的权限，发送失败广播");
            Intent broadcast = new Intent(Api.REQUEST_PERMISSION_ACTION);
            broadcast.putExtra("responseCode", -1);
            // setPackage limits delivery to receivers inside this app.
            broadcast.setPackage(PnApplication.mPnApplication.getPackageName());
            PnApplication.mPnApplication.sendBroadcast(broadcast);
        }
    }
}
