/*
 * Sends a back press to fragments from the end of the list toward the start, and stops at the
 * first visible one that implements IFragmentBackHandler and returns true. If none consumes it,
 * one back stack entry is popped. A true result means the press was consumed.
 */
package com.pn.sdk.fragment.backHandler;

import android.app.FragmentManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

/**
 * 把返回键交给可见的 {@link IFragmentBackHandler} 页面处理（从最上层开始），都不处理时弹出回退栈
 */
public class PnBackHandlerHelper {

    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getFragmentManager());
    }

    public static boolean handleBackPress(Fragment fragment) {
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private static boolean handleBackPress(FragmentManager fragmentManager) {
        List<android.app.Fragment> fragments = fragmentManager.getFragments();
        // Walking from the end gives the top page the first chance.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            android.app.Fragment child = fragments.get(i);
            if (child.isVisible() && child instanceof IFragmentBackHandler
                    && ((IFragmentBackHandler) child).onBackPressed()) {
                return true;
            }
        }
        // Popping a back stack entry also counts as handled; false is returned only when no page
        // consumed the press and the stack is empty.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
