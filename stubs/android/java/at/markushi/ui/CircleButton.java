// Stand-in for android-circlebutton (at.markushi.ui.CircleButton): a round image button.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.solvarix.takeaway.R;

/**
 * Draws a filled circle in the theme's colorAccent behind its image; while pressed, a lighter ring
 * 4dp wide surrounds a smaller circle.
 */
public class CircleButton extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float pressedRingWidth;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setScaleType(ScaleType.CENTER_INSIDE);
        pressedRingWidth = 4 * getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        // The fill comes from the theme's colorAccent, not from a cb_color attribute as in the
        // library; this stub reads no attribute of its own from attrs.
        int color = context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.BLACK;
        circlePaint.setColor(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] + 0.3f);
        ringPaint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (isPressed()) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
            radius -= pressedRingWidth;
        }
        canvas.drawCircle(cx, cy, radius, circlePaint);
        super.onDraw(canvas);
    }
}
