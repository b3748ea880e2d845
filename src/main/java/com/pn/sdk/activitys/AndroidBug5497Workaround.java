/*
 * Sets the height of the Activity's content view to the visible window area as the soft keyboard
 * shows and hides, for windows where adjustResize has no effect. assistActivity puts a global
 * layout listener on the first child of android.R.id.content, and on each layout pass compares the
 * visible bottom edge with the last value seen. The child's layout height changes only when that
 * edge moves. The content frame must already have a child when this is called.
 */
package com.pn.sdk.activitys;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（横屏）时软键盘弹出，adjustResize 不生效：按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        // The instance stays alive only through the listener it registers, so nothing needs to be
        // returned.
        new AndroidBug5497Workaround(activity);
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // r.bottom is the bottom of the visible area in window coordinates; with the keyboard top
        // at 600 on a root 1080 tall, this is 600.
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A quarter of the root height is the threshold. With a root of 1080, a gap over 270
            // counts as the keyboard being up, and the height becomes 1080 - gap, which equals
            // usableHeightNow. A smaller gap, such as a navigation bar, counts as no keyboard.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘弹出
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘收起
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            // Keeping the last value means the layout pass triggered by requestLayout does no
            // further work.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
