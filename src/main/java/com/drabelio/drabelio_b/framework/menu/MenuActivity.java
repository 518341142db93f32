/*
 * Shows a merchant's menu as two linked lists, categories on the left and dishes on the right,
 * both read from local SQLite tables through CategroyListDB and DishListDB. On creation the cached
 * rows are drawn at once, then GetDataThread downloads categories and each category's dishes,
 * stores them locally and posts doSuccess to mHandler, which redraws through setView. Taps on
 * category and dish rows open popups whose actions start worker threads; their replies come back
 * through mHandler, where the local tables are changed and the lists rebuilt. The fields
 * choose_position and dish_position carry which category and which dish an action concerns from
 * the tap to the later reply.
 */
package com.drabelio.drabelio_b.framework.menu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.OperationDishThread;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.common.adapter.CategroyAdapter;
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

public class MenuActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = "MenuActivity";
	/**
	 * Reloaded from the local table on every setView and after a delete, so positions held in
	 * choose_position or a popup refer to the list as it was at that moment.
	 */
	private List<CategroyBean> listCategroyBeans;
	/**
	 * Starts as an empty list so setView has something to wrap when no categories exist yet;
	 * dish_position indexes into whatever list is current.
	 */
	private List<DishListBean> listDishBeans = new ArrayList<DishListBean>();
	private CategroyAdapter categroyAdapter;
	private DishAdapter dishAdapter;
	private ListView lv_type_list, lv_menu_list;
	private ImageView img_menu;
	private PopupWindow popup_menu;
	/**
	 * sid is read once in initActivity and copied into each worker thread; categroy_id is the id
	 * of the category whose dishes are shown.
	 */
	private String sid, categroy_id;
	private LinearLayout parent;
	private TextView tv_specialty;
	/**
	 * choose_position survives onResume, so setView reopens the same category; dish_position is
	 * written from the tapped row's tag and read back when the reply reaches downCarriage or
	 * setSpecialty.
	 */
	private int choose_position = -1, // 分类列表节点（-1代表点击的是顶端的“招牌菜”）
			dish_position; // 菜品列表节点
	private EditText edit_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initActivity();
	}

	@Override
	protected void onResume() {
		// Rebuilding here means any change to the local tables made while another screen was in
		// front shows up on return.
		super.onResume();
		setView();
	}

	/** 初始化Activity */
	private void initActivity() {
		initTitle();
		findView();
		sid = SharedPreferencesUser.getInstance(this).getSid();
		// Draws the cached rows before the network fetch, so the screen is filled even when
		// offline.
		setView();

		// Offline, no fetch is made and the cached lists stay as drawn.
		if (NetworkManager.isOnLine(this)) {
			new GetDataThread(sid).start();
		} else
			Toast.makeText(this, this.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
	}

	private void initTitle() {
		TopBar.initTitle(this, "菜单管理", true);
		// The top bar's right icon is made visible and routed to onClick, which opens the popup
		// menu.
		img_menu = (ImageView) findViewById(R.id.img_right_menu);
		img_menu.setVisibility(View.VISIBLE);
		img_menu.setOnClickListener(this);
	}

	/** 获取布局文件控件 */
	private void findView() {
		lv_type_list = (ListView) findViewById(R.id.lv_type_list);
		lv_menu_list = (ListView) findViewById(R.id.lv_menu_list);
		parent = (LinearLayout) findViewById(R.id.parent);
		tv_specialty = (TextView) findViewById(R.id.tv_specialty);
		edit_search = (EditText) findViewById(R.id.edit_search);

		edit_search.addTextChangedListener(new SearchTextWatcher());
		tv_specialty.setOnClickListener(this);
		// Marks the tapped category in both this activity and the adapter so the highlight
		// matches, then swaps that category's dishes into the existing dish adapter rather than
		// building a new one.
		lv_type_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Plain white clears the highlight on the signature-dish header; clickSpecialty
				// puts the highlighted drawable back.
				tv_specialty.setBackgroundColor(0xffffffff);
				choose_position = position;	//设置当前选中节点
				categroyAdapter.choose_position = position;
				categroyAdapter.notifyDataSetChanged();
				categroy_id = listCategroyBeans.get(position).getId();

				DishListDB dishListDB = new DishListDB();
				dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				listDishBeans = dishListDB.queryByID(categroy_id);
				dishListDB.close();
				dishAdapter.setList(listDishBeans);
				// The flag tells DishAdapter the list holds a category's dishes, not the signature
				// list; setView sets true for the -1 case.
				dishAdapter.setSpecialty(false);
				dishAdapter.notifyDataSetChanged();
			}
		});
	}

	/** 设置页面 */
	private void setView() {
		// Rebuilds both adapters from scratch each call, so every change to the local tables is
		// picked up here.
		CategroyListDB categroyListDB = new CategroyListDB();
		categroyListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
		listCategroyBeans = categroyListDB.query();
		categroyListDB.close();

		// choose_position is passed in so the highlighted row survives the rebuild.
		categroyAdapter = new CategroyAdapter(MenuActivity.this, listCategroyBeans, choose_position, categroyOnClickListener);
		lv_type_list.setAdapter(categroyAdapter);
		
		// Dishes are only queried when at least one category exists; otherwise the adapter wraps
		// whatever listDishBeans already holds.
		if (listCategroyBeans != null && listCategroyBeans.size() > 0) {
			DishListDB dishListDB = new DishListDB();
			dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			if (choose_position == -1) {
				listDishBeans = dishListDB.queryBySpecialty();
				dishAdapter = new DishAdapter(MenuActivity.this, listDishBeans, dishOnClickListener, cancelSpecialtyClickListener);
				dishAdapter.setSpecialty(true);
			} else {
				// choose_position indexes the freshly queried list; for example 2 selects the
				// third category's id.
				categroy_id = listCategroyBeans.get(choose_position).getId();
				listDishBeans = dishListDB.queryByID(categroy_id);
				dishAdapter = new DishAdapter(MenuActivity.this, listDishBeans, dishOnClickListener, cancelSpecialtyClickListener);
				dishAdapter.setSpecialty(false);
			}
			dishListDB.close();
		} else {
			dishAdapter = new DishAdapter(MenuActivity.this, listDishBeans, dishOnClickListener, cancelSpecialtyClickListener);
		}
		lv_menu_list.setAdapter(dishAdapter);
		dishAdapter.notifyDataSetChanged();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can touch views; worker threads
	 * only post messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by the click handlers just before a worker thread starts; the delete, update
			// and specialty cases close this dialog.
			case R.id.doGeting: // 获取数据
				DialogUtils.createProgressDialog(MenuActivity.this);
				break;

			case R.id.fail: // 数据加载失败
				// The raw reply JSON travels in msg.obj so the server's message text can be shown.
				String json = (String) msg.obj;
				String m = JsonParse.getMsg(json);
				Toast.makeText(MenuActivity.this, m, Toast.LENGTH_LONG).show();
				break;

			case R.id.doSuccess:
				// GetDataThread has already written the tables, so setView only rereads them;
				// msg.obj is not used here.
				setView();
				break;

			case R.id.doDelete: // 删除分类
				DialogUtils.closeProgressDialog();
				// A Bundle is used because the callback needs both the reply and the id that was
				// sent.
				Bundle bundle = (Bundle) msg.obj;
				deleteCategroy(bundle);
				break;

			case R.id.doUpdate: // 下架
				DialogUtils.closeProgressDialog();
				String json_update = (String) msg.obj;
				// Expects a JSON string in msg.obj; downCarriage removes the dish at dish_position
				// on success.
				downCarriage(json_update);
				break;

			case R.id.doSpecialty: // 设置招牌菜
				DialogUtils.closeProgressDialog();
				String json_specialty = (String) msg.obj;
				setSpecialty(json_specialty);
				break;

			default:
				break;
			}
		}
	};

	/** 删除分类回调 */
	private void deleteCategroy(Bundle bundle) {
		// The row is deleted by the id sent with the request, not by list position, so it hits the
		// right category even if the list was rebuilt meanwhile.
		String json = bundle.getString("json");
		String id = bundle.getString("id");
		String msg = JsonParse.getMsg(json);
		String status = JsonParse.getStatus(json);
		// The toast is shown whatever the status; only status "1" changes local data.
		Toast.makeText(MenuActivity.this, msg, Toast.LENGTH_LONG).show();
		if (status.equals("1")) {
			CategroyListDB categroyListDB = new CategroyListDB();
			categroyListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			categroyListDB.deleteByID(id);
			listCategroyBeans = categroyListDB.query();
			categroyListDB.close();
			categroyAdapter.setList(listCategroyBeans);
			categroyAdapter.notifyDataSetChanged();					
			// When a category was selected, the view falls back to the signature list, since the
			// selected index may no longer exist.
			if (choose_position != -1)
				clickSpecialty(); // 删除分类后回到招牌菜
		}
	}

	/** 下架回调 */
	private void downCarriage(String json) {
		String m = JsonParse.getMsg(json);
		String status = JsonParse.getStatus(json);
		Toast.makeText(MenuActivity.this, m, Toast.LENGTH_LONG).show();
		if (status.equals("1")) {
			DishListDB dishListDB = new DishListDB();
			dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			// Removes the dish at dish_position, set when its popup was opened, then setView
			// redraws from the table.
			dishListDB.deleteByID(listDishBeans.get(dish_position).getId());
			dishListDB.close();
			setView();
		}
	}

	/** 设置招牌菜回调 */
	private void setSpecialty(String json) {
		String status = JsonParse.getStatus(json);
		String msg = JsonParse.getMsg(json);

		Toast.makeText(MenuActivity.this, msg, Toast.LENGTH_LONG).show();
		if (status.equals("1")) {
			// Flips the local flag to match what the request asked for: a dish with "1" was sent
			// action "2" and becomes "0"; any other value becomes "1". If the signature list is
			// showing, a cancelled dish drops out on the following setView.
			DishListBean bean = listDishBeans.get(dish_position);
			if (bean.getIs_specialty().equals("1"))
				bean.setIs_specialty("0");
			else
				bean.setIs_specialty("1");

			DishListDB dishListDB = new DishListDB();
			dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
			dishListDB.update(bean);
			dishListDB.close();
			setView();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_specialty:
			clickSpecialty();
			break;
		case R.id.img_right_menu:
			// getPopup_menu builds the window on first use; showAsDropDown then anchors it under
			// the icon.
			getPopup_menu();
			popup_menu.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	/** 招牌菜事件 */
	private void clickSpecialty() {
		choose_position = -1;
		tv_specialty.setBackgroundResource(R.drawable.icon_left_nav_down);
		setView();
	}

	private void getPopup_menu() {
		// Dims the activity while the menu is open; the dismiss listener restores full opacity.
		Method.backgroundAlpha(this, 0.5f);
		if (popup_menu != null) {
			popup_menu.dismiss();
		} else {
			initPopWindowMenu();
		}
	}

	/** 初始化右上角Menu */
	private void initPopWindowMenu() {
		// No root is given because the view is owned by the PopupWindow, not by a layout in this
		// activity.
		View view = LayoutInflater.from(this).inflate(R.layout.popwindow_right_menu, null);
		// Focusable, with a background drawable set, so touches outside the window and the back
		// key close it.
		popup_menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup_menu.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popup_menu.setBackgroundDrawable(dw);
		popup_menu.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the 0.5 dimming; every popup in this class installs the same listener.
				Method.backgroundAlpha(MenuActivity.this, 1f); // 设置透明度
			}
		});

		TextView tv_add_cook = (TextView) view.findViewById(R.id.tv_add_cook);
		TextView tv_add_type = (TextView) view.findViewById(R.id.tv_add_type);
		TextView tv_undercarriage = (TextView) view.findViewById(R.id.tv_undercarriage);

		tv_add_cook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu item opens another screen and then closes the popup.
				Method.activityOverridePendingTransition(MenuActivity.this, AddFoodActivity.class, false);
				popup_menu.dismiss();
			}
		});

		tv_add_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(MenuActivity.this, AddTypeActivity.class, false);
				popup_menu.dismiss();
			}
		});
		
		tv_undercarriage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Method.activityOverridePendingTransition(MenuActivity.this, DownCarriageManageActivity.class, false);
				popup_menu.dismiss();
			}
		});
	}

	// 分类操作弹窗
	OnClickListener categroyOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Method.backgroundAlpha(MenuActivity.this, 0.5f);
			final int position = (Integer) v.getTag();
			
			View view = LayoutInflater.from(MenuActivity.this).inflate(R.layout.popup_operation, null);
			LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
			// The panel takes two-thirds of the screen width and one-third of its height, for
			// example 720 by 640 pixels on a 1080 by 1920 screen.
			lParams.width = ScreenUtils.getScreenWidth(MenuActivity.this) * 2 / 3;
			lParams.height = ScreenUtils.getScreenHeight(MenuActivity.this) / 3;

			// A new window is built on each tap, unlike the top-right menu, which is reused.
			final PopupWindow popup_categroy = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup_categroy.setTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			popup_categroy.setBackgroundDrawable(dw);
			popup_categroy.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					Method.backgroundAlpha(MenuActivity.this, 1f); // 设置透明度
				}
			});
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
			TextView tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);

			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_categroy.dismiss();
				}
			});

			tv_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CategroyBean bean = listCategroyBeans.get(position);
					Intent intent = new Intent(MenuActivity.this, AddTypeActivity.class);
					// putExtra needs the bean to be Serializable or Parcelable.
					intent.putExtra("bean", bean);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					popup_categroy.dismiss();
				}
			});

			tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed first, then the progress dialog is shown through mHandler; the
					// reply arrives as doDelete.
					popup_categroy.dismiss();
					if (NetworkManager.isOnLine(MenuActivity.this)) {
						Message message = Message.obtain();
						message.what = R.id.doGeting;
						mHandler.sendMessage(message);
						CategroyBean bean = listCategroyBeans.get(position);
						new DeleteCategroyThread(sid, bean.getId()).start();
					} else
						Toast.makeText(MenuActivity.this, MenuActivity.this.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
				}
			});
			// Centred on the root layout and shifted 150 pixels down.
			popup_categroy.showAtLocation(parent, Gravity.CENTER, 0, 150);
		}
	};

	// 菜品操作弹窗
	OnClickListener dishOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Method.backgroundAlpha(MenuActivity.this, 0.5f);
			dish_position = (Integer) v.getTag();
			
			View view = LayoutInflater.from(MenuActivity.this).inflate(R.layout.pop_dish, null);
			LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear);
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
			lParams.width = ScreenUtils.getScreenWidth(MenuActivity.this) * 2 / 3;
			lParams.height = ScreenUtils.getScreenHeight(MenuActivity.this) / 3;

			final PopupWindow popup_dish = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup_dish.setTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			popup_dish.setBackgroundDrawable(dw);
			popup_dish.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					Method.backgroundAlpha(MenuActivity.this, 1f); // 设置透明度
				}
			});
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_edit = (TextView) view.findViewById(R.id.tv_edit);
			TextView tv_specialty = (TextView) view.findViewById(R.id.tv_specialty);
			TextView tv_undercarriage = (TextView) view.findViewById(R.id.tv_undercarriage);
			TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

			// Captured once as final so the item listeners below act on the dish that opened this
			// popup.
			final DishListBean bean = listDishBeans.get(dish_position);
			tv_title.setText(bean.getName() + "操作");
			// The label follows the current flag: "0" offers to set the dish as a signature dish,
			// any other value offers to cancel.
			if (bean.getIs_specialty().equals("0"))
				tv_specialty.setText("设为招牌菜");
			else
				tv_specialty.setText("取消招牌菜");
			tv_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_dish.dismiss();
				}
			});
			tv_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MenuActivity.this, AddFoodActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					popup_dish.dismiss();
				}
			});
			tv_specialty.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_dish.dismiss();
					if (NetworkManager.isOnLine(MenuActivity.this)) {
						Message message = Message.obtain();
						message.what = R.id.doGeting;
						mHandler.sendMessage(message);
						// Action "2" cancels and "1" sets; setSpecialty later flips the local flag
						// to match.
						if (bean.getIs_specialty().equals("1")) // 取消招牌菜
							new SetSpecialtyThread(sid, bean.getId(), "2").start();
						else
							new SetSpecialtyThread(sid, bean.getId(), "1").start();
					} else
						Toast.makeText(MenuActivity.this, MenuActivity.this.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
				}
			});
			tv_undercarriage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup_dish.dismiss();
					if (NetworkManager.isOnLine(MenuActivity.this)) {
						Message message = Message.obtain();
						message.what = R.id.doGeting;
						mHandler.sendMessage(message);
						// The request runs in OperationDishThread with action "2" and this
						// activity's handler.
						new OperationDishThread(sid, bean.getId(), "2", mHandler).start();
					} else
						Toast.makeText(MenuActivity.this, MenuActivity.this.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
				}
			});
			popup_dish.showAtLocation(parent, Gravity.CENTER, 0, 150);
		}
	};

	/** 取消招牌菜事件 */
	OnClickListener cancelSpecialtyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dish_position = (Integer) v.getTag();
			DishListBean bean = listDishBeans.get(dish_position);
			if (NetworkManager.isOnLine(MenuActivity.this)) {
				Message message = Message.obtain();
				message.what = R.id.doGeting;
				mHandler.sendMessage(message);
				new SetSpecialtyThread(sid, bean.getId(), "2").start();
			} else
				Toast.makeText(MenuActivity.this, MenuActivity.this.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
		}
	};

	// 获取菜品分类列表
	private class GetDataThread extends Thread implements Runnable {
		private String sid;

		public GetDataThread(String sid) {
			this.sid = sid;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			String url = NetworkManager.getURL4Map("https://app.shop.example/merchant/menu/categroy_list", map);
			String json = NetworkManager.getJson(url, null);
			List<CategroyBean> l = JsonParse.getJsonList(json, CategroyBean.class, "data");
			// A null list means the category reply could not be parsed; nothing is stored and the
			// raw reply is posted as fail.
			if (l != null) {
				List<DishListBean> result_dish = new ArrayList<DishListBean>();
				CategroyListDB categroyListDB = new CategroyListDB();
				categroyListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				// Categories are stored before the per-category dish requests begin.
				categroyListDB.insert(l);
				categroyListDB.close();
				// 获取菜品列表（按分类）
				for (int i = 0; i < l.size(); i++) {
					Map<String, String> map_dish = new HashMap<String, String>();
					map_dish.put("sid", sid);
					map_dish.put("cate_id", l.get(i).getId());
					String json_dish = NetworkManager.getJson(NetworkManager.getURL4Map("https://app.shop.example/merchant/menu/cate2menu", map_dish), null);
					List<DishListBean> l_dish = JsonParse.getJsonList(json_dish, DishListBean.class, "data");
					// A category whose dish reply fails to parse is skipped, and the other
					// categories' dishes are still stored.
					if (l_dish != null) {
						for (int j = 0; j < l_dish.size(); j++) {
							DishListBean bean = l_dish.get(j);
							// Each dish is stamped with the id of the category it was fetched
							// under.
							bean.setCate_id(l.get(i).getId());
							result_dish.add(bean);
						}
					}
				}
				DishListDB dishListDB = new DishListDB();
				dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				// All dishes go into the table in one insert after the loop finishes.
				dishListDB.insert(result_dish);
				dishListDB.close();

				Message message = Message.obtain();
				message.what = R.id.doSuccess;
				message.obj = json;
				mHandler.sendMessage(message);
			} else {
				Message message = Message.obtain();
				message.what = R.id.fail;
				message.obj = json;
				mHandler.sendMessage(message);
			}
		}
	}

	// 删除菜品分类
	private class DeleteCategroyThread extends Thread {
		private String sid;
		private String id;

		public DeleteCategroyThread(String sid, String id) {
			this.sid = sid;
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("id", id);
			String json = NetworkManager.getJson("https://app.shop.example/merchant/menu/category_remove", map);
			Message message = Message.obtain();
			message.what = R.id.doDelete;
			Bundle bundle = new Bundle();
			// The id is sent back with the reply so deleteCategroy can remove the matching local
			// row.
			bundle.putString("id", id);
			bundle.putString("json", json);
			message.obj = bundle;
			mHandler.sendMessage(message);
		}
	}

	// 设置招牌菜
	private class SetSpecialtyThread extends Thread {
		/**
		 * action is "1" to set and "2" to cancel, as chosen by the callers above.
		 */
		String sid, id, action;

		public SetSpecialtyThread(String sid, String id, String action) {
			this.sid = sid;
			this.id = id;
			this.action = action;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("id", id);
			map.put("action", action);
			String json = NetworkManager.getJson("https://app.shop.example/merchant/menu/set_specialty", map);
			Message message = Message.obtain();
			message.what = R.id.doSpecialty;
			message.obj = json;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Each text change queries the local dish table; the list on screen is replaced without
	 * touching the server.
	 */
	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field itself rather than s; both hold the same text after the change.
			String content = edit_search.getText().toString();
			int length = content.length(); // 输入文字的长度
			if (length != 0) {
				DishListDB dishListDB = new DishListDB();
				dishListDB.open(new MySQLiteOpenHelper(MenuActivity.this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				// Reuses the current adapter, so its signature flag stays as it was before the
				// search.
				listDishBeans = dishListDB.queryVague(content);
				dishListDB.close();
				dishAdapter.setList(listDishBeans);
				dishAdapter.notifyDataSetChanged();
			} else {	//无输入内容
				// Clearing the box restores the selected category or the signature list through a
				// full rebuild.
				setView();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
