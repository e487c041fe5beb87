/*
 * Extends EditText to paint a centered icon followed by a fixed search hint on top of the normal
 * text, but only while the view's tag is an empty string. The icon size is read from a styled
 * attribute at construction. The drawable is loaded when the view is attached and released when it
 * is detached. Each onDraw call places both pieces again from the current width, height and
 * scroll.
 */
package com.rentalia.android.yuefm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.rentalia.android.yuefm.R;

public class SearchEditText extends EditText {
	/**
	 * 画笔
	 */
	Paint paint;
	
	// 图片尺寸
	float searchSize = 0;

	// 文字尺寸
	float textSize = 0;

	int textColor = Color.BLACK;

	Drawable mDrawble;

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitPaint();
		InitResource(context, attrs);
	}

	private void InitPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		paint.setTextSize(20);
	}
	

	private void InitResource(Context context, AttributeSet attrs) {
		// 获得本身资源集合
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
		// 获得屏幕密度
		final float dip = context.getResources().getDisplayMetrics().density;
		// Falls back to 18 dp plus 0.5 when the attribute is absent, for example 36.5 px at
		// density 2.
		searchSize = mTypedArray.getDimension(R.styleable.SearchEditText_searchSize, 18 * dip + 0.5f);

	}

	@Override
	protected void onAttachedToWindow() {
		// 添加到窗口时调用
		super.onAttachedToWindow();
		if (mDrawble == null) {
			mDrawble = getContext().getResources().getDrawable(
					R.drawable.ic_launcher);
			// The bounds form a square of searchSize truncated to whole pixels, anchored at the
			// origin that the canvas translate later moves.
			mDrawble.setBounds(0, 0, (int) searchSize, (int) searchSize);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		// 从窗口取消时调用，设置空防止资源外泄
		if (mDrawble != null) {

			mDrawble.setCallback(null);
			mDrawble = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawSearchTcon(canvas);
	}

	private void DrawSearchTcon(Canvas canvas) {
		// 対象文字字符串
		String targetStr = "搜索";

		// tag为空时才绘制搜索图标
		if (getTag().toString().length() == 0) {
			// 画出搜索图标和提示文字

			// 求出提示文字长宽
			float textWidth = paint.measureText(targetStr);
			// The icon, an 8 px gap and the text are centered as one block. For example, width
			// 300, searchSize 36.5 and text width 40 give sx = (300 - 36.5 - 40 - 8) / 2 = 107.75.
			float textHeight = getFontLeading(paint);

			// 文字长度＋图标长宽＋图标和文字之间的间隔长度８像素，将其视为总长，求绘制起始位置

			float sx = (getWidth() - searchSize - textWidth - 8) / 2;
			float sy = (getHeight() - searchSize) / 2;

			// 保存
			canvas.save();

			// 移动到指定位置
			// The scroll offset keeps the icon and text in place while the text scrolls.
			canvas.translate(getScrollX() + sx, getScrollY() + sy);

			// 绘制起始位置的基准有所不同
			if (mDrawble != null)
				mDrawble.draw(canvas);

			// Subtracting sy cancels the vertical translate, so the baseline sits where a text
			// block of textHeight is centered in the whole view, raised by the font's bottom
			// metric.
			canvas.drawText(
					targetStr,
					searchSize + 8,
					(getHeight() - (getHeight() - textHeight) / 2)
							- paint.getFontMetrics().bottom - sy, paint);
			// 回复
			canvas.restore();

		}

	}

	/**
	 * 文字行高
	 */
	public float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.bottom - fm.top;// 计算字体的高度
	}
}
