/*
 * The host calls onResume and onPause with its own lifecycle, and onDestory at the end. The
 * surface callback and onResume may come in either order: startPreview attaches the display only
 * when a surface exists, and surfaceCreated restarts a running preview to attach it. One frame at
 * a time is decoded on a new thread, guarded by the volatile decoding flag, which also keeps the
 * single QRCodeReader from being used by two threads at once. Results are posted to the main
 * thread.
 */
package com.qr.utils;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qr.widget.ARFinderViewStyle;
import com.zxing.support.library.QRCodeSupport;

import java.io.IOException;
import java.util.List;

/**
 * 扫码: 相机预览到 SurfaceView, 每个预览帧 (NV21) 在后台线程里按扫描框裁剪后用 zxing 解码,
 * 解出的文字在主线程回调。解码中到来的帧被丢弃。
 */
public class QCodeSupport {

	public interface OnScanResultListener {
		void onScanResult(String text, byte[] barcodeBitmap);
	}

	private final QRCodeSupport.Builder builder;
	private final SurfaceView surfaceView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();
	private OnScanResultListener listener;
	private Camera camera;
	/**
	 * Set and cleared only by the surface callbacks; startPreview reads it to decide whether to
	 * attach the display.
	 */
	private boolean hasSurface;
	/**
	 * Set in the preview callback and cleared in decode's finally block. Frames arriving in
	 * between are dropped, and a failed decode still lets the next frame through.
	 */
	private volatile boolean decoding;

	private final SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			if (camera != null) {
				camera.stopPreview();
				startPreview();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera cam) {
			if (decoding || data == null) {
				return;
			}
			decoding = true;
			// Read on every frame, because the frame's byte layout depends on the preview size.
			Camera.Size size = cam.getParameters().getPreviewSize();
			final int width = size.width;
			final int height = size.height;
			new Thread(new Runnable() {
				@Override
				public void run() {
					decode(data, width, height);
				}
			}).start();
		}
	};

	public QCodeSupport(QRCodeSupport.Builder builder, SurfaceView surfaceView, ARFinderViewStyle finderView) {
		this.builder = builder;
		this.surfaceView = surfaceView;
		// The finder view draws the same rectangle that decode crops to.
		finderView.setScanRect(builder.getScanRect());
		surfaceView.getHolder().addCallback(holderCallback);
	}

	public void setScanResultListener(OnScanResultListener listener) {
		this.listener = listener;
	}

	/** 打开相机并开始预览, 已打开时不做什么 */
	public void onResume() {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null when the device has no back-facing camera.
			camera = Camera.open();
		} catch (RuntimeException e) {
			// 相机被占用或没有权限
			return;
		}
		if (camera != null) {
			startPreview();
		}
	}

	/** 停止预览并释放相机 */
	public void onPause() {
		if (camera == null) {
			return;
		}
		// Clearing the callback first stops frames from arriving during release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void onDestory() {
		onPause();
		surfaceView.getHolder().removeCallback(holderCallback);
	}

	/** 闪光灯常亮与关闭之间切换, 相机没有常亮模式时不做什么 */
	public void toggleFlashLight() {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return;
		}
		// Any mode other than torch counts as off, so the first toggle turns the torch on.
		boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	private void startPreview() {
		if (hasSurface) {
			try {
				camera.setPreviewDisplay(surfaceView.getHolder());
			} catch (IOException e) {
				// 没有画面也照样解码
			}
		}
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	/** 后台线程: 解码扫描框 (限在画面内, 与画面不相交时用整个画面) 里的亮度数据 */
	private void decode(byte[] data, int width, int height) {
		try {
			// The scan rectangle is in preview-frame pixels and is copied, so intersect cannot
			// change the builder's rectangle. E.g. a 1280x720 frame with rect (1000,500,1500,900)
			// decodes (1000,500,1280,720).
			Rect rect = builder.getScanRect() == null ? new Rect(0, 0, width, height) : new Rect(builder.getScanRect());
			if (!rect.intersect(0, 0, width, height)) {
				rect.set(0, 0, width, height);
			}
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
			final String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The luminance bytes of the cropped area go to the listener as barcodeBitmap.
			final byte[] gray = source.getMatrix();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// 解码期间已关闭的扫码不再回调
					if (camera != null && listener != null) {
						listener.onScanResult(text, gray);
					}
				}
			});
		} catch (ReaderException e) {
			// 这一帧里没有二维码
		} finally {
			// Clears the reader's state between frames.
			reader.reset();
			decoding = false;
		}
	}
}
