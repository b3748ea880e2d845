/*
 * Opens the system app-details settings screen for the package of the source's context, launched
 * for a result under the caller's request code.
 */
package com.pn.sdk.permissions.baselibrary.overlay.setting;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pn.sdk.permissions.baselibrary.source.Source;
import com.pn.sdk.utils.PnLog;

/**
 * 打开本应用的权限设置页面
 */
public class LSettingPage {
    private static final String TAG = "PnSDK LSettingPage";

    private final Source mSource;

    public LSettingPage(Source source) {
        this.mSource = source;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page. Any exception from the launch is
        // logged and swallowed.
        intent.setData(Uri.fromParts("package", mSource.getContext().getPackageName(), null));
        PnLog.d(TAG, "打开应用设置页面, requestCode: " + requestCode);
        try {
            mSource.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            PnLog.e(TAG, "打开应用设置页面失败");
            e.printStackTrace();
        }
    }
}
