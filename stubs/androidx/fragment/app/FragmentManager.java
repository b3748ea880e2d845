// Stand-in for androidx.fragment (AndroidX Fragment library): wraps the framework's android.app.FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class FragmentManager {

    private static final WeakHashMap<android.app.FragmentManager, FragmentManager> WRAPPERS = new WeakHashMap<>();

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    static synchronized FragmentManager wrap(android.app.FragmentManager fm) {
        // A null framework manager gives null, so this stub's getParentFragmentManager returns
        // null for a fragment not added to any manager, unlike AndroidX, which throws
        // IllegalStateException there.
        if (fm == null) {
            return null;
        }
        FragmentManager wrapper = WRAPPERS.get(fm);
        if (wrapper == null) {
            wrapper = new FragmentManager(fm) {
            };
            WRAPPERS.put(fm, wrapper);
        }
        return wrapper;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return fm.executePendingTransactions();
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment f = fm.findFragmentById(id);
        return f instanceof Fragment ? (Fragment) f : null;
    }

    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        for (android.app.Fragment f : fm.getFragments()) {
            if (f instanceof Fragment) {
                list.add((Fragment) f);
            }
        }
        return list;
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }

    public void registerFragmentLifecycleCallbacks(final FragmentLifecycleCallbacks cb, boolean recursive) {
        final FragmentManager self = this;
        fm.registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreAttached(android.app.FragmentManager m, android.app.Fragment f, Context context) {
                if (f instanceof Fragment) cb.onFragmentPreAttached(self, (Fragment) f, context);
            }

            @Override
            public void onFragmentAttached(android.app.FragmentManager m, android.app.Fragment f, Context context) {
                if (f instanceof Fragment) cb.onFragmentAttached(self, (Fragment) f, context);
            }

            @Override
            public void onFragmentPreCreated(android.app.FragmentManager m, android.app.Fragment f, Bundle savedInstanceState) {
                if (f instanceof Fragment) cb.onFragmentPreCreated(self, (Fragment) f, savedInstanceState);
            }

            @Override
            public void onFragmentCreated(android.app.FragmentManager m, android.app.Fragment f, Bundle savedInstanceState) {
                if (f instanceof Fragment) cb.onFragmentCreated(self, (Fragment) f, savedInstanceState);
            }

            @Override
            public void onFragmentActivityCreated(android.app.FragmentManager m, android.app.Fragment f, Bundle savedInstanceState) {
                if (f instanceof Fragment) cb.onFragmentActivityCreated(self, (Fragment) f, savedInstanceState);
            }

            @Override
            public void onFragmentViewCreated(android.app.FragmentManager m, android.app.Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof Fragment) cb.onFragmentViewCreated(self, (Fragment) f, v, savedInstanceState);
            }

            @Override
            public void onFragmentStarted(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentStarted(self, (Fragment) f);
            }

            @Override
            public void onFragmentResumed(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentResumed(self, (Fragment) f);
            }

            @Override
            public void onFragmentPaused(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentPaused(self, (Fragment) f);
            }

            @Override
            public void onFragmentStopped(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentStopped(self, (Fragment) f);
            }

            @Override
            public void onFragmentSaveInstanceState(android.app.FragmentManager m, android.app.Fragment f, Bundle outState) {
                if (f instanceof Fragment) cb.onFragmentSaveInstanceState(self, (Fragment) f, outState);
            }

            @Override
            public void onFragmentViewDestroyed(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentViewDestroyed(self, (Fragment) f);
            }

            @Override
            public void onFragmentDestroyed(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentDestroyed(self, (Fragment) f);
            }

            @Override
            public void onFragmentDetached(android.app.FragmentManager m, android.app.Fragment f) {
                if (f instanceof Fragment) cb.onFragmentDetached(self, (Fragment) f);
            }
        }, recursive);
    }

    /** 各回调默认为空，使用方按需重写 */
    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
        }

        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
        }

        public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        }

        public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        }

        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
        }

        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
        }

        public void onFragmentStarted(FragmentManager fm, Fragment f) {
        }

        public void onFragmentResumed(FragmentManager fm, Fragment f) {
        }

        public void onFragmentPaused(FragmentManager fm, Fragment f) {
        }

        public void onFragmentStopped(FragmentManager fm, Fragment f) {
        }

        public void onFragmentSaveInstanceState(FragmentManager fm, Fragment f, Bundle outState) {
        }

        public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
        }

        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        }

        public void onFragmentDetached(FragmentManager fm, Fragment f) {
        }
    }
}
