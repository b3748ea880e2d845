// Stand-in for androidx.appcompat (AndroidX AppCompat library): a plain framework Activity with the fragment stand-in.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Unlike AppCompat, no Theme.AppCompat theme is required.
 */
public class AppCompatActivity extends FragmentActivity {
}
