/*
 * A callback pair for HTTP results. OnResponseString adds a weak Activity reference so subclasses
 * can check that the screen still exists without keeping it alive.
 */
package com.velvibex.baselib.httptools;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * http 请求结果，在主线程回调
 */
public interface OnResponse<T> {
    void onResponse(T response);

    void onFailure(int errCode, String err);

    abstract class OnResponseString implements OnResponse<String> {
        protected WeakReference<Activity> wrActivity;

        public OnResponseString(Activity activity) {
            this.wrActivity = new WeakReference<>(activity);
        }
    }
}
