/*
 * Shows a form for creating a menu category, or for editing the category passed in through the
 * "bean" extra. The user types a name and picks weekdays. The selection lives in flag_map, keyed
 * by view id, and week_id maps day indexes 0 to 7 onto those views. Confirming builds a
 * comma-separated weekday string and shows a progress dialog through mHandler. It then starts
 * SubmitThread, which posts the server's JSON back to mHandler. The handler stores the returned
 * category through CategroyListDB and then either resets the form (create) or closes the screen
 * (edit).
 */
package com.drabelio.drabelio_b.framework.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.common.bean.CategroyBean;
import com.drabelio.drabelio_b.util.DB.CategroyListDB;
import com.drabelio.drabelio_b.util.DB.CommDB;
import com.drabelio.drabelio_b.util.DB.MySQLiteOpenHelper;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 添加类别
 */
public class AddTypeActivity extends BaseActivity implements OnClickListener {

	private ImageView img_confirm;
	private TextView tv_everyday, tv_Monday, tv_Tuesday, tv_Wednesday,
			tv_Thursday, tv_Friday, tv_Saturday, tv_Sunday;
	private EditText edit_type;
	/**
	 * Number of single-day toggles. Loops run from 1 to WEEK_LENTH over week_id, and a category
	 * being edited whose weekday list has exactly this many entries is shown as every day.
	 */
	private int WEEK_LENTH = 7;
	/**
	 * Indexes into week_id. Indexes 1 to 7 are also the day numbers sent in the weekdays string,
	 * so MONDAY maps to "1".
	 */
	private static final int EVERY_DAY = 0;
	private static final int MONDAY = 1;
	private static final int TUESDAY = 2;
	private static final int WEDNESDAY = 3;
	private static final int THURSDAY = 4;
	private static final int FRIDAY = 5;
	private static final int SATURDAY = 6;
	private static final int SUNDAY = 7;
	/**
	 * Selection state per day view. When tv_everyday is true, onClick sends all seven days
	 * whatever the single-day flags hold. changeStatus keeps every day and the single days from
	 * being selected together.
	 */
	private Map<Integer, Boolean> flag_map = new HashMap<Integer, Boolean>();
	/**
	 * The order must match the index constants above, because code reads week_id[MONDAY] and
	 * similar entries.
	 */
	private int[] week_id = { R.id.tv_everyday, R.id.tv_Monday,
			R.id.tv_Tuesday, R.id.tv_Wednesday, R.id.tv_Thursday,
			R.id.tv_Friday, R.id.tv_Saturday, R.id.tv_Sunday };
	/**
	 * Non-null means edit mode. It picks the title, pre-fills the form and selects the edit
	 * endpoint in onClick.
	 */
	private CategroyBean bean;
	private String sid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_type);
		initActivity();
	}

	private void initActivity() {
		// A missing extra yields null, which leaves the screen in add mode.
		bean = (CategroyBean) getIntent().getSerializableExtra("bean");
		sid = SharedPreferencesUser.getInstance(this).getSid();
		// findView must run before initUI, because initUI writes to the views it looks up.
		initTitle();
		findView();
		initUI();
	}

	@SuppressLint("NewApi")
	private void initTitle() {
		if (bean != null) {
			TopBar.initTitle(this, "编辑类别", true);
		} else {
			TopBar.initTitle(this, "添加类别", true);
		}
		img_confirm = (ImageView) findViewById(R.id.img_confirm);
		img_confirm.setVisibility(View.VISIBLE);
		img_confirm.setOnClickListener(this);
	}

	private void findView() {
		tv_everyday = (TextView) findViewById(R.id.tv_everyday);
		tv_Monday = (TextView) findViewById(R.id.tv_Monday);
		tv_Tuesday = (TextView) findViewById(R.id.tv_Tuesday);
		tv_Wednesday = (TextView) findViewById(R.id.tv_Wednesday);
		tv_Thursday = (TextView) findViewById(R.id.tv_Thursday);
		tv_Friday = (TextView) findViewById(R.id.tv_Friday);
		tv_Saturday = (TextView) findViewById(R.id.tv_Saturday);
		tv_Sunday = (TextView) findViewById(R.id.tv_Sunday);

		edit_type = (EditText) findViewById(R.id.edit_type);
	}

	private void initUI() {

		// Default state: only every day is selected, the same state addData restores after a
		// successful create.
		flag_map.put(R.id.tv_everyday, true);
		flag_map.put(R.id.tv_Monday, false);
		flag_map.put(R.id.tv_Tuesday, false);
		flag_map.put(R.id.tv_Wednesday, false);
		flag_map.put(R.id.tv_Thursday, false);
		flag_map.put(R.id.tv_Friday, false);
		flag_map.put(R.id.tv_Saturday, false);
		flag_map.put(R.id.tv_Sunday, false);

		if (bean != null) {
			edit_type.setText(bean.getName());
			// For example, "1,3,5" has 3 entries, not 7, so every day is cleared and Monday,
			// Wednesday and Friday are set. Only the count decides the every-day case.
			String[] weeks = bean.getWeekdays().split(",");
			if (weeks.length == WEEK_LENTH) {
				// flag_map still holds its defaults here, with every day true, so only the
				// backgrounds need painting.
				setWeekStatus(true, false, false, false, false, false, false,
						false);
			} else {
				flag_map.put(week_id[EVERY_DAY], false);
				for (int i = 1; i <= WEEK_LENTH; i++) {
					boolean flag = false;
					for (int j = 0; j < weeks.length; j++) {
						// Compares each entry with the text form of i, so day 3 matches the entry
						// "3".
						if (weeks[j].equals("" + i)) {
							flag = true;
							break;
						}
					}
					flag_map.put(week_id[i], flag);
				}
				setWeekStatus(flag_map.get(week_id[EVERY_DAY]),
						flag_map.get(week_id[MONDAY]), flag_map.get(week_id[TUESDAY]),
						flag_map.get(week_id[WEDNESDAY]), flag_map.get(week_id[THURSDAY]),
						flag_map.get(week_id[FRIDAY]), flag_map.get(week_id[SATURDAY]),
						flag_map.get(week_id[SUNDAY]));
			}

		}

		tv_everyday.setOnClickListener(this);
		tv_Monday.setOnClickListener(this);
		tv_Tuesday.setOnClickListener(this);
		tv_Wednesday.setOnClickListener(this);
		tv_Thursday.setOnClickListener(this);
		tv_Friday.setOnClickListener(this);
		tv_Saturday.setOnClickListener(this);
		tv_Sunday.setOnClickListener(this);
	}

	/**
	 * Only paints backgrounds and never touches flag_map. Callers must update the map first and
	 * pass its values so the screen matches the state.
	 */
	private void setWeekStatus(boolean every_day, boolean monday,
			boolean tuesday, boolean wednesday, boolean thursday,
			boolean friday, boolean saturday, boolean sunday) {

		if (every_day) {
			tv_everyday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_everyday.setBackgroundResource(R.drawable.ico_no);
		}

		if (monday) {
			tv_Monday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Monday.setBackgroundResource(R.drawable.ico_no);
		}

		if (tuesday) {
			tv_Tuesday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Tuesday.setBackgroundResource(R.drawable.ico_no);
		}

		if (wednesday) {
			tv_Wednesday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Wednesday.setBackgroundResource(R.drawable.ico_no);
		}

		if (thursday) {
			tv_Thursday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Thursday.setBackgroundResource(R.drawable.ico_no);
		}

		if (friday) {
			tv_Friday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Friday.setBackgroundResource(R.drawable.ico_no);
		}

		if (saturday) {
			tv_Saturday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Saturday.setBackgroundResource(R.drawable.ico_no);
		}

		if (sunday) {
			tv_Sunday.setBackgroundResource(R.drawable.ico_yes);
		} else {
			tv_Sunday.setBackgroundResource(R.drawable.ico_no);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages from
	 * SubmitThread run on the UI thread, where toasts and dialogs are shown.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Sent from onClick before the thread starts, so the dialog appears while the request
			// runs.
			case R.id.doGeting:
				DialogUtils.createProgressDialog(AddTypeActivity.this);
				break;
			case R.id.doSuccess:
				DialogUtils.closeProgressDialog();
				// Raw reply from NetworkManager.getJson, which the handler passes to the parser.
				String json = (String) msg.obj;
				addData(json);
				break;
			case R.id.doEdit:
				DialogUtils.closeProgressDialog();
				String json2 = (String) msg.obj;
				editData(json2);
				break;
			}

		}

	};

	/**
	 * Shows the server message in every case. Only a status of "1" stores the returned category
	 * and clears the form so another one can be added.
	 */
	private void addData(String json) {
		String status = JsonParse.getStatus(json);
		String message = JsonParse.getMsg(json);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		if (status.equals("1")) {
			// This local bean hides the field of the same name, so the screen stays in add mode.
			CategroyBean bean = (CategroyBean) JsonParse.getJsonObject(json,
					CategroyBean.class, "data");
			if (bean != null) {
				CategroyListDB categroyListDB = new CategroyListDB();
				categroyListDB.open(new MySQLiteOpenHelper(this,
						CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				categroyListDB.insert(bean);
				categroyListDB.close();
			}

			edit_type.setText("");
			flag_map.put(R.id.tv_everyday, true);
			flag_map.put(R.id.tv_Monday, false);
			flag_map.put(R.id.tv_Tuesday, false);
			flag_map.put(R.id.tv_Wednesday, false);
			flag_map.put(R.id.tv_Thursday, false);
			flag_map.put(R.id.tv_Friday, false);
			flag_map.put(R.id.tv_Saturday, false);
			flag_map.put(R.id.tv_Sunday, false);
			setWeekStatus(flag_map.get(week_id[EVERY_DAY]), flag_map.get(week_id[MONDAY]),
					flag_map.get(week_id[TUESDAY]), flag_map.get(week_id[WEDNESDAY]),
					flag_map.get(week_id[THURSDAY]), flag_map.get(week_id[FRIDAY]),
					flag_map.get(week_id[SATURDAY]), flag_map.get(week_id[SUNDAY]));
		}
	}

	/**
	 * On success, updates the stored category and closes the screen with a slide-right animation.
	 * Otherwise the screen stays open with the form intact.
	 */
	private void editData(String json) {
		String status = JsonParse.getStatus(json);
		String message = JsonParse.getMsg(json);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		if (status.equals("1")) {
			CategroyBean bean = (CategroyBean) JsonParse.getJsonObject(json,
					CategroyBean.class, "data");
			if (bean != null) {
				CategroyListDB categroyListDB = new CategroyListDB();
				categroyListDB.open(new MySQLiteOpenHelper(this,
						CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				categroyListDB.update(bean);
				categroyListDB.close();
			}

			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.img_confirm:
			String name = edit_type.getText().toString();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "请输入类别名称", Toast.LENGTH_LONG).show();
				break;
			}
			String time;
			// Every day skips the loop and always sends all seven day numbers.
			if (flag_map.get(R.id.tv_everyday)) {
				time = "1,2,3,4,5,6,7";
			} else {
				StringBuffer sb = new StringBuffer();
				// Numbers come out in HashMap iteration order, not weekday order. The tv_everyday
				// key matches no case and adds nothing.
				for (Entry<Integer, Boolean> entry : flag_map.entrySet()) {
					switch (entry.getKey()) {
					case R.id.tv_Monday:
						if (entry.getValue()) {
							sb.append("1");
							sb.append(",");
						}
						break;
					case R.id.tv_Tuesday:
						if (entry.getValue()) {
							sb.append("2");
							sb.append(",");
						}
						break;
					case R.id.tv_Wednesday:
						if (entry.getValue()) {
							sb.append("3");
							sb.append(",");
						}
						break;
					case R.id.tv_Thursday:
						if (entry.getValue()) {
							sb.append("4");
							sb.append(",");
						}
						break;
					case R.id.tv_Friday:
						if (entry.getValue()) {
							sb.append("5");
							sb.append(",");
						}
						break;
					case R.id.tv_Saturday:
						if (entry.getValue()) {
							sb.append("6");
							sb.append(",");
						}
						break;
					case R.id.tv_Sunday:
						if (entry.getValue()) {
							sb.append("7");
							sb.append(",");
						}
						break;

					}
				}
				// Drops the trailing comma, so "1,3," becomes "1,3". With no day selected the
				// buffer stays empty.
				if (sb.length() >= 1) {
					sb.deleteCharAt(sb.length() - 1);
				}
				time = sb.toString();
			}

			// Reached when neither every day nor any single day is selected.
			if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "请选择时间", Toast.LENGTH_LONG).show();
				break;
			}

			// When offline, only a toast is shown and no dialog or thread starts.
			if (NetworkManager.isOnLine(this)) {
				Message message = Message.obtain();
				message.what = R.id.doGeting;
				mHandler.sendMessage(message);
				// The four-argument constructor picks the edit endpoint and sends the category id.
				if (bean != null) {
					new SubmitThread(name, time, sid, bean.getId()).start();
				} else {
					new SubmitThread(name, time, sid).start();
				}

			} else {
				Toast.makeText(this, this.getResources().getString(R.string.check_internet),
						Toast.LENGTH_LONG).show();
			}

			break;
		default:
			// Every other registered view is one of the eight day toggles.
			changeStatus(id);
			break;
		}

	}

	private void changeStatus(int id) {
		// Unboxing is fine here because initUI puts every id that reaches this method into
		// flag_map.
		boolean flag = flag_map.get(id);
		switch (id) {
		case R.id.tv_everyday:
			// Flips every day and clears all single days either way, so turning every day off
			// leaves nothing selected.
			if (!flag) {
				flag = true;
			} else {
				flag = false;
			}
			flag_map.put(id, flag);
			for (int i = 1; i <= WEEK_LENTH; i++) {
				flag_map.put(week_id[i], false);
			}
			setWeekStatus(flag_map.get(week_id[EVERY_DAY]), flag_map.get(week_id[MONDAY]),
					flag_map.get(week_id[TUESDAY]), flag_map.get(week_id[WEDNESDAY]),
					flag_map.get(week_id[THURSDAY]), flag_map.get(week_id[FRIDAY]),
					flag_map.get(week_id[SATURDAY]), flag_map.get(week_id[SUNDAY]));
			break;
		default:// 星期
			// Choosing a single day turns every day off. The loop flips only an id found among the
			// day views.
			flag_map.put(R.id.tv_everyday, false);

			for (int i = 1; i < week_id.length; i++) {
				if (id == week_id[i]) {
					flag_map.put(id, !flag);
					break;
				}
			}
			setWeekStatus(flag_map.get(week_id[EVERY_DAY]), flag_map.get(week_id[MONDAY]),
					flag_map.get(week_id[TUESDAY]), flag_map.get(week_id[WEDNESDAY]),
					flag_map.get(week_id[THURSDAY]), flag_map.get(week_id[FRIDAY]),
					flag_map.get(week_id[SATURDAY]), flag_map.get(week_id[SUNDAY]));
			break;
		}
	}

	/**
	 * The constructor fixes the endpoint, and run tells create from edit by comparing url with the
	 * create address.
	 */
	private class SubmitThread extends Thread implements Runnable {
		private String url;
		private String name;
		private String time;
		private String sid;
		private String id;

		public SubmitThread(String name, String time, String sid) {
			this.name = name;
			this.time = time;
			this.sid = sid;
			url = "https://app.shop.example/merchant/menu/categroy_create";
		}

		public SubmitThread(String name, String time, String sid, String id) {
			this.name = name;
			this.time = time;
			this.sid = sid;
			this.id = id;
			url = "https://app.shop.example/merchant/menu/categroy_edit";
		}

		@Override
		public void run() {
			// Calling Thread.run with no Runnable given does nothing, so the real work is the
			// request below.
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", name);
			map.put("weekdays", time);
			map.put("sid", sid);
			if (url.equals("https://app.shop.example/merchant/menu/categroy_create")) {
				// Blocking network call, kept off the UI thread. Its result goes back as
				// doSuccess.
				String json = NetworkManager.getJson(url, map);
				Message message = Message.obtain();
				message.what = R.id.doSuccess;
				message.obj = json;
				mHandler.sendMessage(message);
			}else {
				// Edit requests also carry the category id and report back as doEdit.
				map.put("id", id);
				String json = NetworkManager.getJson(url, map);
				Message message = Message.obtain();
				message.what = R.id.doEdit;
				message.obj = json;
				mHandler.sendMessage(message);
			}
		}

	}
}
