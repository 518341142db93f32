/*
 * Runs the merchant registration screen in two flows. The code link checks the phone, starts a
 * 60-second countdown on itself and posts a signed SMS request through GetCodeAsyncTask. The
 * register button checks the fields and the agreement box, then posts through RegisterAsyncTask;
 * on status 1 that task starts this file's LoginAsyncTask with the same phone and password. A
 * successful login stores the user data, finishes entry 0 of the application's activity list,
 * opens BetweenActivity and closes this screen. One progress dialog spans the whole
 * register-then-login chain: register shows it, and either a register failure or the end of the
 * login hides it.
 */
package com.drabelio.drabelio_b.framework.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.MD5;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private QNCApplication app;
	private EditText edit_code;
	private EditText edit_phone;
	private EditText edit_password;
	private EditText edit_rep_password;
	private CheckBox checkBox;
	private Button btn_reg;
	private TextView tv_contact;// 服务协议
	private ProgressDialog dialog;

	private int width;
	private int height;
	/**
	 * The countdown length is 60 000 ms, which is 60 one-second ticks.
	 */
	private int TIME = 60 * 1000;
	private double TITLE_HEIGHT = 0.09;
	private double SPACE = 0.05;
	/**
	 * Filled from a successful SMS response; the register request sends the typed code field, not
	 * this value.
	 */
	private String verify_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		app = (QNCApplication) this.getApplication();
		setContentView(R.layout.activity_register);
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
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_rep_password = (EditText) findViewById(R.id.edit_rep_password);
		btn_reg = (Button) findViewById(R.id.btn_reg);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		tv_contact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TopBar.initTitle(this, "商户会员注册", true);

		RelativeLayout relative_body = (RelativeLayout) findViewById(R.id.relative_body);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_body
		    .getLayoutParams();
		// Same sizing as the login screen: height * 0.05, cut to whole pixels.
		layoutParams.topMargin = (int) (height * SPACE);	
	}

	private void setListener() {
		ImageView img_return = (ImageView) findViewById(R.id.img_return);
		// Declared final so the click listener and the anonymous timer can reach it.
		final TextView tv_code = (TextView) findViewById(R.id.tv_code);

		img_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = edit_phone.getText().toString();
				if (phone != null && !"".equals(phone)) {
					if (phone.length() < 11) {
						Toast.makeText(RegisterActivity.this, "请填写正确的手机号", Toast.LENGTH_LONG)
						    .show();
					} else {
						// onTick shows whole seconds left; for example 59 500 ms / 1000 = 59 gives
						// "59秒". It also keeps the view unclickable, and onFinish restores both
						// the text and the click.
						CountDownTimer countDownTimer = new CountDownTimer(TIME,
						    1000) {
							public void onTick(long millisUntilFinished) {
								tv_code.setClickable(false);
								tv_code.setText(millisUntilFinished / 1000
								    + "秒");
							}

							public void onFinish() {
								tv_code.setClickable(true);
								tv_code.setText("获取验证码");
							}
						};
						// The timer starts before the request is sent, so the countdown runs even
						// if sending fails.
						countDownTimer.start();
						new GetCodeAsyncTask(
						    "https://app.merchant-portal.example/merchant/sms/send")
						    .doExecute(phone, "1");
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_LONG).show();
				}
			}
		});

		tv_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterActivity.this,
				    ContactActivity.class);
				startActivity(intent);
			}
		});

		btn_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = edit_phone.getText().toString();
				String code = edit_code.getText().toString();
				String pwd = edit_password.getText().toString();
				String re_pwd = edit_rep_password.getText().toString();

				// Order of checks: phone, password, repeated password, agreement box, then match.
				// No phone-length check or code check happens here.
				if (phone != null && !"".equals(phone)) {
					if (pwd != null && !"".equals(pwd)) {
						if (re_pwd != null && !"".equals(re_pwd)) {
							if (!checkBox.isChecked()) {
								Toast.makeText(RegisterActivity.this, "请勾选协议",
								    Toast.LENGTH_LONG).show();
							} else {
								if (!pwd.equals(re_pwd)) {
									Toast.makeText(RegisterActivity.this,
									    "输入两次密码不正确", Toast.LENGTH_LONG).show();
								} else {
									new RegisterAsyncTask(
									    "https://app.merchant-portal.example/merchant/register")
									    .doExecute(phone, pwd, re_pwd,
									        code);
								}
							}
						} else {
							Toast.makeText(RegisterActivity.this, "请再次填写密码", Toast.LENGTH_LONG)
							    .show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "请填写密码", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请填写手机号", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Sends no dialog and starts no navigation; on success it only keeps the returned code in the
	 * field.
	 */
	private class GetCodeAsyncTask extends
	    AsyncTask<Map<String, String>, Void, JSONObject> {
		private String url;

		public GetCodeAsyncTask(String url) {
			this.url = url;
		}

		private void doExecute(String phone, String msg_type) {
			Map<String, String> map = new HashMap<String, String>();

			// The same millisecond string goes into both the key and the timestamp parameter, so
			// both come from one moment.
			String currentTime = "" + System.currentTimeMillis();
			MD5 md5 = new MD5();
			// 签名：对密钥加时间戳做两次MD5
			String key = md5.getMD5Str(
			    md5.getMD5Str("YOUR_SMS_KEY_SALT"
			        + currentTime));
			map.put("mobile", phone);
			map.put("msg_type", msg_type);
			// Registration has no user yet, so user_id is sent as "0".
			map.put("user_id", "0");
			map.put("key", key);
			map.put("timestamp", currentTime);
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
			// A missing status reads as 0 and shows msg followed by 0; status 1 fills the field
			// without any toast.
			int statu = result.optInt("status");
			if (statu == 1) {
				verify_code = result.optString("verify_code");
			} else {
				String msg = result.optString("msg");
				Toast.makeText(RegisterActivity.this, msg + statu, Toast.LENGTH_LONG).show();
			}
		}
	}

	private class RegisterAsyncTask extends
	    AsyncTask<Map<String, String>, Void, JSONObject> {
		private String url;

		public RegisterAsyncTask(String url) {
			this.url = url;
		}

		/**
		 * The verify_code parameter hides the outer field of the same name, so the typed code is
		 * what goes into the map.
		 */
		private void doExecute(String username, String pwd, String re_pwd,
		    String verify_code) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", username);
			map.put("password", pwd);
			map.put("repassword", re_pwd);
			map.put("verify_code", verify_code);
			// This dialog stays up on success because the chained login task shows it again and
			// dismisses it.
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
			int statu = result.optInt("status");
			if (statu == 1) {
				// Phone and password are read from the fields again at this point, not taken from
				// the map that was just sent.
				new LoginAsyncTask(
				    "https://app.merchant-portal.example/merchant/login").doExecute(
				    edit_phone.getText().toString(), edit_password.getText()
				        .toString());
			} else {
				dialog.dismiss();
				String msg = result.optString("msg");
				Toast.makeText(RegisterActivity.this, msg + statu, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Works like LoginActivity's task, but it goes on to BetweenActivity and finishes the screen
	 * held at index 0 of the shared list.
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
			int statu = result.optInt("status");
			String msg = result.optString("msg");
			if (statu == 1) {
				JSONObject user = result.optJSONObject("user");			

				SharedPreferencesUser sharedPreferencesUser = SharedPreferencesUser
				    .getInstance(RegisterActivity.this);
				sharedPreferencesUser.storageUserInfo(
				    user.optString("user_id", ""), user.optString("sid", ""),
				    user.optString("mobile", ""),
				    edit_password.getText().toString(),
				    user.optString("corp_name", ""),
				    user.optString("corp_logo", ""),
				    user.optString("corp_id", ""),
				    user.optString("is_accept_bookseat", ""));
				app.setUserPreferences(sharedPreferencesUser.shared);
				Method.initTagAndAlias(RegisterActivity.this);
				// The login screen adds itself to this list before opening registration, so
				// finishing entry 0 removes it from under the new screen.
				List<Activity> activities = app.getActivities();
				if (null != activities.get(0)) {
					activities.get(0).finish();
				}
				Intent intent = new Intent(RegisterActivity.this,
				    BetweenActivity.class);
				startActivity(intent);
				// Closing this screen keeps back from BetweenActivity from returning to the form.
				finish();
			} else {
				Toast.makeText(RegisterActivity.this, msg + statu, Toast.LENGTH_LONG).show();
			}
		}
	}
}
