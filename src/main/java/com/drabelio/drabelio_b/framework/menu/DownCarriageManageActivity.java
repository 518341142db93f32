/*
 * Shows the dishes fetched with status "2" and lets each row be edited, put back with status "1",
 * or deleted. onResume calls getData, which starts GetDataThread. That thread reads categories
 * from the local database, requests each category's dishes and posts the merged list to mHandler.
 * Tapping a row stores its index in position and opens a popup whose actions start background
 * work. Replies return to mHandler, which closes the progress dialog and, on status "1", removes
 * the row at position.
 */
package com.drabelio.drabelio_b.framework.menu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.OperationDishThread;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.common.adapter.DishAdapter;
import com.drabelio.drabelio_b.common.bean.CategroyBean;
import com.drabelio.drabelio_b.common.bean.DishListBean;
import com.drabelio.drabelio_b.util.DB.CategroyListDB;
import com.drabelio.drabelio_b.util.DB.CommDB;
import com.drabelio.drabelio_b.util.DB.DishListDB;
import com.drabelio.drabelio_b.util.DB.MySQLiteOpenHelper;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.ScreenUtils;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownCarriageManageActivity extends BaseActivity {
	private LinearLayout parent;
	private ListView lv;
	/**
	 * Index of the last tapped row. doDelete and upCarriage remove this index, so it must still
	 * point at the dish the request was started for.
	 */
	private int position;
	private DishAdapter dishAdapter;
	private String sid;
	/**
	 * Filled by GetDataThread from the local category table; one dish request is made per entry.
	 */
	private List<CategroyBean> listCategroyBeans;
	private List<DishListBean> listBeans;
	/**
	 * Expects each row view to carry its list index as an Integer tag, which is read before the
	 * popup opens.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			position = (Integer) view.getTag();
			initDishPop(position);
		}
	};
	/**
	 * Receives results from the background work: doGeting opens the progress dialog, and the other
	 * cases close it and act on the payload in msg.obj.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.doGeting:
				DialogUtils.createProgressDialog(DownCarriageManageActivity.this);
				break;
			// JSON reply expected from the re-list request started with OperationDishThread, which
			// is given this handler.
			case R.id.doUpdate:
				DialogUtils.closeProgressDialog();
				String json3 = (String) msg.obj;
				upCarriage(json3);
				break;
			case R.id.doSuccess:
				DialogUtils.closeProgressDialog();
				// Replaces the whole list, so rows from an earlier load are dropped rather than
				// merged.
				listBeans = (List<DishListBean>) msg.obj;
				dishAdapter.setList(listBeans);
				dishAdapter.notifyDataSetChanged();
				break;
			case R.id.doDelete:
				DialogUtils.closeProgressDialog();
				String json2 = (String) msg.obj;
				String msg2 = JsonParse.getMsg(json2);
				Toast.makeText(DownCarriageManageActivity.this, msg2, Toast.LENGTH_LONG).show();
				// Only status "1" removes the row; the toast shows the server message either way.
				if (JsonParse.getStatus(json2).equals("1")) {
					listBeans.remove(position);
					dishAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down_carriage);
		initActivity();
	}

	/**
	 * Loading here runs after onCreate on first show and again on return from AddFoodActivity, so
	 * edits appear without a manual refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	private void initActivity() {
		TopBar.initTitle(this, "下架管理", true);
		findView();
		// sid is read once and passed to every request this screen makes.
		sid = SharedPreferencesUser.getInstance(this).getSid();
	}

	private void findView() {
		parent = (LinearLayout) findViewById(R.id.parent);
		lv = (ListView) findViewById(R.id.lv);
		dishAdapter = new DishAdapter(this, onClickListener, null);
		lv.setAdapter(dishAdapter);
	}

	private void getData() {
		if (NetworkManager.isOnLine(this)) {
			// The adapter keeps showing its previous list until doSuccess hands it the new one.
			listBeans = new ArrayList<DishListBean>();
			// 进度框开启
			Message message = Message.obtain();
			message.what = R.id.doGeting;
			mHandler.sendMessage(message);
			// "2" is sent as the status parameter of every per-category request.
			new GetDataThread(sid, "2").start();
		} else {
			Toast.makeText(DownCarriageManageActivity.this, getResources().getString(R.string.check_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	private void upCarriage(String json) {
		String msg = JsonParse.getMsg(json);
		String result = JsonParse.getStatus(json);
		Toast.makeText(DownCarriageManageActivity.this, msg, Toast.LENGTH_LONG).show();
		// The insert must read listBeans at position before remove shifts the later rows down, or
		// the wrong dish would be stored.
		if (result.equals("1")) {
			//修改数据库
			DishListDB dishListDB = new DishListDB();
			dishListDB.open(new MySQLiteOpenHelper(DownCarriageManageActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			dishListDB.insert(listBeans.get(position));
			dishListDB.close();
			//更改界面
			listBeans.remove(position);
			dishAdapter.setList(listBeans);
			dishAdapter.notifyDataSetChanged();
		}
	}

	private void initDishPop(int position) {
		View popView = LayoutInflater.from(DownCarriageManageActivity.this).inflate(R.layout.pop_dish, null);
		LinearLayout linear = (LinearLayout) popView.findViewById(R.id.linear);// 可设置宽高
		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
		// Example: on a 1080 x 1920 screen the card is 720 wide and 640 high.
		lParams.width = ScreenUtils.getScreenWidth(DownCarriageManageActivity.this) * 2 / 3;
		lParams.height = ScreenUtils.getScreenHeight(DownCarriageManageActivity.this) / 3;
		final PopupWindow popup_dish = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popup_dish.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 点击外部可关闭
		popup_dish.setBackgroundDrawable(dw);
		// Whether closed by a button or an outside tap, the window alpha is reset to 1.
		popup_dish.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Method.backgroundAlpha(DownCarriageManageActivity.this, 1f);
			}
		});
		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		TextView tv_edit = (TextView) popView.findViewById(R.id.tv_edit);
		TextView tv_specialty = (TextView) popView.findViewById(R.id.tv_specialty);
		TextView tv_undercarriage = (TextView) popView.findViewById(R.id.tv_undercarriage);
		TextView tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
		// 当前菜品详情
		final DishListBean bean = listBeans.get(position);
		// 设置头文字
		tv_title.setText(bean.getName() + "操作");
		tv_specialty.setText("上架");
		tv_undercarriage.setText("删除");
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				popup_dish.dismiss();
			}
		});
		// 编辑按钮
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(DownCarriageManageActivity.this, AddFoodActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				popup_dish.dismiss();
			}
		});
		// 上架按钮
		tv_specialty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup_dish.dismiss();
				// 判断网络并请求数据
				if (NetworkManager.isOnLine(DownCarriageManageActivity.this)) {
					// 进度框开启
					Message message = Message.obtain();
					message.what = R.id.doGeting;
					mHandler.sendMessage(message);
					new OperationDishThread(sid, bean.getId(), "1", mHandler).start();
				} else {
					Toast.makeText(DownCarriageManageActivity.this, getResources().getString(R.string.check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 删除按钮
		tv_undercarriage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup_dish.dismiss();
				// 判断网络并请求数据
				if (NetworkManager.isOnLine(DownCarriageManageActivity.this)) {
					// 进度框开启
					Message message = Message.obtain();
					message.what = R.id.doGeting;
					mHandler.sendMessage(message);
					new DeleteThread(bean.getId()).start();
				} else {
					Toast.makeText(DownCarriageManageActivity.this, getResources().getString(R.string.check_internet),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// Centred on parent and shifted 150 pixels down.
		popup_dish.showAtLocation(parent, Gravity.CENTER, 0, 150);
	}

	/**
	 * Loads dishes for every local category on a background thread and posts one combined list to
	 * mHandler.
	 */
	private class GetDataThread extends Thread implements Runnable {
		private String sid;
		private String status;
		private List<DishListBean> list = new ArrayList<DishListBean>();

		public GetDataThread(String sid, String status) {
			this.sid = sid;
			this.status = status;
		}

		@Override
		public void run() {
			super.run();
			// 获得本地分类数据
			CategroyListDB categroyListDB = new CategroyListDB();
			categroyListDB.open(new MySQLiteOpenHelper(DownCarriageManageActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			listCategroyBeans = categroyListDB.query();
			categroyListDB.close();
			// 循环分类菜品，封配后加入list
			for (int i = 0; i < listCategroyBeans.size(); i++) {
				String json = null;
				String url = "https://api.diner.example/merchant/menu/cate2menu";
				Map<String, String> map = new HashMap<String, String>();
				map.put("sid", sid);
				map.put("cate_id", listCategroyBeans.get(i).getId());
				map.put("status", status);
				url = NetworkManager.getURL4Map(url, map);
				json = NetworkManager.getJson(url, null);
				// A null parse result skips that category rather than stopping the loop.
				List<DishListBean> listBeansTemp = JsonParse.getJsonList(json, DishListBean.class, "data");
				if (listBeansTemp != null) {
					for (int j = 0; j < listBeansTemp.size(); j++) {
						DishListBean beansTemp = listBeansTemp.get(j);
						// Stamps the category id from the loop onto each dish, so it keeps the
						// category it was fetched under.
						beansTemp.setCate_id(listCategroyBeans.get(i).getId());
						list.add(beansTemp);
					}
				}
			}
			Message message = Message.obtain();
			message.what = R.id.doSuccess;
			message.obj = list;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Sends a remove request for one dish id and posts the raw JSON reply under doDelete.
	 */
	private class DeleteThread extends Thread implements Runnable {
		private String id;

		public DeleteThread(String id) {
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			String json = null;
			String url = "https://api.diner.example/merchant/menu/remove";
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("id", id);
			// Unlike GetDataThread, sid and id go in the map argument instead of being built into
			// the URL.
			json = NetworkManager.getJson(url, map);
			Message message = Message.obtain();
			message.what = R.id.doDelete;
			message.obj = json;
			mHandler.sendMessage(message);
		}
	}

}
