// Stand-in for the support library's Fragment (not served with the members the app calls):
// hands on to the framework's android.app.Fragment.
package android.support.v4.app;

/**
 * Unlike the support library's Fragment, which extends Object.
 */
public class Fragment extends android.app.Fragment {
}
