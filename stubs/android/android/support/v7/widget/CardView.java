// Stands in for the support library's CardView: a white frame, tinted while selected.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private static final Paint SELECTED = new Paint();

    static {
        SELECTED.setColor(0x663F51B5);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a flat colour is set; the support library's card also draws rounded corners and a
        // shadow.
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (isSelected()) canvas.drawRect(0, 0, getWidth(), getHeight(), SELECTED);
    }
}
