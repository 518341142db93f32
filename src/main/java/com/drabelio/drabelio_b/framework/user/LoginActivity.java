/*
 * Runs the merchant login screen: it checks the phone and password on the device, then posts them
 * in the background through LoginAsyncTask. On status 1 it stores the returned user fields and the
 * typed password in SharedPreferencesUser, hands those preferences to the application, empties the
 * application's activity list, opens FrameActivity and finishes. Tapping register first adds this
 * screen to that shared list, so the register screen can finish it after its own login. The back
 * key runs a two-press exit through a static flag that a Handler clears after two seconds.
 */
package com.drabelio.drabelio_b.framework.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.framework.FrameActivity;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private QNCApplication app;
	private EditText edit_phone;
	private EditText edit_password;
	private TextView tv_forget;
	private Button btn_login;
	private Button btn_reg;
	private ProgressDialog dialog;

	private int width;
	private int height;
	private double TITLE_HEIGHT = 0.09;
	private double SPACE = 0.05;
	private static boolean isExit = false;
	private List<Activity> activities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, so this step stays above
		// the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		app = (QNCApplication) this.getApplication();
		setContentView(R.layout.activity_login);
		// Must run before setLayoutParams, because the top margin there is computed from height.
		getDeviceData();
		setLayoutParams();
		setListener();
	}

	private void getDeviceData() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	}

	private void setLayoutParams() {
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_password = (EditText) findViewById(R.id.edit_password);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		TopBar.initTitle(this, "商户会员登录", false);

		RelativeLayout relative_body = (RelativeLayout) findViewById(R.id.relative_body);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_body
		    .getLayoutParams();
		// Example: a 1920-pixel-tall screen gives 1920 * 0.05 = 96 pixels; the int cast drops any
		// fraction.
		layoutParams.topMargin = (int) (height * SPACE);

		// This is the application's list, not a copy made here, so adding to it or clearing it
		// changes state shared with other screens.
		activities = app.getActivities();
	}

	private void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = edit_phone.getText().toString();
				String pas = edit_password.getText().toString();
				// Checks run in order: empty phone, phone shorter than 11 characters, then empty
				// password. Only a minimum length is checked, so 10 digits shows a toast while 12
				// digits goes through.
				if (phone != null && !"".equals(phone)) {
					if (phone.length() < 11) {
						Toast.makeText(LoginActivity.this, "请输入11位的手机号", Toast.LENGTH_LONG)
						    .show();
					} else {
						if (pas != null && !"".equals(pas)) {
							new LoginAsyncTask(
							    "https://app.merchant-portal.example/merchant/login")
							    .doExecute(phone, pas);
						} else {
							Toast.makeText(LoginActivity.this, "请输密码", Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(LoginActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The contains check stops repeated taps from adding this screen twice;
				// RegisterActivity later finishes entry 0 of this list after a successful login.
				if (!activities.contains(LoginActivity.this)) {
					activities.add(LoginActivity.this);
				}
				Intent intent = new Intent(LoginActivity.this,
				    RegisterActivity.class);
				startActivity(intent);
			}
		});

		tv_forget.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
				    ForgetActivity.class);
				startActivity(intent);
			}
		}));
	}

	/**
	 * doExecute runs on the UI thread and shows the dialog. doInBackground makes the POST on a
	 * worker thread, and onPostExecute handles the JSON back on the UI thread.
	 */
	private class LoginAsyncTask extends
	    AsyncTask<Map<String, String>, Void, JSONObject> {
		private String url;

		public LoginAsyncTask(String url) {
			this.url = url;
		}

		private void doExecute(String username, String pwd) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("password", pwd);
			// The dialog is shown before execute, and onPostExecute dismisses it whatever the
			// status.
			dialog.show();
			this.execute(map);
		}

		@Override
		protected JSONObject doInBackground(Map<String, String>... map) {
			JSONObject result = HttpUtils.getConnectionDataByPost(map[0],
			    this.url);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// optInt gives 0 when status is missing, so that case falls to the else branch and the
			// toast shows msg followed by 0.
			int statu = result.optInt("status");
			String msg = result.optString("msg");
			if (statu == 1) {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
				JSONObject user = result.optJSONObject("user");

				SharedPreferencesUser sharedPreferencesUser = SharedPreferencesUser
				    .getInstance(LoginActivity.this);
				// The password is read back from the input field instead of from the response; any
				// user field missing from the JSON is stored as an empty string.
				sharedPreferencesUser.storageUserInfo(
				    user.optString("user_id", ""), user.optString("sid", ""),
				    user.optString("mobile", ""),
				    edit_password.getText().toString(),
				    user.optString("corp_name", ""),
				    user.optString("corp_logo", ""),
				    user.optString("corp_id", ""),
				    user.optString("is_accept_bookseat", ""));
				String s = sharedPreferencesUser.getCorp_Logo();
				Log.d("CORP_LOGO", s);
				app.setUserPreferences(sharedPreferencesUser.shared);
				Method.initTagAndAlias(LoginActivity.this);
				// Clearing the shared list removes this screen if register added it earlier, since
				// login has now finished.
				activities.clear();
				Intent intent = new Intent(LoginActivity.this,
				    FrameActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, msg + statu, Toast.LENGTH_LONG).show();
			}
		}
	}

	// 连点两次退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key never reaches super.onKeyDown; it only drives exit().
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	// 定时器，两次点击返回，退出当前程序
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The value 0 matches the message that exit() schedules.
			if (msg.what == 0) {
				isExit = false;
			}
		}

	};

	/**
	 * Example: back presses at 0 s and 1.5 s end the process, while presses at 0 s and 2.5 s only
	 * show the toast twice. The flag is static, so every instance of this screen shares it.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
			    Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			System.exit(0);
		}
	}
}
