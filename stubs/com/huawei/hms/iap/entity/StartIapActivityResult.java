// Stand-in for Huawei IAP (com.huawei.hms.iap.entity.StartIapActivityResult). The stand-in IapClient
// has no IAP pages (startIapActivity fails), so nothing is started.
package com.huawei.hms.iap.entity;

import android.content.Context;

public class StartIapActivityResult {
    /**
     * Does nothing in this stub; in HMS IAP this starts the IAP page.
     */
    public void startActivity(Context context) {
    }
}
