// Stand-in for the NetEase Yidun one-tap login SDK (com.netease.nis.quicklogin.listener.QuickLoginTokenListener).
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken);

    void onGetTokenError(String msg);
}
