/*
 * Draws a scan-area outline over a camera preview: a thin white rectangle with thick green
 * right-angle marks at its four corners. setScanRect stores the rectangle and asks for a redraw;
 * until a rectangle is set, onDraw draws nothing.
 */
package com.qr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: 在扫码的 SurfaceView 上画出扫描区域的边框和四角。
 */
public class ARFinderViewStyle extends View {

	/**
	 * One Paint is shared by both draw steps, so its colour and stroke width are set again before
	 * each drawing call in onDraw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect frame;

	public ARFinderViewStyle(Context context) {
		this(context, null);
	}

	public ARFinderViewStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** 扫描区域, 以本视图的像素计; null 时什么都不画 */
	public void setScanRect(Rect frame) {
		this.frame = frame;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frame == null) {
			return;
		}
		// Sizes scale with screen density. At density 2 the white border is 2 px wide, the green
		// marks 8 px wide, and each mark arm is 32 px long.
		float density = getResources().getDisplayMetrics().density;
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(density);
		canvas.drawRect(frame, paint);
		// 四角各一个直角
		float l = frame.left, t = frame.top, r = frame.right, b = frame.bottom, len = 16 * density;
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(4 * density);
		// drawLines reads four floats per segment, so this array holds eight segments: two per
		// corner, each running inward along one edge.
		canvas.drawLines(new float[] { l, t, l + len, t, l, t, l, t + len, r, t, r - len, t, r, t, r, t + len,
				l, b, l + len, b, l, b, l, b - len, r, b, r - len, b, r, b, r, b - len }, paint);
	}
}
