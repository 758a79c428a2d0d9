// Stands in for the support library's RecyclerView: a scroll view listing (or gridding) a view for every item
// of its adapter, no recycling; decorations' offsets are space around each item; touch listeners see every event.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private final State state = new State();
    private final ViewGroup list;
    private Adapter adapter;
    private LinearLayoutManager layoutManager;
    private OnItemTouchListener active;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ViewGroup(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                int width = MeasureSpec.getSize(widthSpec);
                setMeasuredDimension(width, arrange(width, false));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                arrange(r - l, true);
            }
        };
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Measures (or places) the items row by row; each cell is a column's width, its item inset by the offsets.
    private int arrange(int width, boolean place) {
        int span = layoutManager == null ? 1 : layoutManager.spanCount, cell = width / span, y = 0, row = 0;
        Rect offsets = new Rect(), one = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            offsets.setEmpty();
            for (ItemDecoration d : decorations) {
                one.setEmpty();
                d.getItemOffsets(one, v, this, state);
                offsets.set(offsets.left + one.left, offsets.top + one.top, offsets.right + one.right, offsets.bottom + one.bottom);
            }
            int x = i % span * cell + offsets.left;
            if (place) {
                v.layout(x, y + offsets.top, x + v.getMeasuredWidth(), y + offsets.top + v.getMeasuredHeight());
            } else {
                v.measure(MeasureSpec.makeMeasureSpec(Math.max(0, cell - offsets.left - offsets.right), MeasureSpec.EXACTLY),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, v.getLayoutParams().height));
            }
            row = Math.max(row, offsets.top + v.getMeasuredHeight() + offsets.bottom);
            if (i % span == span - 1 || i == list.getChildCount() - 1) {
                y += row;
                row = 0;
            }
        }
        return y;
    }

    public void setLayoutManager(LinearLayoutManager layout) {
        layoutManager = layout;
        layout.recycler = this;
        list.requestLayout();
    }

    public void setAdapter(Adapter adapter) {
        list.removeAllViews();
        holders.clear();
        // A null adapter throws NullPointerException below, where the support library accepts null
        // to empty the list.
        this.adapter = adapter;
        adapter.recycler = this;
        bindAll();
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        list.requestLayout();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    void bindAll() {
        int count = adapter.getItemCount();
        while (holders.size() > count) list.removeView(holders.remove(holders.size() - 1).itemView);
        while (holders.size() < count) {
            // The view type passed is always 0, where the support library asks the adapter's
            // getItemViewType for each position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holders.add(holder);
            list.addView(holder.itemView);
        }
        for (int i = 0; i < count; i++) adapter.onBindViewHolder(holders.get(i), i);
        list.requestLayout();
    }

    public View findChildViewUnder(float x, float y) {
        x += getScrollX() - list.getLeft();
        y += getScrollY() - list.getTop();
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View v = list.getChildAt(i);
            if (x >= v.getLeft() && x <= v.getRight() && y >= v.getTop() && y <= v.getBottom()) return v;
        }
        return null;
    }

    public int getChildPosition(View child) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).itemView == child) return i;
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) active = null;
        return listenerIntercepts(event) || super.onInterceptTouchEvent(event);
    }

    // Events no child takes come here; the listeners see them too (the down event they saw already).
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (active != null) {
            active.onTouchEvent(this, event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN || !listenerIntercepts(event)) {
            super.onTouchEvent(event);
        }
        return true;
    }

    private boolean listenerIntercepts(MotionEvent event) {
        for (OnItemTouchListener l : touchListeners) {
            if (l.onInterceptTouchEvent(this, event)) {
                active = l;
                return true;
            }
        }
        return false;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (recycler != null) recycler.bindAll();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Only offsets are supported, where the support library's decorations can also draw under and
     * over the items through onDraw and onDrawOver.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        /**
         * Nothing in this stub calls this, where the support library passes a child's
         * requestDisallowInterceptTouchEvent on to each listener.
         */
        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
