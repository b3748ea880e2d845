// Stand-in for the Huawei device system class com.huawei.system.BuildEx (present only on Huawei
// devices): this is not a HarmonyOS device, so the OS brand is not "harmony" unless a test's own
// call sets it (setTestOsBrand).
package com.huawei.system;

public class BuildEx {
    private static String sOsBrand = "android";

    /** Tests only: the OS brand this device reports. */
    public static synchronized void setTestOsBrand(String osBrand) {
        sOsBrand = osBrand;
    }

    public static synchronized String getOsBrand() {
        return sOsBrand;
    }
}
