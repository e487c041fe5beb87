/*
 * Draws the entries of letters down its height in equal bands and maps a touch's y position to the
 * band under it. The last band chosen is kept in choose, so the listener hears of a letter only
 * when the finger enters a new band. Any action other than down or move clears it.
 */
package com.rentalia.android.yuefm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index of the letters A to Z and #. Touching or sliding over it reports the letter
 * under the finger once each time it changes.
 */
public class SideBar extends View {

	/**
	 * Shared by drawing and touch handling; both divide the height by its length.
	 */
	public static String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 选中的字母, -1 when none
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// ascent is negative, so this centres the text in band i. With a 20 px band, an ascent
			// of -11 and a descent of 3, the baseline sits (20 + 11 - 3) / 2 = 14 px below the
			// band's top.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// For a 540 px bar, y = 450 gives 450 / 540 × 27 = 22.5, truncated to 22, which is
			// "W". Touches above or below the view are clamped to the first or last entry.
			int c = (int) (event.getY() / getHeight() * letters.length);
			c = Math.max(0, Math.min(letters.length - 1, c));
			if (c != choose) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
			}
			break;
		default:
			// Up and cancel reset the choice, so touching the same letter again reports it again.
			choose = -1;
			break;
		}
		// Returning true keeps the move events coming after the down.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
