/*
 * Adds, replaces and removes the SDK's page fragments inside one container view. show either lays
 * the new page over the current ones or hides all of them first; the remove methods then show the
 * last page again if it is hidden; replaceFragment clears the container in one step. Every
 * transaction goes through commit, which allows state loss and runs at once, so getFragments
 * reflects the change as soon as a method returns. Since the state lives in the FragmentManager,
 * instances built on the same manager see the same pages.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.utils.PnLog;

import java.util.List;

/**
 * 在 PnMainActivity 的容器（R.id.frameLayout）中显示、替换、移除页面。
 * 页面状态都在 FragmentManager 中，每次 new 出来的实例操作的是同一组页面。
 */
public class SingleFragmentManager {
    private static final String TAG = "PnSDK SingleFragmentManager";

    private final FrameLayout mContainer;
    private final FragmentManager mFragmentManager;

    public SingleFragmentManager(FrameLayout container, FragmentManager fragmentManager) {
        this.mContainer = container;
        this.mFragmentManager = fragmentManager;
    }

    /**
     * @param cls     页面
     * @param args    页面参数
     * @param overlay true：叠加在当前页面之上（等待、权限页面），下面的页面保持显示；false：隐藏下面的页面
     */
    public void show(Class<? extends Fragment> cls, Bundle args, boolean overlay) {
        PnLog.d(TAG, "show: " + cls.getSimpleName() + " overlay: " + overlay);
        Fragment fragment = newFragment(cls, args);
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Hides every fragment the manager holds, overlays included. For example, main, then a
        // wait overlay, then a non-overlay page leaves only the new page visible.
        if (!overlay) {
            for (Fragment f : mFragmentManager.getFragments()) {
                ft.hide(f);
            }
        }
        // The class name is used as the tag, and removeFragmentByName also matches on class name.
        ft.add(mContainer.getId(), fragment, cls.getName());
        commit(ft);
    }

    /**
     * 替换容器中的所有页面
     */
    public void replaceFragment(Class<? extends Fragment> cls, Bundle args) {
        PnLog.d(TAG, "replaceFragment: " + cls.getSimpleName());
        Fragment fragment = newFragment(cls, args);
        if (fragment == null) {
            return;
        }
        // replace removes every fragment added to this container before adding the new one.
        commit(mFragmentManager.beginTransaction().replace(mContainer.getId(), fragment, cls.getName()));
    }

    public int getFragmentNum() {
        // Counts every fragment the manager holds, including hidden ones.
        return mFragmentManager.getFragments().size();
    }

    public void removeFragment(Fragment fragment) {
        commit(mFragmentManager.beginTransaction().remove(fragment));
        // After removal, the last fragment in the list is shown again if hidden, which undoes the
        // hide applied by show.
        showTop();
    }

    public void removeFragmentByName(String className) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Fragment f : mFragmentManager.getFragments()) {
            // Matches the exact class name and removes every fragment of that class in one
            // transaction. If nothing matches, an empty transaction is committed.
            if (f.getClass().getName().equals(className)) {
                ft.remove(f);
            }
        }
        commit(ft);
        showTop();
    }

    public void finishActivity() {
        Context context = mContainer.getContext();
        // A view's context may be a wrapper around the Activity, so the loop follows base contexts
        // until it reaches one. If no Activity is found, nothing is finished.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            PnLog.d(TAG, "finishActivity: " + context);
            ((Activity) context).finish();
        }
    }

    /**
     * Needs a public no-argument constructor. Any reflection failure is logged and returns null,
     * and show or replaceFragment then return without changing anything.
     */
    private Fragment newFragment(Class<? extends Fragment> cls, Bundle args) {
        try {
            Fragment fragment = cls.getDeclaredConstructor().newInstance();
            fragment.setArguments(args);
            if (fragment instanceof BaseFragment) {
                // 在页面创建 View（以及 JsApi）之前设置
                ((BaseFragment) fragment).setSingleFragmentManager(this);
            }
            return fragment;
        } catch (Exception e) {
            PnLog.e(TAG, "创建页面失败: " + cls.getName());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 移除页面后，重新显示最上层的页面
     */
    private void showTop() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        // The last element of getFragments counts as the top page; an empty list does nothing.
        if (fragments.size() > 0 && fragments.get(fragments.size() - 1).isHidden()) {
            commit(mFragmentManager.beginTransaction().show(fragments.get(fragments.size() - 1)));
        }
    }

    private void commit(FragmentTransaction ft) {
        // commitAllowingStateLoss lets pages change even after the Activity has saved its state.
        // executePendingTransactions applies the change right away, so showTop and getFragmentNum
        // see it.
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }
}
