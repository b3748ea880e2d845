// Stand-in for the Facebook SDK share dialog: logs what it is given (android.util.Log) and reports it
// shared to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        Log.i(TAG, "share " + content + " mode " + mode);
        if (callback != null) {
            // Reported at once, inside show; the real dialog reports later.
            callback.onSuccess(new Sharer.Result());
        }
    }

    public enum Mode {
        AUTOMATIC
    }
}
