// Stand-in for the support library's GridLayoutManager: carries the column count and the
// orientation to the RecyclerView stand-in.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;
    final int spanCount;
    int orientation = VERTICAL;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Stored but never applied, unlike the library.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
