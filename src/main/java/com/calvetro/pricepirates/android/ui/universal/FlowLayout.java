/*
 * Measures and places children in rows that wrap when the next child would overflow the inner
 * width. onMeasure and onLayout run the same row-breaking walk, so the rows they find must agree.
 * onMeasure sums row heights, and onLayout hands each finished row to layoutRow. Margins count as
 * part of a child's size, and the same mGap lies between neighbours and between rows.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps them into rows, with a small gap between them.
 * With AlignRight each row sits against the right edge.
 */
public class FlowLayout extends ViewGroup {

    public enum Align {
        AlignLeft,
        AlignRight
    }

    private Align mAlign = Align.AlignLeft;
    /**
     * The gap in pixels, 4dp cut to an int: at density 1.5 it is 6, at density 2 it is 8.
     */
    private int mGap;

    public FlowLayout(Context context) {
        super(context);
        init(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAlign(Align align) {
        mAlign = align;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives no limit, so every child lands in one row.
        int maxWidth = Integer.MAX_VALUE;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        }

        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // No width or height is reported as used, so each child is measured against the full
            // spec, less padding and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int w = getChildWidth(child);
            // The first child of a row never wraps, so a child wider than maxWidth still gets a
            // row of its own. Example with maxWidth 100 and gap 8, widths 40, 40, 30: 40, then
            // 40+8+40=88, then 88+8+30=126>100, so 30 starts row two.
            if (rowWidth > 0 && rowWidth + mGap + w > maxWidth) {
                // A closed row adds its height plus one gap. The last row is added after the loop
                // with no gap below it.
                height += rowHeight + mGap;
                rowWidth = 0;
                rowHeight = 0;
            }
            if (rowWidth > 0) {
                rowWidth += mGap;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, getChildHeight(child));
            width = Math.max(width, rowWidth);
        }
        height += rowHeight;

        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width here comes from the bounds actually given. It can differ from the width used
        // in onMeasure, and then the rows can break differently.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowStart = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = getChildWidth(child);
            if (rowWidth > 0 && rowWidth + mGap + w > maxWidth) {
                // The room left over is passed along. In the example the first row has width 88,
                // so freeWidth is 12, and AlignRight shifts it 12 pixels.
                layoutRow(rowStart, i, top, maxWidth - rowWidth);
                top += rowHeight + mGap;
                rowStart = i;
                rowWidth = 0;
                rowHeight = 0;
            }
            if (rowWidth > 0) {
                rowWidth += mGap;
            }
            rowWidth += w;
            rowHeight = Math.max(rowHeight, getChildHeight(child));
        }
        // Places the last open row. With no visible children the loop in layoutRow places nothing.
        layoutRow(rowStart, getChildCount(), top, maxWidth - rowWidth);
    }

    /**
     * Places the children from start (inclusive) to end (exclusive) in one row. freeWidth is the
     * room left over in that row, used as the offset for AlignRight.
     */
    private void layoutRow(int start, int end, int top, int freeWidth) {
        int x = getPaddingLeft();
        if (mAlign == Align.AlignRight) {
            // AlignLeft ignores freeWidth, so each row starts at the left padding.
            x += freeWidth;
        }
        for (int i = start; i < end; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            x += lp.leftMargin;
            child.layout(x, top + lp.topMargin, x + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
            // Moves past the child's width, its right margin and one gap, the same amount the row
            // width counted.
            x += child.getMeasuredWidth() + lp.rightMargin + mGap;
        }
    }

    /**
     * Measured width plus horizontal margins: the size the row walk compares against maxWidth.
     */
    private int getChildWidth(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private int getChildHeight(View child) {
        MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup replaces other params through generateLayoutParams(p) when a child is added,
        // so the MarginLayoutParams casts above hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
