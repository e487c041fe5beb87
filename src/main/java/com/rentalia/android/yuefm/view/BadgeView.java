/*
 * Shows a count as white bold text on a red rounded pill in a corner of another view. The
 * constructor builds the look and hides the badge. setTargetView then puts a FrameLayout in the
 * target's place so the badge can overlap it. The gravity and margin setters change the
 * FrameLayout.LayoutParams set in the constructor.
 */
package com.rentalia.android.yuefm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over the corner of a target view. setTargetView wraps the target in a
 * FrameLayout so the badge can sit on top of it.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		setLayoutParams(params);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(dip2px(5), dip2px(1), dip2px(5), dip2px(1));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dip2px(9));
		setBackgroundDrawable(background);
		// Hidden until it is given a count (setBadgeCount, or the caller's setVisibility).
		setVisibility(View.GONE);
	}

	public void setTargetView(View target) {
		// Leaving any earlier container first lets the badge move to a new target, since addView
		// throws for a view that already has a parent.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		// The target must already sit in a ViewGroup. The container takes the target's index and
		// layout params, so the surrounding layout is unchanged.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Added last, so FrameLayout draws the badge above the target.
		container.addView(this);
	}

	public void setBadgeGravity(int gravity) {
		// The cast holds because the constructor set FrameLayout.LayoutParams and the container
		// keeps them when the badge is added.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void setBadgeMargin(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.setMargins(left, top, right, bottom);
		setLayoutParams(params);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		// A count of zero or below hides the badge, though its text is still updated.
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private int dip2px(float dip) {
		// Rounds to the nearest pixel: 9 dip at density 1.5 gives 13.5 + 0.5, which becomes 14 px.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
