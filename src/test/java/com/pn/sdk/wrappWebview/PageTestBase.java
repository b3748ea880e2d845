/*
 * Starts the login host PnMainActivity under Robolectric before each test, so that subclasses can
 * act as the web page inside it. A subclass picks a fragment (by default the last one added) and
 * sends a JSON call to its WebView through TestHost.page. It gets back the URL that WebView loaded
 * last. setUp must run first because pages() and top() read the activity's fragment manager.
 */
package com.pn.sdk.wrappWebview;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.pn.sdk.TestHost;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.fragment.BaseFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** 打开 PnMainActivity（登录主页面），测试扮演其中的页面 */
public abstract class PageTestBase {
    protected Application app;
    protected PnMainActivity activity;

    @Before
    public void setUp() {
        app = TestHost.start();
        activity = Robolectric.buildActivity(PnMainActivity.class).setup().get();
        // Runs the queued main-looper tasks so that fragments added during setup are attached
        // before pages() reads them.
        ShadowLooper.idleMainLooper();
    }

    protected List<Fragment> pages() {
        return activity.getSupportFragmentManager().getFragments();
    }

    protected BaseFragment top() {
        // The last fragment in the manager's list counts as the top page. An empty list throws,
        // and a fragment that is not a BaseFragment fails the cast.
        return (BaseFragment) pages().get(pages().size() - 1);
    }

    /** 页面调用 Method，返回该页面 WebView 最后加载的 URL */
    protected String page(BaseFragment f, String json) {
        return TestHost.page(f.getPnWebview(), json);
    }

    protected String page(String json) {
        return page(top(), json);
    }
}
