/*
 * Shows a merchant's customer consumption records in a list and lets the merchant filter them by
 * date or add a new record by phone number and amount. Each network call runs in its own
 * AsyncTask: GetCustomerAsyncTask fetches the list by GET and replaces the adapter's data, and
 * AddCustomerAsyncTask posts a new record and, on success, starts a fresh unfiltered fetch. Both
 * build a signature from the saved user_id and the current time, and both show and dismiss the
 * shared progress dialog around the request.
 */
package com.drabelio.drabelio_b.framework.customer_list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.common.bean.CustomerBean;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.MD5;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerListActivity extends BaseActivity implements OnClickListener {
	/**
	 * Fractions of the screen height used to size the title bar.
	 */
	private double TITLE_HEIGHT = 0.09 , SPACE = 0.05;
	private int width , height ;
	private ImageView img_phone ,  img_date;
	private LayoutInflater inflater;
	private ListView lv;
	private TextView tv_input;
	private ProgressDialog dialog;
	private QNCApplication app;
	private SharedPreferences shared;
	private LinearLayout line_date;
	private LVAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cutomer_list);
		getDeviceData();
		initUI();
		setLayoutParams();
		setListener();
		// The first load has no date filter.
		new GetCustomerAsyncTask("https://app.merchant-portal.example/merchant/customer/consume_list").doExecute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getDeviceData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	}

	private void initUI() {
		lv = (ListView) findViewById(R.id.lv);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		inflater = LayoutInflater.from(this);
		mAdapter = new LVAdapter(inflater);
		lv.setAdapter(mAdapter);
		tv_input = (TextView) findViewById(R.id.tv_input);
		img_date = (ImageView) findViewById(R.id.img_date);
		line_date = (LinearLayout) findViewById(R.id.line_date);
		app = (QNCApplication) getApplication();
		shared = app.getUserPreferences();
		dialog = new ProgressDialog(CustomerListActivity.this);
		dialog.setMessage("请稍等...");
	}

	private void setLayoutParams() {
		RelativeLayout relative_title = (RelativeLayout) findViewById(R.id.relative_title);
		// With a 1920 px tall screen the title bar becomes 172 px and the date bar 134 px, since
		// each result is truncated to an int.
		relative_title.getLayoutParams().height = (int) (height * TITLE_HEIGHT);
		line_date.getLayoutParams().height = (int) (height * 0.07);
	}

	private void setListener() {
		img_phone.setOnClickListener(this);
		tv_input.setOnClickListener(this);
		img_date.setOnClickListener(this);
		ImageView img_return = (ImageView) findViewById(R.id.img_return);
		img_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			finish();
			break;
		case R.id.img_phone:
			customerAlertDialog();
			break;
		// Tapping the date text or the calendar icon opens the same date filter dialog.
		case R.id.tv_input:
			dateDialog();
			break;
		case R.id.img_date:
			dateDialog();
			break;
		}
	}

	// 日期筛选
	private void dateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = inflater.inflate(R.layout.customer_dialog_date, null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int year = datePicker.getYear();
				int mon = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				// DatePicker months are zero-based, so 1 is added to get the calendar month.
				mon += 1;
				// Parts are joined without zero padding, so month 3 and day 5 appear as "3" and
				// "5" in the filter string.
				String date = year + "-" + mon + "-" + day;
				dialog.cancel();
				tv_input.setText(date);
				// A new task object is created for every request, because an AsyncTask instance
				// can be executed only once.
				new GetCustomerAsyncTask("https://app.merchant-portal.example/merchant/customer/consume_list").doExecute(date);
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	// 添加消费者dialog
	private void customerAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View view = inflater.inflate(R.layout.customer_dialog, null);
		builder.setView(view);
		final AlertDialog custom_dialog = builder.create();
		custom_dialog.show();
		final EditText edit_phone = (EditText) view.findViewById(R.id.edit_phone);
		final EditText edit_money = (EditText) view.findViewById(R.id.edit_money);
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relative);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = edit_phone.getText().toString();
				final String money = edit_money.getText().toString();
				// The input dialog closes before validation, so on a rejected entry the user must
				// open it again.
				custom_dialog.cancel();
				if (phone == null || phone.equals("")) {
					Toast.makeText(CustomerListActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
				} else if (money == null || money.equals("")) {
					Toast.makeText(CustomerListActivity.this, "金额不能为空", Toast.LENGTH_LONG).show();
				} else if (phone.length() < 11) {
					Toast.makeText(CustomerListActivity.this, "请输入11位的正确手机号", Toast.LENGTH_LONG).show();
				} else {
					// Valid input goes through a second confirmation dialog showing the phone and
					// amount; the request is sent only when the merchant confirms there.
					AlertDialog.Builder sure_builder = new AlertDialog.Builder(CustomerListActivity.this);
					View view = inflater.inflate(R.layout.cutomer_dialog_sure, null);
					final AlertDialog custom_sure_dialog = sure_builder.create();
					custom_sure_dialog.setView(view);
					TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
					TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
					TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
					TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
					tv_phone.setText("输入的手机号 : " + phone);
					tv_money.setText(money);
					custom_sure_dialog.show();
					tv_sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							custom_sure_dialog.cancel();
							new AddCustomerAsyncTask("https://app.merchant-portal.example/merchant/customer/consume_add").doExecute(phone , money);
						}
					});
					tv_cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							custom_sure_dialog.cancel();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Posts one new consumption record; the form fields travel as a single map in execute's first
	 * argument.
	 */
	private class AddCustomerAsyncTask extends AsyncTask<Map<String, String>, Void, JSONObject>{

		private String url;
		public AddCustomerAsyncTask(String url) {
			this.url = url;
		}
		
		private void doExecute(String phone , String money){
			dialog.show();
			Map<String, String> map = new HashMap<String, String>();
			String currentTime = System.currentTimeMillis() + "";
			MD5 md5 = new MD5();
			// The key is MD5 applied twice to user_id, a fixed string and the millisecond
			// timestamp concatenated; the same timestamp is sent alongside so both sides hash the
			// same input. A missing user_id is sent as "0".
			String key = md5.getMD5Str(
					md5.getMD5Str(shared.getString("user_id", "0") + "REQUEST_KEY_PLACEHOLDER" + currentTime));
			map.put("mobile", phone);
			map.put("user_id", shared.getString("user_id", "0"));
			map.put("key", key);
			map.put("timestamp", currentTime);
			map.put("money", money);
			execute(map);
		}
		
		@Override
		protected JSONObject doInBackground(Map<String, String>... map) {
			JSONObject result = HttpUtils.getConnectionDataByPost(map[0], url);
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			int statu = result.optInt("status");
			dialog.dismiss();
			// On status 1 the whole list is fetched again without a date filter; any other status
			// shows the server's msg text.
			if (statu == 1) {// 添加完成以后刷新页面
				new GetCustomerAsyncTask("https://app.merchant-portal.example/merchant/customer/consume_list").doExecute();
			} else {
				String msg = result.optString("msg");
				Toast.makeText(CustomerListActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Fetches the consumption list by GET; the query string is built into url before execute.
	 */
	private class GetCustomerAsyncTask extends AsyncTask<Void, Void, JSONObject> {

		private String url;
		
		public GetCustomerAsyncTask(String url) {
			this.url = url;
		}

		private void doExecute() {
			dialog.show();
			String currentTime = System.currentTimeMillis() + "";
			MD5 md5 = new MD5();
			String user_id = shared.getString("user_id", "0");
			String key = md5.getMD5Str(md5.getMD5Str(user_id + "REQUEST_KEY_PLACEHOLDER" + currentTime));
			// The query is appended to the url field itself, which is why each request needs a new
			// task built from the base address.
			url = url + "?user_id=" + user_id + "&key=" + key + "&timestamp=" + currentTime;
			execute();
		}

		private void doExecute(String date) {
			dialog.show();
			String currentTime = System.currentTimeMillis() + "";
			MD5 md5 = new MD5();
			String user_id = shared.getString("user_id", "0");
			String key = md5.getMD5Str(md5.getMD5Str(user_id + "REQUEST_KEY_PLACEHOLDER" + currentTime));
			// Same signed query as doExecute(), with the chosen date added as a filter.
			url = url + "?user_id=" + user_id + "&key=" + key + "&timestamp=" + currentTime + "&date=" + date;
			execute();
		}
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject result = HttpUtils.getConnectionDataByGet(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			int statu = result.optInt("status");
			dialog.dismiss();
			// Status 1 fills the list from the "data" array; any other status empties the list and
			// shows a no-data toast, so an earlier result never stays on screen.
			if (statu == 1) {
				List<CustomerBean> list = Method.resolveJson(result, CustomerBean.class, "data");
				mAdapter.addData(list);
				mAdapter.notifyDataSetChanged();
			} else {
				List<CustomerBean> list = new ArrayList<CustomerBean>();
				mAdapter.addData(list);
				mAdapter.notifyDataSetChanged();
				Toast.makeText(CustomerListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class LVAdapter extends BaseAdapter{
		
		private List<CustomerBean> list = new ArrayList<CustomerBean>();
		private LayoutInflater inflater;
		
		public LVAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}
		
		public LVAdapter(LayoutInflater inflater , List<CustomerBean> list) {
			this.inflater = inflater;
			this.list = list;
		}
		
		/**
		 * Replaces the list reference rather than appending, so each fetch fully replaces what is
		 * shown.
		 */
		public void addData(List<CustomerBean> l){
			list = l;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup contain) {
			CustomerBean bean = list.get(position);
			ViewHolder vh;
			// A new row view is inflated only when no recycled view is offered; its text views are
			// cached in a ViewHolder tag so scrolling avoids repeated lookups.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.customer_item, contain, false);
				vh = new ViewHolder();
				vh.tv_card_no = (TextView) convertView.findViewById(R.id.tv_card_no);
				vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(vh);
			}
			vh = (ViewHolder) convertView.getTag();
			vh.tv_card_no.setText(bean.getCard_no());
			vh.tv_money.setText(bean.getMoney());
			vh.tv_date.setText("消费时间 : " + bean.getDate());
			return convertView;
		}
		
	}
	
	/**
	 * Caches the three text views of one row.
	 */
	private class ViewHolder{
		TextView tv_card_no , tv_money , tv_date;
	}
}
