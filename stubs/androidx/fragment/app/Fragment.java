// Stand-in for androidx.fragment (AndroidX Fragment library): hands on to the framework's android.app.Fragment.
package androidx.fragment.app;

/**
 * androidx Fragment 的替身：即框架的 {@link android.app.Fragment}。
 * getActivity()/getArguments()/isVisible()/startActivity... 均由框架提供。
 */
public class Fragment extends android.app.Fragment {

    public Fragment() {
    }

    public final FragmentManager getParentFragmentManager() {
        // Null when unattached; AndroidX throws IllegalStateException.
        return FragmentManager.wrap(getFragmentManager());
    }
}
