/*
 * Scans a barcode or QR code from the live camera preview and opens InputConsumeMoneyActivity with
 * the decoded text. The camera is opened in onResume and released in onPause, while the preview
 * surface arrives through SurfaceHolder callbacks. The preview starts from whichever of these two
 * comes second, tracked by hasSurface and the camera field. Each preview frame goes to the ZXing
 * reader until one decodes, and then the decoded flag makes later frames return at once.
 */
package com.drabelio.drabelio_b.framework.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描会员卡二维码/条码，识别成功后把内容作为 "result" 交给 InputConsumeMoneyActivity
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	/**
	 * Set after the first successful decode, so frames already queued are ignored while the
	 * activity finishes.
	 */
	private boolean decoded;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		TopBar.initTitle(this, "扫一扫", true);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// This rotates only the on-screen preview; the frames given to onPreviewFrame keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		// 预览帧回调在此安装，不依赖 surfaceCreated
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback before release stops frames from arriving for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		// NV21 帧：前 width*height 字节即亮度
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The source covers the whole frame, from offset (0, 0) at full width and height, without
		// mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 未识别，继续扫描
			return;
		} finally {
			// Runs after every attempt, decoded or not, so the reader starts clean for the next
			// frame.
			reader.reset();
		}
		decoded = true;
		Intent intent = new Intent(this, InputConsumeMoneyActivity.class);
		intent.putExtra("result", result.getText());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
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
}
