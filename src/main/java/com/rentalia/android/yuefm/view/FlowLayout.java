/*
 * Arranges children in rows like wrapped text. onMeasure and onLayout walk the visible children
 * with the same wrapping rule, and each child's size includes its margins, so the rows that are
 * measured are the rows that get placed. The LayoutParams overrides make every child carry margin
 * params, which both passes cast to.
 */
package com.rentalia.android.yuefm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child, with its
 * margins, no longer fits the width left inside the padding.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, every child fits on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// widthUsed is 0, so each child is measured as if it had the whole row to itself; the
			// wrap test below keeps the rows inside the padding.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than the row on a row of its own, so no
			// empty row is left before it. With 300 px of room and children 120 px wide, two share
			// a row (240 px), and the third (360 > 300) starts the next row.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// The last row is never closed inside the loop, so it is added here.
		width = Math.max(width, lineWidth);
		height += lineHeight;

		// resolveSize lets an EXACTLY or AT_MOST spec cap the wanted size.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually given, which can differ from the measured spec; rows wrap
		// against this width.
		int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				top += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			// lineWidth is the offset of the next slot within the current row, margins included.
			int childLeft = left + lineWidth + lp.leftMargin;
			int childTop = top + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
					childTop + child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Other params are turned away, so ViewGroup converts them through
		// generateLayoutParams(p). This keeps the MarginLayoutParams casts in both passes valid.
		return p instanceof LayoutParam;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParam(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Built from the XML attributes, so a child's layout_margin values are read.
		return new LayoutParam(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParam(p);
	}

	public static class LayoutParam extends ViewGroup.MarginLayoutParams {

		public LayoutParam(int width, int height) {
			super(width, height);
		}

		public LayoutParam(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParam(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
