// Stands in for the support library's LinearLayoutManager: tells the recycler stand-in to list items in one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    int spanCount = 1;
    RecyclerView recycler;

    public LinearLayoutManager(Context context) {
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (recycler != null && position < recycler.holders.size()) {
            recycler.scrollTo(0, recycler.holders.get(position).itemView.getTop() - offset);
        }
    }
}
