// Stand-in for the support library's ListFragment: hands on to the framework's ListFragment.
package android.support.v4.app;

/**
 * The support library's ListFragment extends its own Fragment instead.
 */
public class ListFragment extends android.app.ListFragment {
}
