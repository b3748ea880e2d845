// Stand-in for the NetEase Yidun one-tap login SDK (com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken);

    void onGetMobileNumberError(String msg);
}
