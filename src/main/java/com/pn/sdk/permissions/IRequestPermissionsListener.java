/*
 * Callback pair reporting whether a permission request succeeded or failed.
 */
package com.pn.sdk.permissions;

/**
 * 申请权限结果回调
 */
public interface IRequestPermissionsListener {
    void onSuccess();

    void onFailed();
}
