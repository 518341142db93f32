/*
 * Screen for creating a new promotion or editing an existing one, chosen by the "is_edit" intent
 * extra. In edit mode a background thread fetches the promotion by id and posts the JSON to
 * mHandler, which fills the form on the UI thread. On confirm the form is validated. If a new
 * image was picked it is uploaded first, and its callback stores the returned image id and sends
 * doUpImage, which starts AddThread to post the form to the publish or edit endpoint. Results from
 * the worker threads and the upload callback all arrive as messages on mHandler, which updates the
 * UI or finishes with RESULT_OK.
 */
package com.drabelio.drabelio_b.framework.marketing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.base.UpImage;
import com.drabelio.drabelio_b.common.bean.PromotionBean;
import com.drabelio.drabelio_b.common.bean.UpImageBean;
import com.drabelio.drabelio_b.framework.restaurant_manage.ChoosePhotoActivity;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.ImageLoader;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加/编辑促销
 * 
 */
public class AddPromotionActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imageview;
	private EditText edit_title;
	private TextView tv_start_time, tv_end_time;
	private EditText edit_promotion_content;
	/**
	 * Set only by a successful photo pick in onActivityResult; while empty, no new image was
	 * chosen, and that decides whether an upload is needed.
	 */
	private String img_path;
	private Handler mHandler;
	private String sid;
	/**
	 * Form values are copied here on confirm so AddThread can read them off the UI thread; img_id
	 * comes from the loaded promotion in edit mode or from the upload response.
	 */
	private String promotion_title, start_time, end_time, content, img_id;
	private boolean isEdit = false;// 标识，true:编辑促销;false:添加促销
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_promotion);

		initActivity();
	}

	private void initActivity() {

		Intent intent = getIntent();
		// The sid is sent with every request this screen makes.
		sid = SharedPreferencesUser.getInstance(this).getSid();
		isEdit = intent.getBooleanExtra("is_edit", false);
		id = intent.getStringExtra("id");

		// initTitle relies on isEdit being read above, and mHandler must exist before the edit
		// branch below posts doGeting and starts the fetch thread.
		initTitle();
		dataHandler();
		findView();

		// 获取数据
		if (isEdit) {
			// doGeting opens the progress dialog; the doGetInfo reply closes it when the fetch
			// returns.
			Message message = Message.obtain();
			message.what = R.id.doGeting;
			mHandler.sendMessage(message);
			GetInfoThread gThread = new GetInfoThread(id);
			gThread.start();
		}
	}

	/**
	 * Runs the blocking promotion_info request away from the UI thread and hands the raw JSON back
	 * through mHandler.
	 */
	private class GetInfoThread extends Thread implements Runnable {
		private String id;

		public GetInfoThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();

			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("sid", sid);

			// id and sid are placed in the request URL built by getURL4Map.
			String infoJson = NetworkManager.getJson(NetworkManager.getURL4Map("https://app.merchant-service.example/merchant/activity/promotion_info", map), null);

			Message message = Message.obtain();
			message.what = R.id.doGetInfo;
			message.obj = infoJson;
			mHandler.sendMessage(message);
		}

	}

	private void initTitle() {

		String title;
		if (isEdit) {
			title = getResources().getString(R.string.edit_restaurant_promotion);
		} else {
			title = getResources().getString(R.string.restaurant_promotion);
		}

		TopBar.initMiddleTitle(this, title, false);
		TopBar.showCancelForLeft(this, this);
		TopBar.showSureForRight(this, this);
	}

	private void findView() {
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		imageview = (ImageView) findViewById(R.id.imageview);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_promotion_content = (EditText) findViewById(R.id.edit_promotion_content);

		imageview.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
	}

	/**
	 * Expects the response to wrap the promotion in a "data" object. It keeps the existing image
	 * id so that an edit without a new picture resends the same image.
	 */
	private void initUI(String result) {
		try {
			// A null result becomes the string "null", which fails to parse as an object and lands
			// in the catch, leaving the form empty.
			JSONObject j = new JSONObject(String.valueOf(result)).getJSONObject("data");
			PromotionBean bean = (PromotionBean) JsonParse.getJsonObject(j.toString(), PromotionBean.class);

			edit_title.setText(bean.getTitle());
			tv_start_time.setText(bean.getStart_time());
			tv_end_time.setText(bean.getEnd_time());
			edit_promotion_content.setText(bean.getContent());
			ImageLoader.getInstance().loadImage(bean.getImg_url(), imageview, this);
			img_id = bean.getImg();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dataHandler() {
		// Created on the main thread during onCreate, so handleMessage runs on the UI thread;
		// worker threads touch the views only through it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case R.id.doSuccess:
					DialogUtils.closeProgressDialog();
					String result = (String) msg.obj;
					dealwithData(result);
					break;

				case R.id.doGeting:
					DialogUtils.createProgressDialog(AddPromotionActivity.this);
					break;
				// The upload succeeded and img_id is set; the progress dialog stays open until
				// AddThread's doSuccess reply closes it.
				case R.id.doUpImage:
					AddThread aThread = new AddThread();
					aThread.start();
					break;

				// 获取促销数据
				case R.id.doGetInfo:
					DialogUtils.closeProgressDialog();
					result = (String) msg.obj;
					initUI(result);
					break;

				// 上传失败
				case R.id.fail:
					DialogUtils.closeProgressDialog();
					Toast.makeText(AddPromotionActivity.this, "上传图片失败,请重新上传", Toast.LENGTH_LONG).show();
					break;

				}
			}

		};
	}

	/**
	 * Submits the form fields and img_id captured before it starts; it is started either directly
	 * from onClick or after a successful image upload.
	 */
	private class AddThread extends Thread implements Runnable {

		@Override
		public void run() {
			super.run();
			String url = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("img", img_id);
			map.put("title", promotion_title);
			map.put("start_time", start_time);
			map.put("end_time", end_time);
			map.put("content", content);

			// Editing also sends the promotion id and targets the edit endpoint instead of
			// publish.
			if (isEdit) {
				map.put("id", id);
				url = "https://app.merchant-service.example/merchant/activity/promotion_edit";
			} else {
				url = "https://app.merchant-service.example/merchant/activity/promotion_pub";
			}
			String result = NetworkManager.getJson(url, map);

			Message message = Message.obtain();
			message.what = R.id.doSuccess;
			message.obj = result;
			mHandler.sendMessage(message);
		}

	}

	/**
	 * The server message is shown in every case; only status "1" closes the screen with RESULT_OK,
	 * otherwise the user stays on the form to retry.
	 */
	private void dealwithData(String result) {
		String status = JsonParse.getStatus(result);
		String msg = JsonParse.getMsg(result);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

		if (status.equals("1")) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start_time:
			DialogUtils.dateDialog(this, tv_start_time, null);
			break;
		case R.id.tv_end_time:
			DialogUtils.dateDialog(this, tv_end_time, null);
			break;
		// 选择促销图片
		case R.id.imageview:
			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.btn_sure:
			// btn_sure and btn_cancel are the top-bar buttons given this listener in initTitle.
			promotion_title = edit_title.getText().toString();
			start_time = tv_start_time.getText().toString();
			end_time = tv_end_time.getText().toString();
			content = edit_promotion_content.getText().toString();
			// Checks run in order: title, start date, end date, image (new promotions only), then
			// content. The first failure shows a toast and the break skips submission.
			if (TextUtils.isEmpty(promotion_title)) {
				Toast.makeText(this, "请填写标题", Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(start_time)) {
				Toast.makeText(this, "请选择开始日期", Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(end_time)) {
				Toast.makeText(this, "请选择结束日期", Toast.LENGTH_LONG).show();
				break;
			}
			
			// 添加促销时必须选择图片
			if(!isEdit&&TextUtils.isEmpty(img_path)){
				Toast.makeText(this, "请选择图片", Toast.LENGTH_LONG).show();
				break; 
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请填写促销详细内容", Toast.LENGTH_LONG).show();
				break;
			}
			// When offline, only the check_internet toast is shown and nothing is sent.
			if (NetworkManager.isOnLine(this)) {

				Message message = Message.obtain();
				message.what = R.id.doGeting;
				mHandler.sendMessage(message);

				// Example: editing with no new photo leaves img_path empty, so AddThread runs at
				// once with the img_id from initUI. A new promotion always passes through the
				// upload below first.
				if (isEdit) {
					// 如果图片没有改动，不必重新上传图片服务器
					if (TextUtils.isEmpty(img_path)) {
						AddThread aThread = new AddThread();
						aThread.start();
						break;
					}
				}

				// The user id is read from preferences, with "0" when none is stored.
				UpImage.up("https://app.merchant-service.example/merchant/upload", img_path, SharedPreferencesUser.getInstance(this).shared.getString("user_id", "0"), new MyAjaxCallBack());
				break;
			}
			Toast.makeText(this, getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();

			break;
		case R.id.btn_cancel:
			if (isEdit) {
				DialogUtils.exitDialog(this, "正在编辑促销，是否要退出?");
			} else {
				DialogUtils.exitDialog(this, "正在添加促销，是否要退出?");
			}
			break;
		}
	}

	// 图片上传回调，上传成功后提交促销信息
	private class MyAjaxCallBack extends AjaxCallBack {

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String content = (String) t;
			try {
				JSONObject object = new JSONObject(content)
						.optJSONObject("imgage");
				// The image record is read from the "imgage" key of the upload response; a null
				// bean is treated as an upload failure.
				UpImageBean bean = (UpImageBean) Method.resolveJson(object,
						UpImageBean.class);
				if (bean != null) {
					img_id = bean.getId();
					Message message = Message.obtain();
					message.what = R.id.doUpImage;
					mHandler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = R.id.fail;
					mHandler.sendMessage(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(R.id.fail);
			}
		}

		/**
		 * Network failure takes the same path as a bad response: the dialog closes and the retry
		 * toast is shown.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mHandler.sendEmptyMessage(R.id.fail);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request code 1 matches the ChoosePhotoActivity launch in onClick; the picked
				// file path arrives in the "path" extra and is decoded for preview.
				img_path = (String) data.getExtras().get("path");
				Bitmap bitmap = BitmapFactory.decodeFile(img_path);
				imageview.setImageBitmap(bitmap);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the same exit confirmation as the cancel button and consumes the key, so the
		// screen does not close directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit) {
				DialogUtils.exitDialog(this, "正在编辑促销，是否要退出?");
			} else {
				DialogUtils.exitDialog(this, "正在添加促销，是否要退出?");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
