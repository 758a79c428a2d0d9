// Stands in for the support library's ViewPager: makes every page when the adapter is set and shows the
// current one only; a horizontal fling no child takes moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private Object[] pages = {};
    private int current;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final GestureDetector swipe;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy)) setCurrentItem(current + (vx < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        // A null adapter throws NullPointerException below, where the support library accepts null
        // to clear the pager.
        this.adapter = adapter;
        current = 0;
        pages = new Object[adapter.getCount()];
        adapter.startUpdate(this);
        for (int i = 0; i < pages.length; i++) pages[i] = adapter.instantiateItem(this, i);
        adapter.finishUpdate(this);
        showCurrent();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // smoothScroll is ignored and the page changes without scrolling; an item out of range is
        // ignored, where the support library clamps it to the first or last page.
        if (item < 0 || item >= pages.length || item == current) return;
        current = item;
        showCurrent();
        for (OnPageChangeListener l : listeners) l.onPageSelected(item);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    // Fragment pages add their views later, when their fragments get views.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        show(child);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swipe.onTouchEvent(event);
        return true;
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) show(getChildAt(i));
    }

    private void show(View child) {
        Object page = current < pages.length ? pages[current] : null;
        child.setVisibility(page != null && adapter.isViewFromObject(child, page) ? VISIBLE : GONE);
    }
}
