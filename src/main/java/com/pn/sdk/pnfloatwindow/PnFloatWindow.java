/*
 * Shows a single floating view over the current activity's content area, through one process-wide
 * instance. show replaces any earlier view and hide detaches it. A Builder flag decides whether a
 * delayed task slides the view half off the left edge.
 */
package com.pn.sdk.pnfloatwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pn.sdk.R;
import com.pn.sdk.utils.PnLog;

/**
 * 悬浮窗（openService "widgetForVN"），显示在当前 Activity 的内容之上；
 * autoCollect 时 3 秒后自动收起到屏幕边缘
 */
public class PnFloatWindow {
    private static final String TAG = "PnSDK PnFloatWindow";
    private static final long AUTO_COLLECT_DELAY = 3000;

    private static PnFloatWindow sInstance;
    private final Builder mBuilder = new Builder();
    private View mFloatView;

    /**
     * Shifts the view left by half its width; for example, a 120-pixel-wide view moves to -60,
     * leaving half of it visible.
     */
    private final Runnable collect = new Runnable() {
        @Override
        public void run() {
            if (mFloatView != null) {
                PnLog.d(TAG, "自动收起悬浮窗");
                mFloatView.setTranslationX(-mFloatView.getWidth() / 2f);
            }
        }
    };

    public static synchronized PnFloatWindow instance() {
        if (sInstance == null) {
            sInstance = new PnFloatWindow();
        }
        return sInstance;
    }

    public Builder builder() {
        return mBuilder;
    }

    /**
     * Returns the same object, so calls can be chained after instance().
     */
    public PnFloatWindow getInstance() {
        return this;
    }

    public void show(Activity activity) {
        // Removing the earlier view first keeps at most one floating view and one pending collect
        // task.
        hide();
        PnLog.d(TAG, "显示悬浮窗, autoCollect: " + mBuilder.autoCollect);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view is passed as parent so layout params resolve, but the view is not
        // attached until addView.
        mFloatView = LayoutInflater.from(activity).inflate(R.layout.pn_float_window, content, false);
        content.addView(mFloatView);
        if (mBuilder.autoCollect) {
            mFloatView.postDelayed(collect, AUTO_COLLECT_DELAY);
        }
    }

    public void hide() {
        if (mFloatView != null) {
            PnLog.d(TAG, "隐藏悬浮窗");
            mFloatView.removeCallbacks(collect);
            if (mFloatView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            }
            mFloatView = null;
        }
    }

    /**
     * Settings are read when show runs, so a change takes effect on the next show.
     */
    public static class Builder {
        private boolean autoCollect;

        public Builder setAutoCollect(boolean autoCollect) {
            this.autoCollect = autoCollect;
            return this;
        }
    }
}
