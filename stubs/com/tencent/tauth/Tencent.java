// Stand-in for QQ Connect (com.tencent.tauth.Tencent). Logging in starts nothing real: the answer is
// the result Intent handed back to onActivityResult (request code 11101), which onActivityResultData
// reads: extra "key_response" (the login JSON: ret, openid, access_token, ...), or "key_error_code"
// / "key_error_msg" / "key_error_detail". A cancelled result or no Intent is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TAG = "Tencent";
    private static final int REQUEST_LOGIN = 11101;
    private static boolean sPermissionGranted;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        sPermissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        // 用户未授权隐私协议时不创建实例
        return sPermissionGranted ? new Tencent(appId) : null;
    }

    public int login(Activity activity, IUiListener listener, HashMap<String, Object> params) {
        Log.d(TAG, "login " + appId + " " + params + ": waiting for the result handed back");
        return 0;
    }

    public void logout(Context context) {
        Log.d(TAG, "logout " + appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("key_error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", 0),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            String response = data.getStringExtra("key_response");
            try {
                listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", response));
            }
        }
        return true;
    }
}
