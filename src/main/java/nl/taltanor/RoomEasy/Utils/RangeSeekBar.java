/*
 * A two-thumb slider whose selection is held as two fractions of the fixed 1..75 integer range,
 * with the min fraction never above the max. On touch down the nearer thumb is picked. Each move
 * and the final up convert x to a fraction along the padded track, and the listener is called only
 * when a rounded value changes. onDraw maps the fractions back to x positions for the track, the
 * thumbs and the value labels. onMeasure makes the view tall enough for a label above a thumb.
 */
package nl.taltanor.RoomEasy.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import nl.taltanor.RoomEasy.R;

/**
 * A seek bar with two thumbs that selects a range (the surface area filter of the extensive
 * search). The absolute range is 1 to 75 (m2, the scale a house's surface area uses); the
 * selected values are drawn above their thumbs.
 *
 * @param <T> the number type of the values (Integer for the surface area)
 */
public class RangeSeekBar<T extends Number> extends View {

    public static final int DEFAULT_MINIMUM = 1;
    public static final int DEFAULT_MAXIMUM = 75;

    /**
     * Put before the numbers shown above the thumbs; before the max value only when isMaxPrefix.
     */
    public String mPrefix = "";
    public boolean isMaxPrefix;

    /**
     * Holds Integer objects whatever T is declared as, so the getters always return Integers.
     */
    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    // Selected values as fractions of the absolute range, 0..1.
    private double normalizedMinValue = 0d;
    /**
     * Together with the min, this keeps 0 ≤ normalizedMinValue ≤ normalizedMaxValue ≤ 1; every
     * setter and moveThumb clamps to keep it.
     */
    private double normalizedMaxValue = 1d;

    private OnRangeSeekBarChangeListener<T> listener;

    private enum Thumb { MIN, MAX }

    /**
     * Null while no drag is in progress; MOVE and UP events are ignored then.
     */
    private Thumb pressedThumb;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by onDraw, first for the whole track and then narrowed to the selected part.
     */
    private final RectF lineRect = new RectF();

    private final float thumbRadius;
    private final float lineHeight;
    /**
     * Room reserved above the thumbs for the value labels: one text height plus a 6dp gap.
     */
    private final float textOffset;
    private final int inactiveColor;
    private final int activeColor;

    /**
     * Called with the selected values when the user moves a thumb.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        absoluteMinValue = (T) Integer.valueOf(DEFAULT_MINIMUM);
        absoluteMaxValue = (T) Integer.valueOf(DEFAULT_MAXIMUM);

        thumbRadius = dp(12);
        lineHeight = dp(4);
        inactiveColor = ContextCompat.getColor(context, R.color.app_light_gray);
        activeColor = ContextCompat.getColor(context, R.color.app_headerTitleColor);

        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        // Computed after the text size is set, because it depends on that size.
        textOffset = textPaint.getTextSize() + dp(6);

        setFocusable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTextAboveThumbsColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    /**
     * Values outside the absolute range are clamped to it; the min thumb never passes the max one.
     */
    public void setSelectedMinValue(T value) {
        // Example: 80 normalizes to 1, and min(1, max) then keeps the min thumb at or below the
        // max one.
        normalizedMinValue = Math.min(valueToNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(valueToNormalized(value), normalizedMinValue);
        invalidate();
    }

    private double valueToNormalized(T value) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        // Guards against dividing by zero when the range has no width.
        if (max == min) {
            return 0d;
        }
        // Example: 38 gives (38 − 1) / 74 = 0.5. Values below 1 or above 75 are clamped to 0 or 1.
        double normalized = (value.doubleValue() - min) / (max - min);
        return Math.max(0d, Math.min(1d, normalized));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double max = absoluteMaxValue.doubleValue();
        // Rounds to the nearest integer. A fraction of 0.3 gives 1 + 0.3 × 74 = 23.2, which
        // becomes 23, and 0.5 gives 38 back.
        return (T) Integer.valueOf((int) Math.round(min + normalized * (max - min)));
    }

    // Thumb centres run from padding + radius to width - padding - radius.
    private float normalizedToScreen(double normalized) {
        // Insetting by the radius keeps a thumb at 0 or 1 fully inside the padding.
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        return (float) (start + normalized * (end - start));
    }

    private double screenToNormalized(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float end = getWidth() - getPaddingRight() - thumbRadius;
        // If the view is narrower than two thumb radii plus padding, every touch maps to 0.
        if (end <= start) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - start) / (end - start)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent gives no width limit, the view asks for 200dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
        // Wanted height: label height and gap, one thumb diameter and 4dp, plus the vertical
        // padding.
        int wanted = (int) Math.ceil(textOffset + thumbRadius * 2 + dp(4)) + getPaddingTop() + getPaddingBottom();
        int height = wanted;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // An AT_MOST spec caps the wanted height, while EXACTLY replaces it with the given
            // size.
            height = Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec));
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track's centre line sits just below the label space, one thumb radius down.
        float centerY = getPaddingTop() + textOffset + thumbRadius;

        // Whole line, then the selected part over it.
        lineRect.set(getPaddingLeft() + thumbRadius, centerY - lineHeight / 2,
                getWidth() - getPaddingRight() - thumbRadius, centerY + lineHeight / 2);
        linePaint.setColor(inactiveColor);
        canvas.drawRoundRect(lineRect, lineHeight / 2, lineHeight / 2, linePaint);

        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        lineRect.left = minX;
        lineRect.right = maxX;
        linePaint.setColor(activeColor);
        // The selected part keeps the track's top and bottom but runs only between the two thumb
        // centres, drawn square over the rounded track.
        canvas.drawRect(lineRect, linePaint);

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);

        // The label baseline sits 6dp above the top of the thumbs.
        float textY = centerY - thumbRadius - dp(6);
        canvas.drawText(mPrefix + getSelectedMinValue(), minX, textY, textPaint);
        // The max label shows the prefix only when isMaxPrefix is set; the min label always shows
        // it.
        canvas.drawText((isMaxPrefix ? mPrefix : "") + getSelectedMaxValue(), maxX, textY, textPaint);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        thumbPaint.setStyle(Paint.Style.FILL);
        // A pressed thumb is filled with the active colour, any other with white.
        thumbPaint.setColor(pressed ? activeColor : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(dp(2));
        thumbPaint.setColor(activeColor);
        // A 2dp stroke centred 1dp inside the radius ends exactly at the thumb's edge.
        canvas.drawCircle(x, y, thumbRadius - dp(1), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the events pass to the views below.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The chosen thumb jumps straight to the finger on touch down.
                pressedThumb = nearerThumb(x);
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over a sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    moveThumb(x);
                }
                return true;
            // The final position is applied once more, then the case falls through to clear the
            // pressed state.
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    moveThumb(x);
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = null;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The thumb nearer to x; when both sit on the same spot, the one that can still move that way.
     */
    private Thumb nearerThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float toMin = Math.abs(x - minX);
        float toMax = Math.abs(x - maxX);
        if (toMin == toMax) {
            // With equal distances and x left of the min thumb, both thumbs must sit on one spot,
            // so MIN, which can still move left, is chosen. Otherwise MAX is chosen, which also
            // covers a touch exactly midway between two separate thumbs.
            return x < minX ? Thumb.MIN : Thumb.MAX;
        }
        return toMin < toMax ? Thumb.MIN : Thumb.MAX;
    }

    private void moveThumb(float x) {
        // Rounded values are compared before and after, so moves smaller than one unit do not call
        // the listener.
        T oldMin = getSelectedMinValue();
        T oldMax = getSelectedMaxValue();
        double normalized = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            // Each thumb is clamped at the other, so a drag past it stops there and the thumbs
            // never cross.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
        T newMin = getSelectedMinValue();
        T newMax = getSelectedMaxValue();
        if (listener != null && (!newMin.equals(oldMin) || !newMax.equals(oldMax))) {
            listener.onRangeSeekBarValuesChanged(this, newMin, newMax);
        }
    }
}
