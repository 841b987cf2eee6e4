// Stand-in for the support library's FragmentActivity: hands on to the framework's Activity,
// whose FragmentManager holds the fragments that the layouts name.
package android.support.v4.app;

import android.app.Activity;

/**
 * Lacks getSupportFragmentManager, unlike the support library's FragmentActivity.
 */
public class FragmentActivity extends Activity {
}
