/*
 * Detects HarmonyOS by reflection, so the code also runs on devices that lack the Huawei system
 * class.
 */
package com.pn.sdk.huawei;

import com.pn.sdk.utils.PnLog;

import java.lang.reflect.Method;

/**
 * 华为设备判断
 */
public class HuaweiHelper {
    private static final String TAG = "PnSDK HuaweiHelper";

    /**
     * 是否鸿蒙系统：华为系统类 com.huawei.system.BuildEx 报告的系统品牌为 harmony。
     * 其他设备上没有这个类，返回 false。
     */
    public static boolean isHarmonyOS() {
        // Any Throwable, such as a missing class or method, is logged at verbose level and
        // reported as false. The lookup runs again on every call, with nothing cached.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            return "harmony".equals(getOsBrand.invoke(buildExClass));
        } catch (Throwable e) {
            PnLog.v(TAG, "isHarmonyOS(): false, " + e);
            return false;
        }
    }
}
