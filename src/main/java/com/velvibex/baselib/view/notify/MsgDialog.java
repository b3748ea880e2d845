/*
 * A short-lived message dialog. show(msg) sets the text, shows the dialog, and schedules cancel()
 * on the main looper after durationMillis, which defaults to 2000.
 */
package com.velvibex.baselib.view.notify;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.velvibex.baselib.R;

/**
 * 提示消息，显示 durationMillis 后自行 cancel()（会通知 OnCancelListener）
 */
public class MsgDialog extends Dialog {
    /**
     * Bound to the main looper, so the delayed cancel runs on the UI thread whichever thread
     * called show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };
    private final TextView tvMsg;
    private int durationMillis = 2000;

    public MsgDialog(Context context) {
        this(context, R.style.CommonTransHalfDialog);
    }

    public MsgDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.mts_msg_dialog);
        tvMsg = findViewById(R.id.mts_msg_text);
    }

    /**
     * Only affects later show(msg) calls; a cancel that is already scheduled keeps its delay.
     */
    public MsgDialog setDurationMillis(int millis) {
        this.durationMillis = millis;
        return this;
    }

    public MsgDialog show(String msg) {
        tvMsg.setText(msg);
        show();
        // Removing the pending cancel first means a repeated show restarts the countdown. For
        // example, a second show 1.5 s in keeps the dialog open a full 2 s more.
        handler.removeCallbacks(cancelRunnable);
        handler.postDelayed(cancelRunnable, durationMillis);
        return this;
    }
}
