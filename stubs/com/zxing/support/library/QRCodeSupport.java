package com.zxing.support.library;

import android.graphics.Rect;

/**
 * Stand-in for the zxing-support library's QRCodeSupport: only its Builder, kept as the holder of
 * the scan rectangle that com.qr.utils.QCodeSupport reads.
 */
public class QRCodeSupport {

	public static class Builder {

		private Rect scanRect;

		/** 扫描框, 以预览画面的像素计 */
		public void setScanRect(int left, int top, int width, int height) {
			scanRect = new Rect(left, top, left + width, top + height);
		}

		/** 没设过时为 null */
		public Rect getScanRect() {
			return scanRect;
		}
	}
}
