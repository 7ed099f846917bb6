/*
 * Shrinks the font of a text view until its text fits the space inside the compound padding.
 * Changing the text or the view's size, or calling setTextSize from outside, marks a resize as
 * needed. onLayout then calls resizeText before the superclass lays out the text. resizeText steps
 * down one pixel at a time from the largest size, testing each size with a StaticLayout built in
 * fits. The size it picks goes through super.setTextSize, so the upper bound stays where it was.
 */
package nl.taltanor.RoomEasy.Utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text size until the text fits its box (e.g. a long name on the home
 * screen). The size set in the layout is the largest it uses; it never goes below 8sp.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Upper bound in pixels: first the size from the layout, later any size given to setTextSize
     * from outside.
     */
    private float maxTextSize;
    /**
     * 8sp converted to pixels for this screen, so the floor scales with the user's font setting.
     */
    private float minTextSize;
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // A size set from outside becomes the new upper bound.
        maxTextSize = getTextSize();
        // Flagged so the next layout pass searches again from the new upper bound.
        needsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // Asks for a layout pass even when the bounds stay the same, because onLayout is where the
        // resize runs.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change of size counts, so a repeated call with the same size does not force
        // a new search.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // The space left for the text: the view's bounds minus padding and any compound
            // drawables.
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // With empty text or zero width the flag stays set, so a later layout pass tries again.
        if (text == null || text.length() == 0 || width <= 0 || maxTextSize == 0) {
            return;
        }
        float size = maxTextSize;
        while (size > minTextSize && !fits(text, size, width, height)) {
            // Example: max 30.5px and min 21px try 30.5, 29.5, … 21.5, then max(20.5, 21) = 21.
            // The loop stops at the floor, and 21 is used even when the text still does not fit.
            size = Math.max(size - 1, minTextSize);
        }
        // A super call does not dispatch to this class's override, so maxTextSize is left alone.
        // Clearing the flag lets later layouts with unchanged bounds skip the search.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        needsResize = false;
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // Works on a copy, so measuring at trial sizes never changes the paint the view draws
        // with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        // getMaxLines is -1 unless a line limit was set, so the line check below only applies
        // under a limit.
        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        // A single line must also fit without being cut.
        if (maxLines == 1 && paint.measureText(text, 0, text.length()) > width) {
            return false;
        }
        // A height of zero or less is treated as unconstrained, so only the width and line checks
        // decide.
        return height <= 0 || layout.getHeight() <= height;
    }
}
