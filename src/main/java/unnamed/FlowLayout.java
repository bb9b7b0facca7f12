/*
 * Places children left to right and wraps to a new row when the next child would cross the right
 * padding edge, unless singleLine is set. onMeasure runs the wrap to size the view from its widest
 * row and the bottom of its last child. onLayout repeats the wrap using start and end margins,
 * mirrors positions for right-to-left layouts, counts rows into rowCount and tags each child with
 * its row index. itemSpacing is the gap between children in a row and lineSpacing the gap between
 * rows.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;
import com.google.android.material.chip.ChipGroup;

public abstract class FlowLayout extends ViewGroup {
    /**
     * When true, children never wrap and may extend past the right edge.
     */
    public boolean singleLine;

    /**
     * Written only by onLayout; 0 with no children, otherwise at least 1.
     */
    public int rowCount;

    public int itemSpacing;

    public int lineSpacing;
    
    public int getItemSpacing() {
        return this.itemSpacing;
    }

    public int getLineSpacing() {
        return this.lineSpacing;
    }

    public void setItemSpacing(int value) {
        this.itemSpacing = value;
    }

    public void setLineSpacing(int value) {
        this.lineSpacing = value;
    }

    public void setSingleLine(boolean value) {
        this.singleLine = value;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // An UNSPECIFIED width sets no limit, so no child ever wraps while measuring.
        int maxWidth = (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) ? widthSize : Integer.MAX_VALUE;
        int lineWidth = getPaddingLeft();
        int lineBottom = getPaddingTop();
        // top of the current row
        int lineHeight = lineBottom;

        int maxLineWidth = 0;
        // Right limit for a child's right edge; the left padding is counted in lineWidth.
        int maxLayoutWidth = maxWidth - getPaddingRight();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);

                int leftMargin = 0;
                int rightMargin = 0;

                LayoutParams params = child.getLayoutParams();
                if (params instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
                    leftMargin = marginLayoutParams.leftMargin;
                    rightMargin = marginLayoutParams.rightMargin;
                }
                // The wrap test uses the child's left margin and width but not its right margin.
                // Example with no padding or margins, a limit of 100, width-40 children and
                // itemSpacing 10: the first child spans 0 to 40 and the second 50 to 90, then 100
                // + 40 > 100 wraps the third.
                if (lineWidth + leftMargin + child.getMeasuredWidth() > maxLayoutWidth && !this.singleLine) {
                    lineWidth = getPaddingLeft();
                    lineHeight = lineBottom + lineSpacing;
                }
                int left = lineWidth + leftMargin;
                int right = left + child.getMeasuredWidth();
                // Each row's bottom comes from the child just placed, so the final lineBottom is
                // the bottom of the last visible child.
                lineBottom = lineHeight + child.getMeasuredHeight();

                maxLineWidth = Math.max(maxLineWidth, right);
                lineWidth += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
                // Only the last child's right margin is added to the width; if that child is GONE,
                // no right margin is added at all.
                if (i == childCount - 1) {
                    maxLineWidth += rightMargin;
                }
            }
        }

        int totalWidth = maxLineWidth + getPaddingRight();
        int totalHeight = lineBottom + getPaddingBottom();

        // EXACTLY keeps the given size, AT_MOST clamps the content size to it, and UNSPECIFIED
        // uses the content size.
        int resultWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : (widthMode == MeasureSpec.AT_MOST) ? Math.min(totalWidth, widthSize) : totalWidth;
        int resultHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : (heightMode == MeasureSpec.AT_MOST) ? Math.min(totalHeight, heightSize) : totalHeight;

        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children, rowCount resets to 0 and nothing is placed.
        if (getChildCount() == 0) {
            rowCount = 0;
            return;
        }
        rowCount = 1;

        // Positions are relative to this view, so only its width matters here.
        int width = right - left;
        boolean isRtl = (getLayoutDirection() == LAYOUT_DIRECTION_RTL);

        // In right-to-left mode the start side is the right padding; positions are worked out as
        // if left-to-right and mirrored when placed.
        int startOffset = isRtl ? getPaddingRight() : getPaddingLeft();
        int endOffset = isRtl ? getPaddingLeft() : getPaddingRight();
        int currentLeft = startOffset;
        int currentTop = getPaddingTop();
        int currentBottom = currentTop;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int currentLeftMargin = 0;
                int currentRightMargin = 0;

                LayoutParams params = child.getLayoutParams();
                if (params instanceof MarginLayoutParams) {
                    MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
                    currentLeftMargin = marginLayoutParams.getMarginStart();
                    currentRightMargin = marginLayoutParams.getMarginEnd();
                }

                int childRight = currentLeft + currentLeftMargin + child.getMeasuredWidth();

                // Unlike onMeasure, this test uses the view's actual width and the start margin.
                if (!singleLine && childRight > width - endOffset) {
                    currentLeft = startOffset;
                    childRight = startOffset + currentLeftMargin + child.getMeasuredWidth();
                    currentTop = currentBottom + lineSpacing;
                    rowCount++;
                }

                // Row indices start at 0, matching rowCount after this child.
                child.setTag(R.id.row_index_key, rowCount - 1);
                currentBottom = currentTop + child.getMeasuredHeight();

                if (isRtl) {
                    // Mirrors x as width - x: with width 200, currentLeft 10, no margin and a
                    // 40-wide child, childRight is 50 and the child spans 150 to 190.
                    child.layout(
                            width - childRight,
                            currentTop,
                            width - currentLeft - currentLeftMargin,
                            currentBottom);
                } else {
                    child.layout(
                            currentLeft + currentLeftMargin,
                            currentTop,
                            childRight,
                            currentBottom);
                }

                currentLeft += currentLeftMargin + currentRightMargin + child.getMeasuredWidth() + itemSpacing;
            } else {
                // GONE children get -1, so stale row indices from an earlier layout are not left
                // behind.
                child.setTag(R.id.row_index_key, -1);
            }
        }
    }
}
