/*
 * Lets the user take a photo or pick one from the gallery, then returns a local copy of it. Taking
 * a photo first inserts an empty MediaStore record and hands its Uri to the camera as the output;
 * picking uses the Uri the gallery returns. In both cases onActivityResult copies the image into a
 * file the app owns and returns its path together with a small thumbnail. photoUri is shared
 * between onClick and onActivityResult, and it is saved in onSaveInstanceState so that a recreated
 * activity can still find the camera output.
 */
package com.drabelio.drabelio_b.framework.restaurant_manage;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.util.ImageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择。
 * Result (RESULT_OK): "path" = local image file, "bitmap" = small preview (at most THUMB_SIZE px).
 */
public class ChoosePhotoActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/**
	 * The bounding box for the returned thumbnail, also passed to ImageTools.decodeFile as its
	 * target size.
	 */
	private static final int THUMB_SIZE = 160;

	// 拍照输出位置（相册中新建的一条记录）
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_photo);
		// Restores the pending camera Uri when the activity was recreated while the camera app was
		// open.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_photo = (TextView) findViewById(R.id.tv_photo);
		TextView tv_album = (TextView) findViewById(R.id.tv_album);
		TextView tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		String title = getIntent().getStringExtra("title");
		// Without a title extra, the layout's own title text stays.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		tv_photo.setOnClickListener(this);
		tv_album.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo:// 拍照
			// 相机写入 content uri（file uri 在新系统上相机应用无法写入）
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// If insert returns null, the camera gets no output Uri, and onActivityResult then
			// finds photoUri null and shows the failure toast.
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.tv_album:// 相册
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		case R.id.tv_cancle:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// 取消拍照：删掉预先建立的空记录
			if (requestCode == REQUEST_CAMERA && photoUri != null) {
				getContentResolver().delete(photoUri, null, null);
			}
			// Cancelling the camera or gallery returns to the choice screen; this activity stays
			// open.
			return;
		}
		String path = null;
		// Both sources are copied rather than used directly, so the returned path is always a
		// local file, wherever the image came from.
		if (requestCode == REQUEST_CAMERA && photoUri != null) {
			path = copyToFile(photoUri);
		} else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			path = copyToFile(data.getData());
		}
		// A null path covers an unknown request code, a missing Uri, a read error or an empty
		// copy; in each case the user stays on this screen.
		if (path == null) {
			Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", path);
		// The thumbnail can be null if decoding fails; the path is still returned.
		intent.putExtra("bitmap", thumbnail(path));
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 小图随结果 Intent 传回（binder 大小有限），长边不超过 THUMB_SIZE
	 */
	private static Bitmap thumbnail(String path) {
		Bitmap bitmap = ImageTools.decodeFile(path, THUMB_SIZE, THUMB_SIZE);
		if (bitmap == null) {
			return null;
		}
		// Example: a 160×120 decode is returned as it is, while a 320×240 decode has max 320 and
		// is scaled to 160×120 (320*160/320 by 240*160/320).
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= THUMB_SIZE) {
			return bitmap;
		}
		// Math.max(1, …) keeps a very thin image from getting a zero side, which
		// createScaledBitmap rejects: 1000×3 becomes 160×1, not 160×0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * THUMB_SIZE / max),
				Math.max(1, bitmap.getHeight() * THUMB_SIZE / max), true);
	}

	private File newImageFile() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// internal cache directory is used instead.
		if (dir == null) {
			dir = getCacheDir();
		}
		dir.mkdirs();
		return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把选中的图片（content:// 或 file://）复制到本地文件，返回其路径
	 */
	private String copyToFile(Uri uri) {
		File file = newImageFile();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream, writing only
			// the len bytes actually read.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Both streams are closed on success and on failure, and an error while closing is
			// ignored.
			close(in);
			close(out);
		}
		// A zero-length file counts as failure, which covers a camera that returned OK without
		// writing to the record.
		return file.length() > 0 ? file.getAbsolutePath() : null;
	}

	/**
	 * Accepts null so that the finally block still works when opening failed before a stream was
	 * assigned.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
