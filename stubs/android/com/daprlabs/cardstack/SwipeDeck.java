// Stand-in for daprlabs' SwipeDeck: shows the adapter's top card; a swipe (button or horizontal drag)
// reports the top card's position and shows the next one.
package com.daprlabs.cardstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeDeck extends FrameLayout {
    public interface SwipeEventCallback {
        void cardSwipedLeft(int position);

        void cardSwipedRight(int position);

        void cardsDepleted();

        void cardActionDown();

        void cardActionUp();
    }

    private Adapter adapter;
    private SwipeEventCallback callback;
    private int top;
    private View card;
    private int leftImage;
    private int rightImage;
    private float downX;
    private boolean dragging;

    public SwipeDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                render();
            }

            @Override
            public void onInvalidated() {
                render();
            }
        });
        render();
    }

    // A selection past the last card is ignored
    public void setSelection(int position) {
        if (position < adapter.getCount()) {
            top = position;
            render();
        }
    }

    public void setEventCallback(SwipeEventCallback callback) {
        this.callback = callback;
    }

    public void setLeftImage(int viewId) {
        leftImage = viewId;
    }

    public void setRightImage(int viewId) {
        rightImage = viewId;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
    }

    /**
     * The duration is ignored and the card goes at once, where the library animates it off over
     * that many milliseconds.
     */
    public void swipeTopCardLeft(int duration) {
        swipe(false);
    }

    public void swipeTopCardRight(int duration) {
        swipe(true);
    }

    private void swipe(boolean right) {
        if (card == null) {
            return;
        }
        int position = top++;
        if (callback != null) {
            if (right) {
                callback.cardSwipedRight(position);
            } else {
                callback.cardSwipedLeft(position);
            }
        }
        render();
        if (top >= adapter.getCount()) {
            // Ran out: new cards start again at the first one
            top = 0;
            if (callback != null) {
                callback.cardsDepleted();
            }
        }
    }

    private void render() {
        removeAllViews();
        card = null;
        if (adapter != null && top < adapter.getCount()) {
            // Only the top card is shown, where the library stacks several cards behind it.
            card = adapter.getView(top, null, this);
            addView(card);
            drag(0);
        }
    }

    private void drag(float dx) {
        card.setTranslationX(dx);
        hint(leftImage, -dx);
        hint(rightImage, dx);
    }

    private void hint(int id, float dx) {
        View v = id == 0 ? null : card.findViewById(id);
        if (v != null) {
            v.setAlpha(Math.max(0, Math.min(1, 2 * dx / Math.max(1, getWidth()))));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            dragging = false;
        }
        if (callback != null && action == MotionEvent.ACTION_DOWN) {
            callback.cardActionDown();
        } else if (callback != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            callback.cardActionUp();
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (card == null) {
            return false;
        }
        float dx = e.getX() - downX;
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            drag(dx);
        } else if (action == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f) {
            swipe(dx > 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drag(0);
        }
        return true;
    }
}
