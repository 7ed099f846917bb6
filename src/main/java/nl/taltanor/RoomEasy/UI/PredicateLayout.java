/*
 * Measures and places the children with the same row-by-row walk over visible children. onMeasure
 * measures each child, sums the row heights and sizes the view; onLayout, which the framework
 * calls after measuring, repeats the walk and places each child at its measured size. Both methods
 * break rows under the same test, so a change to that test belongs in both, or children land where
 * their height was never counted.
 */
package nl.taltanor.RoomEasy.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the tag labels) out left to right and starts a new row when the next child
 * does not fit the width. Each child's LayoutParams hold its spacing: the gap after it and the
 * gap below its row.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spacing of one child: horizontal_spacing to the right of it, vertical_spacing below its row.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            // The base width and height are unused here; the spacings live in their own fields.
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for plain params makes ViewGroup convert them through
        // generateLayoutParams when a child is added, so the casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1);
    }

    /**
     * Callers hand plain ViewGroup.LayoutParams(spacing, spacing): their width and height become
     * the spacings.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // A plain WRAP_CONTENT or MATCH_PARENT value would become a negative spacing here.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;

        // Under a width bound each child may be at most the inner width, so one long label cannot
        // be wider than a row; child heights are never bounded.
        int childWidthSpec = unbounded
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(availableWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int rowHeight = 0;
        int usedHeight = 0;
        int widestRow = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childWidthSpec, childHeightSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The x > 0 check keeps at least one child on each row, so a child wider than the row
            // gets its own row. Example: inner width 100 and children 60 wide with spacing 10: the
            // first ends at x = 70, and 70 + 60 = 130 > 100 moves the second to a new row.
            if (!unbounded && x > 0 && x + childWidth > availableWidth) {
                // Next row.
                usedHeight += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // Measured before the spacing is added, so a row's width has no trailing gap.
            widestRow = Math.max(widestRow, x + childWidth);
            x += childWidth + lp.horizontal_spacing;
            // The vertical spacing counts toward every row, the last one included.
            rowHeight = Math.max(rowHeight, childHeight + lp.vertical_spacing);
        }
        usedHeight += rowHeight;

        // EXACTLY keeps the given width; otherwise the widest row plus padding, capped under
        // AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : widestRow + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int availableWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (x > 0 && x + childWidth > availableWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + childWidth, y + childHeight);
            x += childWidth + lp.horizontal_spacing;
            rowHeight = Math.max(rowHeight, childHeight + lp.vertical_spacing);
        }
    }
}
