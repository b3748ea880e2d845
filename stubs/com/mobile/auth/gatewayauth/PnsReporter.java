// Stand-in for the Aliyun one-tap phone login SDK (com.mobile.auth.gatewayauth.PnsReporter).
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    /**
     * Empty here; the real SDK switches its own logging on or off.
     */
    public void setLoggerEnable(boolean enable) {
    }
}
