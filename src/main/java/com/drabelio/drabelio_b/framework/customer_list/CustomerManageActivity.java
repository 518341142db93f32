/*
 * Shows a merchant's customer records under three tabs (members, voucher tickets and dish
 * tickets), each with a summary count and a list. The current tab is held in type and the date
 * filter in date. Every tab switch, date pick or successful member add goes through startGetData,
 * which posts a doGeting message to show a progress dialog and starts a worker thread for the
 * matching request. Worker threads send the raw JSON back to mHandler, which runs on the main
 * thread, closes the dialog and passes the text to dealwithVip or dealwithTickets to fill the
 * summary and a fresh CustomerAdapter.
 */
package com.drabelio.drabelio_b.framework.customer_list;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.common.Common;
import com.drabelio.drabelio_b.common.adapter.CustomerAdapter;
import com.drabelio.drabelio_b.common.bean.CustomerBean;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理界面
 */
@SuppressLint("ResourceAsColor")
public class CustomerManageActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_vip, tv_vouchar, tv_cook, tv_date;
	private TextView tv_type, tv_people_num, tv_money;
	private TextView tv_num;
	private View view_vip, view_vouchar, view_cook;
	private LinearLayout lt_tickets, lt_vip;
	private ListView lv;

	/**
	 * Date filter sent with every request. It stays empty until changeDate runs, and after that it
	 * is kept across tab switches.
	 */
	private String date = "";
	/**
	 * Current tab, read from the type_tickets extra and reassigned by onClick and dealwithAddVip.
	 * Its string form picks the request in startGetData, and it is passed to each new
	 * CustomerAdapter.
	 */
	private int type = Common.VIP;// type=1 代金券，type=2 菜品券，type=4 用户
	/**
	 * Merchant id from SharedPreferencesUser, sent as the sid parameter of both requests.
	 */
	private String sid;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_customer);
		initActivity();
	}

	/**
	 * Order matters: findView fills the view fields that initBLabel styles, and both must run
	 * before startGetData so that the results have views to fill.
	 */
	private void initActivity() {
		// 初始化标题栏
		TopBar.initTitle(this, getResources().getString(R.string.customer_manage), true);
		TopBar.showInputPhone(this, this);
		// 初始化商家ID
		sid = SharedPreferencesUser.getInstance(this).getSid();
		result = getIntent().getStringExtra("result");
		// 显示初始类型,type=1 代金券，type=2 菜品券，type=4 用户
		type = getIntent().getIntExtra("type_tickets", Common.VIP);
		// 初始化控件
		findView();
		// 根据初始选项更改视图风格
		initBLabel();
		// 按当前类型加载数据
		startGetData(type + "", date);
	}

	private void findView() {
		// BLabel
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_vouchar = (TextView) findViewById(R.id.tv_vouchar);
		tv_cook = (TextView) findViewById(R.id.tv_cook);
		tv_date = (TextView) findViewById(R.id.tv_date);
		// 统计信息
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_num = (TextView) findViewById(R.id.tv_num);
		// line
		view_vip = findViewById(R.id.view_vip);
		view_vouchar = findViewById(R.id.view_vouchar);
		view_cook = findViewById(R.id.view_cook);
		// layout
		lt_tickets = (LinearLayout) findViewById(R.id.lt_tickets);
		lt_vip = (LinearLayout) findViewById(R.id.lt_vip);
		// list
		lv = (ListView) findViewById(R.id.lv);
		// img
		ImageView img_date = (ImageView) findViewById(R.id.img_date);

		tv_cook.setOnClickListener(this);
		tv_vip.setOnClickListener(this);
		tv_vouchar.setOnClickListener(this);
		img_date.setOnClickListener(this);
	}

	/**
	 * 初始化不同类型选项的属性
	 * 
	 */
	private void initBLabel() {

		// Highlights one tab in the accent color, shows its underline and chooses which summary
		// layout is visible. A type that matches none of the cases leaves the views as inflated,
		// and the member case does not set tv_type.
		switch (type) {
		case Common.VOUCHAR_TICKETS:
			tv_vip.setTextColor(Color.BLACK);
			tv_cook.setTextColor(Color.BLACK);
			tv_vouchar.setTextColor(Color.parseColor("#FF820B"));

			view_vip.setVisibility(View.INVISIBLE);
			view_cook.setVisibility(View.INVISIBLE);
			view_vouchar.setVisibility(View.VISIBLE);

			lt_tickets.setVisibility(View.VISIBLE);
			lt_vip.setVisibility(View.GONE);
			tv_type.setText("共消费代金券");
			break;
		case Common.COOK_TICKETS:
			tv_vip.setTextColor(Color.BLACK);
			tv_cook.setTextColor(Color.parseColor("#FF820B"));
			tv_vouchar.setTextColor(Color.BLACK);

			view_vip.setVisibility(View.INVISIBLE);
			view_cook.setVisibility(View.VISIBLE);
			view_vouchar.setVisibility(View.INVISIBLE);

			lt_tickets.setVisibility(View.VISIBLE);
			lt_vip.setVisibility(View.GONE);
			tv_type.setText("共消费菜品券");
			break;
		case Common.VIP:
			tv_vip.setTextColor(Color.parseColor("#FF820B"));
			tv_cook.setTextColor(Color.BLACK);
			tv_vouchar.setTextColor(Color.BLACK);

			view_vip.setVisibility(View.VISIBLE);
			view_cook.setVisibility(View.INVISIBLE);
			view_vouchar.setVisibility(View.INVISIBLE);

			lt_tickets.setVisibility(View.GONE);
			lt_vip.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Works only when online: the doGeting message queues the progress dialog on the handler, then
	 * a worker thread makes the request. The string "4" selects the member request and every other
	 * value selects the ticket request, which also carries type. When offline, only a toast
	 * appears and no dialog is opened.
	 */
	private void startGetData(String type, String date) {
		if (NetworkManager.isOnLine(this)) {
			Message message = Message.obtain();
			message.what = R.id.doGeting;
			mHandler.sendMessage(message);
			if (type.equals("4")) {
				new VipThread(date).start();
			} else {
				new TicketsThread(sid, type, date).start();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.check_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Rebuilds the list from the member response. A new adapter is set before parsing, so the
	 * previous rows disappear even when the request fails. Status "1" fills the head count and
	 * total, e.g. total_money "120" shows as "￥120"; any other status shows zero values and the
	 * server message. A JSONException is only printed, which leaves the list empty.
	 */
	private void dealwithVip(String vipJosn) {
		String status = JsonParse.getStatus(vipJosn);
		String msg = JsonParse.getMsg(vipJosn);
		final CustomerAdapter adapter = new CustomerAdapter(this, type);
		lv.setAdapter(adapter);
		try {
			// An empty response only produces a toast with whatever message could be read from it.
			if (TextUtils.isEmpty(vipJosn)) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonObject = new JSONObject(vipJosn);
				if (status.equals("1")) {
					String number = jsonObject.optString("number");
					String total_money = jsonObject.optString("total_money");

					tv_people_num.setText(number);
					tv_money.setText("￥" + total_money);

					List<CustomerBean> list = JsonParse.getJsonList(vipJosn,
							CustomerBean.class, "data");
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					tv_people_num.setText("0人");
					tv_money.setText("￥0");
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ticket counterpart of dealwithVip, with the same adapter reset and error paths. The count
	 * gets the 张 suffix, so number "3" shows "3张", and any status other than "1" shows "0张".
	 */
	private void dealwithTickets(String ticketsJson) {
		String status = JsonParse.getStatus(ticketsJson);
		String msg = JsonParse.getMsg(ticketsJson);
		final CustomerAdapter adapter = new CustomerAdapter(this, type);
		lv.setAdapter(adapter);
		try {
			if (TextUtils.isEmpty(ticketsJson)) {
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			} else {
				JSONObject jsonObject = new JSONObject(ticketsJson);
				if (status.equals("1")) {
					String number = jsonObject.optString("number");
					tv_num.setText(number + "张");

					List<CustomerBean> list = JsonParse.getJsonList(
							ticketsJson, CustomerBean.class, "data");
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				} else {
					tv_num.setText("0张");
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a doAddVip result. On status "1" it restyles the screen to the member tab and
	 * reloads it, as a tab click would; otherwise it only shows the message. Unlike the list
	 * cases, the handler closes no progress dialog before calling this.
	 */
	private void dealwithAddVip(String addJson) {
		String status = JsonParse.getStatus(addJson);
		String msg = JsonParse.getMsg(addJson);

		if (status.equals("1")) {
			tv_vip.setTextColor(Color.parseColor("#FF820B"));
			tv_cook.setTextColor(Color.BLACK);
			tv_vouchar.setTextColor(Color.BLACK);

			view_vip.setVisibility(View.VISIBLE);
			view_cook.setVisibility(View.INVISIBLE);
			view_vouchar.setVisibility(View.INVISIBLE);

			lt_tickets.setVisibility(View.GONE);
			lt_vip.setVisibility(View.VISIBLE);

			type = Common.VIP;

			// 切换到用户列表并重新加载
			startGetData(type + "", date);
		} else {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 时间选择后重新加载数据
	 */
	private void changeDate() {
		// The date dialog is given tv_date, so the chosen date is read back from it here and
		// stored in date, and later tab switches keep the same filter.
		date = tv_date.getText().toString();
		startGetData(type + "", date);
	}

	/**
	 * Created on the main thread, so its messages run there; worker threads send results through
	 * it instead of touching views. doGeting opens the progress dialog, doVip and doTickets close
	 * it and parse, and doAddVip and doChangeDate lead to reloads.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String vipJosn = "";
			String ticketsJson = "";
			String addJson = "";
			switch (msg.what) {
			case R.id.doGeting:
				DialogUtils.createProgressDialog(CustomerManageActivity.this);
				break;
			case R.id.doVip:
				DialogUtils.closeProgressDialog();
				vipJosn = (String) msg.obj;
				dealwithVip(vipJosn);
				break;
			case R.id.doTickets:
				DialogUtils.closeProgressDialog();
				ticketsJson = (String) msg.obj;
				dealwithTickets(ticketsJson);
				break;
			case R.id.doAddVip:
				addJson = (String) msg.obj;
				dealwithAddVip(addJson);
				break;
			case R.id.doChangeDate:
				changeDate();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_date:
			// The dialog gets tv_date and the handler; data reloads only when a doChangeDate
			// message reaches the handler.
			DialogUtils.dateDialog(this, tv_date, mHandler);
			break;
		case R.id.tv_vip:
			tv_vip.setTextColor(Color.parseColor("#FF820B"));
			tv_cook.setTextColor(Color.BLACK);
			tv_vouchar.setTextColor(Color.BLACK);

			view_vip.setVisibility(View.VISIBLE);
			view_cook.setVisibility(View.INVISIBLE);
			view_vouchar.setVisibility(View.INVISIBLE);

			lt_tickets.setVisibility(View.GONE);
			lt_vip.setVisibility(View.VISIBLE);

			// type is set before startGetData so that the new adapter and later date changes use
			// the member tab.
			type = Common.VIP;
			startGetData(type + "", date);
			break;
		case R.id.tv_vouchar:
			tv_vip.setTextColor(Color.BLACK);
			tv_cook.setTextColor(Color.BLACK);
			tv_vouchar.setTextColor(Color.parseColor("#FF820B"));

			view_vip.setVisibility(View.INVISIBLE);
			view_cook.setVisibility(View.INVISIBLE);
			view_vouchar.setVisibility(View.VISIBLE);

			lt_tickets.setVisibility(View.VISIBLE);
			lt_vip.setVisibility(View.GONE);
			tv_type.setText("共消费代金券");

			type = Common.VOUCHAR_TICKETS;
			// type is updated first so that dealwithTickets builds its adapter for the voucher tab
			// when the response arrives.
			startGetData(Common.VOUCHAR_TICKETS + "", date);
			break;
		case R.id.tv_cook:
			tv_vip.setTextColor(Color.BLACK);
			tv_cook.setTextColor(Color.parseColor("#FF820B"));
			tv_vouchar.setTextColor(Color.BLACK);

			view_vip.setVisibility(View.INVISIBLE);
			view_cook.setVisibility(View.VISIBLE);
			view_vouchar.setVisibility(View.INVISIBLE);

			lt_tickets.setVisibility(View.VISIBLE);
			lt_vip.setVisibility(View.GONE);
			tv_type.setText("共消费菜品券");

			type = Common.COOK_TICKETS;
			startGetData(Common.COOK_TICKETS + "", date);
			break;
		case R.id.img_input_phone:
			// Opens the phone-input dialog with the handler; a doAddVip message sent to the
			// handler is processed by dealwithAddVip.
			DialogUtils.customerInputPhone(this, mHandler, "");
			break;
		}
	}

	// VIP
	private class VipThread extends Thread implements Runnable {

		/**
		 * Date captured when the thread is built, so changing the activity's date later does not
		 * alter a request already running; sid is read from the activity when the thread runs.
		 */
		private String date;

		public VipThread(String date) {
			this.date = date;

		}

		@Override
		public void run() {
			super.run();

			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("date", date);
			// The member request sends only sid and date, with no type parameter.
			String url = NetworkManager.getURL4Map("https://app.merchant-service.example/merchant/customer/consume_list", map);
			String vipJson = NetworkManager.getJson(url, null);

			// The raw response text travels as message.obj, and parsing happens on the main thread
			// in dealwithVip.
			Message message = Message.obtain();
			message.what = R.id.doVip;
			message.obj = vipJson;
			mHandler.sendMessage(message);
		}
	}

	// 代金券/菜品券
	private class TicketsThread extends Thread implements Runnable {

		/**
		 * Copies of the request arguments, so a request in flight keeps the tab and date it
		 * started with even if the user switches tabs before it returns.
		 */
		private String sid;
		private String type;
		private String date;

		public TicketsThread(String sid, String type, String date) {
			this.sid = sid;
			this.type = type;
			this.date = date;

		}

		@Override
		public void run() {
			super.run();

			Map<String, String> map = new HashMap<String, String>();
			map.put("type", type);
			map.put("sid", sid);
			map.put("date", date);
			// Sends type, sid and date; the response reaches dealwithTickets through a doTickets
			// message.
			String url = NetworkManager.getURL4Map("https://app.merchant-service.example/merchant/customer/ticket_list", map);
			String ticketsJson = NetworkManager.getJson(url, null);

			Message message = Message.obtain();
			message.what = R.id.doTickets;
			message.obj = ticketsJson;
			mHandler.sendMessage(message);
		}
	}
}
