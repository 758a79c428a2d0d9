// Stands in for the design library's TabLayout: a row of equal tabs (icon over text), the selected one underlined.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {
    public static final int GRAVITY_FILL = 0;
    private final List<Tab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private final int line = (int) (3 * getResources().getDisplayMetrics().density);
    private Tab selected;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setPadding(0, line, 0, line);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (selected == null) tab.select();
    }

    public Tab getTabAt(int index) {
        // An index out of range throws IndexOutOfBoundsException in this stub, where the support
        // library returns null.
        return tabs.get(index);
    }

    // Tabs always share the width equally (GRAVITY_FILL).
    public void setTabGravity(int gravity) {
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void select(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            if (listener != null) listener.onTabReselected(tab);
            return;
        }
        selected = tab;
        invalidate();
        if (listener != null) {
            if (old != null) listener.onTabUnselected(old);
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected != null) {
            // The underline takes the selected tab's current text colour, where the support
            // library uses its own indicator colour, by default the theme's accent colour.
            indicator.setColor(selected.text.getCurrentTextColor());
            canvas.drawRect(selected.view.getLeft(), getHeight() - line, selected.view.getRight(), getHeight(), indicator);
        }
    }

    public class Tab {
        final LinearLayout view = new LinearLayout(getContext());
        final TextView text = new TextView(getContext());
        private final ImageView image = new ImageView(getContext());
        private Drawable icon;
        int position;

        Tab() {
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            view.setOrientation(VERTICAL);
            view.setGravity(Gravity.CENTER);
            image.setVisibility(GONE);
            text.setGravity(Gravity.CENTER);
            // Tab text is 12sp and keeps its case here, where the support library's tabs default
            // to larger, all-capital text.
            text.setTextSize(12);
            view.addView(image, new LayoutParams(size, size));
            view.addView(text);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setIcon(int resId) {
            icon = getContext().getDrawable(resId).mutate();
            image.setImageDrawable(icon);
            image.setVisibility(VISIBLE);
            return this;
        }

        public Tab setText(CharSequence text) {
            this.text.setText(text);
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            TabLayout.this.select(this);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            if (position < tabLayout.tabs.size() && tabLayout.tabs.get(position) != tabLayout.selected) {
                tabLayout.tabs.get(position).select();
            }
        }
    }
}
