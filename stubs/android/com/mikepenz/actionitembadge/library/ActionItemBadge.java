// Stand-in for mikepenz' ActionItemBadge: the menu item shows its icon with the count on the style's colour.
package com.mikepenz.actionitembadge.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ActionItemBadge {
    /**
     * Only GREY and GREEN exist here, while the library offers more badge styles.
     */
    public enum BadgeStyles {
        GREY(0xFF9E9E9E), GREEN(0xFF2E7D32);

        final int color;

        BadgeStyles(int color) {
            this.color = color;
        }
    }

    public static void update(final Activity activity, final MenuItem item, Drawable icon, BadgeStyles style, int count) {
        if (item == null) {
            return;
        }
        int dp = (int) activity.getResources().getDisplayMetrics().density;
        FrameLayout view = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setImageDrawable(icon);
        view.addView(image, new FrameLayout.LayoutParams(32 * dp, 32 * dp, Gravity.CENTER));
        TextView badge = new TextView(activity);
        badge.setText(String.valueOf(count));
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(11);
        badge.setPadding(4 * dp, 0, 4 * dp, 0);
        badge.setBackgroundColor(style.color);
        view.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view.setLayoutParams(new FrameLayout.LayoutParams(48 * dp, 48 * dp));
        view.setOnClickListener(v -> activity.onOptionsItemSelected(item));
        item.setActionView(view);
    }
}
