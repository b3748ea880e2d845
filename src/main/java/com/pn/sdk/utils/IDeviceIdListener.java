/*
 * Callback receiving the device id chosen and saved by PnUtils.initDeviceId.
 */
package com.pn.sdk.utils;

public interface IDeviceIdListener {
    void onDeviceId(String id);
}
