/*
 * Reads and writes the system clipboard as plain text, running each access on the activity's UI
 * thread and handing read results to a callback.
 */
package com.pn.sdk.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板读写，在主线程执行
 */
public class ClipboardUtil {
    private static final String TAG = "PnSDK ClipboardUtil";

    public interface ClipboardCallback {
        void invoke(String args);
    }

    public static void getClipboardText(final Activity activity, final ClipboardCallback callback) {
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it, so the callback may fire after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = "";
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Text comes only from the first item of the primary clip. A missing service, no
                // clip or a null coerced text all give an empty string.
                if (cm != null && cm.hasPrimaryClip() && cm.getPrimaryClip().getItemCount() > 0) {
                    CharSequence cs = cm.getPrimaryClip().getItemAt(0).coerceToText(activity);
                    text = cs == null ? "" : cs.toString();
                }
                PnLog.d(TAG, "读取剪贴板完成");
                callback.invoke(text);
            }
        });
    }

    public static void setClipboardText(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the write is skipped silently.
                if (cm != null) {
                    cm.setPrimaryClip(ClipData.newPlainText("text", text));
                    PnLog.d(TAG, "写入剪贴板完成");
                }
            }
        });
    }
}
