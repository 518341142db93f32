/*
 * Hosts the merchant home screen: a grid of image buttons and a title bar that each open a feature
 * screen, plus the store name and logo read from saved user preferences. onCreate finds every view
 * before setListener attaches click handlers to them, then starts an update check whose result
 * comes back as a message to mHandler. The same handler also resets the static isExit flag, which
 * backs the press-back-twice-to-quit rule in onKeyDown and exit().
 */
package com.drabelio.drabelio_b.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.common.bean.UpdateBean;
import com.drabelio.drabelio_b.framework.customer_list.CustomerManageActivity;
import com.drabelio.drabelio_b.framework.marketing.TicketsActivity;
import com.drabelio.drabelio_b.framework.menu.MenuActivity;
import com.drabelio.drabelio_b.framework.msg.MessageActivity;
import com.drabelio.drabelio_b.framework.order_management.OrderManageActivity;
import com.drabelio.drabelio_b.framework.restaurant_manage.ShopManagerActivity;
import com.drabelio.drabelio_b.framework.setting.SettingActivity;
import com.drabelio.drabelio_b.framework.verification.VerificationActivity;
import com.drabelio.drabelio_b.framework.wallet.WalletManageActivity_new;
import com.drabelio.drabelio_b.util.ImageLoader;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;
import com.drabelio.drabelio_b.view.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity extends FragmentActivity {
	private ImageView img_msg, img_setting ,  btn_res , btn_customer , btn_activity , img_menu , img_header ,  btn_order , btn_wallet ,btn_scanning;
	private double TITLE_HEIGHT = 0.09  , VP_HEIGHT = 0.35;
	private ArrayList<Fragment> list = new ArrayList<Fragment>();
	private int width , height , vpH;
	private RelativeLayout rl;
	private TextView tv_verification;
	
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * Static, so the pending-exit state belongs to the class rather than to one instance; it is
	 * true only during the 2000 ms window after a first back press.
	 */
	private static boolean isExit = false;
	private ProgressDialog dialog;
	private QNCApplication app;
	/**
	 * The application-wide activity list; the settings click adds this screen to it.
	 */
	private List<Activity> activities;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		getDeviceData();
		initTitle();
		// initTitle and initUI must run before setListener, because the listeners are attached to
		// the views these two methods look up.
		initUI();
		setListener();
		// The update result is not returned here; it arrives later at mHandler as a message whose
		// what is R.id.doUpdate.
		Method.update(this, mHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only on creation, so a store name or logo
		// changed elsewhere shows up here; an empty saved name falls back to a fixed default
		// title.
		String title = SharedPreferencesUser.getInstance(this).getCorp_Name();
		if (TextUtils.isEmpty(title)) {
			TopBar.initMiddleTitle(this, "哪里吃商家版", false);
		} else {
			TopBar.initMiddleTitle(this, title, false);
		}
		String corp_logo = SharedPreferencesUser.getInstance(this).getCorp_Logo();
		ImageLoader.getInstance().loadImage(corp_logo, img_header, this);
	}

	private void getDeviceData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	}

	private void initTitle() {
		img_msg = (ImageView) findViewById(R.id.img_left_msg);
		img_setting = (ImageView) findViewById(R.id.img_right_setting);
		img_msg.setVisibility(View.VISIBLE);
		img_setting.setVisibility(View.VISIBLE);
	}

	private void initUI() {
		btn_res = (ImageView) findViewById(R.id.btn_res);
		btn_customer = (ImageView) findViewById(R.id.btn_customer);
		btn_activity = (ImageView) findViewById(R.id.btn_activity);
		img_menu = (ImageView) findViewById(R.id.img_menu);
		img_header = (ImageView) findViewById(R.id.img_header);
		btn_order = (ImageView) findViewById(R.id.btn_order);
		btn_wallet = (ImageView) findViewById(R.id.btn_wallet);
		tv_verification = (TextView) findViewById(R.id.tv_verification);
		rl = (RelativeLayout) findViewById(R.id.rl);
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		app = (QNCApplication) getApplication();
		activities = app.getActivities();
	}

	private void setLayoutParams() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl.getLayoutParams();
		// The header area is given 30% of the screen height, e.g. a 1920 px tall screen gives vpH
		// = 576 px.
		vpH = (int) (height * 0.3);
		layoutParams.height = vpH;
	}

	private void setListener() {
		img_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FrameActivity.this, MessageActivity.class);
				startActivity(intent);
			}
		});
		img_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contains check keeps this activity in the shared list at most once, however
				// often settings is opened.
				if(!activities.contains(FrameActivity.this)){
					activities.add(FrameActivity.this);
				}
				Method.activityOverridePendingTransition(FrameActivity.this, SettingActivity.class, false);
			}
		});

		btn_res.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FrameActivity.this, ShopManagerActivity.class);
				startActivity(intent);
			}
		});
		btn_customer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(FrameActivity.this, CustomerManageActivity.class, false);
			}
		});
		btn_activity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(FrameActivity.this, TicketsActivity.class, false);
			}
		});
		img_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(FrameActivity.this, MenuActivity.class, false);
			}
		});
		
		btn_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent();
				intent.setClass(FrameActivity.this, OrderManageActivity.class);
				// Opens order management with flag "0" as a string extra.
				intent.putExtra("flag", "0");
				startActivity(intent);
			}
		});
		
		btn_wallet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(FrameActivity.this , WalletManageActivity_new.class , false);
			}
		});
		
		tv_verification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(FrameActivity.this , VerificationActivity.class , false);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnBoolean = false;
		// The back key is handled by exit() alone and never reaches the default handling, so a
		// single press does not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			returnBoolean = false;
		} else {
			returnBoolean = super.onKeyDown(keyCode, event); // 系统处理
		}
		return returnBoolean;
	}

	// 退出程序
	private void exit() {
		// On the first press the flag is set, a toast is shown, and message 0 is scheduled for
		// 2000 ms later to clear the flag. A second press before that message arrives finds isExit
		// true, tells the analytics agent the process is ending, then ends the process.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			// The update check delivers an UpdateBean in msg.obj, which is handed to
			// Method.compareVersion together with this activity.
			case R.id.doUpdate:
				UpdateBean bean = (UpdateBean) msg.obj;
				Method.compareVersion(bean, FrameActivity.this);
				break;
			}
		}
	};
	

	// 角标
	private void setBadge() {
		// Attaches a badge to the order button with a fixed count of 9 and fixed size and margin.
		BadgeView badgeView = new BadgeView(this);
		badgeView.setTargetView(btn_order);
		badgeView.setTextSize(12);
		badgeView.setBadgeMargin(20);
		badgeView.setBadgeCount(9);
	}
}
