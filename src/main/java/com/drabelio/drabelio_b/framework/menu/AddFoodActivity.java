/*
 * Shows a form for creating a dish or, when the launching intent carries a serializable "bean",
 * editing that dish. Category names come from the local SQLite category table and are picked in a
 * popup list, and a new photo path comes back from ChoosePhotoActivity through onActivityResult.
 * On confirm, submintData validates the form, then either uploads the picked image (its id comes
 * back to mHandler as doUpImage) or starts SubmitThread at once. SubmitThread posts to the create
 * or edit endpoint on a worker thread and hands the JSON to mHandler, which closes the progress
 * dialog and calls addData or editData to copy the returned dish into the local dish table.
 */
package com.drabelio.drabelio_b.framework.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.base.UpImage;
import com.drabelio.drabelio_b.common.bean.CategroyBean;
import com.drabelio.drabelio_b.common.bean.DishListBean;
import com.drabelio.drabelio_b.framework.restaurant_manage.ChoosePhotoActivity;
import com.drabelio.drabelio_b.util.DB.CategroyListDB;
import com.drabelio.drabelio_b.util.DB.CommDB;
import com.drabelio.drabelio_b.util.DB.DishListDB;
import com.drabelio.drabelio_b.util.DB.MySQLiteOpenHelper;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.ImageLoader;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.ScreenUtils;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加菜品
 */
public class AddFoodActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult when opening ChoosePhotoActivity and matched
	 * again in onActivityResult.
	 */
	public static final int REQUEST_CODE = 1001;

	private ImageView img_confirm, img_type, img_choose;
	private EditText edit_name, edit_price, edit_unit;
	private LinearLayout parent;
	private TextView tv_type;
	private ImageView img_pic;

	/**
	 * Read from SharedPreferencesUser in findView and sent with every create or edit request.
	 */
	private String sid;
	/**
	 * categroy is the shown name, used to highlight the current row in the popup; categroy_id is
	 * what the server receives, and it must be non-empty for submintData to go on.
	 */
	private String categroy, categroy_id;
	/**
	 * img_path is set only by the photo picker and img_id only from the edited bean; submitting
	 * needs at least one of them.
	 */
	private String img_path,img_id;
	/**
	 * Captured in submintData so the doUpImage handler branch can still build a SubmitThread after
	 * the upload returns.
	 */
	private String dish_name, dish_price, dish_unit;
	/** 数据库 */
	private List<CategroyBean> listCategroy;

	/** 弹窗 */
	private PopupWindow popCategroy;
	/**
	 * Map key that SimpleAdapter binds to the R.id.tv view of each popup row.
	 */
	private static final String TEXTVIEW = "textview";
	/** 编辑实体 */
	private DishListBean bean;
	/**
	 * Set in initTitle from whether a bean was passed; read by initUI and by SubmitThread to
	 * choose edit or create.
	 */
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_food);
		// 初始化 数据 标题 按钮 View UI
		initActivity();
	}

	/**
	 * 初始化 数据 标题 按钮 View UI
	 */
	private void initActivity() {
		// Null when the screen is opened to add a new dish.
		bean = (DishListBean) getIntent().getSerializableExtra("bean");

		// Order matters: initTitle sets isEdit, findView binds the views, getCategroyData fills
		// listCategroy, and initUI needs all three.
		initTitle();
		findView();
		getCategroyData();
		initUI();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {

		if (bean != null) {
			isEdit = true;
			TopBar.initTitle(this, "编辑菜品", true);
		} else {
			isEdit = false;
			TopBar.initTitle(this, "添加菜品", true);
		}

		img_confirm = (ImageView) findViewById(R.id.img_confirm);
		img_confirm.setVisibility(View.VISIBLE);
		img_confirm.setOnClickListener(this);
	}

	/**
	 * 查找View 初始化布局
	 */
	private void findView() {
		img_type = (ImageView) findViewById(R.id.img_type);
		parent = (LinearLayout) findViewById(R.id.parent);
		tv_type = (TextView) findViewById(R.id.tv_type);
		img_choose = (ImageView) findViewById(R.id.img_choose);
		img_pic = (ImageView) findViewById(R.id.img_pic);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_price = (EditText) findViewById(R.id.edit_price);
		edit_unit = (EditText) findViewById(R.id.edit_unit);

		img_type.setOnClickListener(this);
		img_choose.setOnClickListener(this);

		// Starts from the layout's text, so the popup highlight compares against it until a
		// category is picked.
		categroy = tv_type.getText().toString();
		sid = SharedPreferencesUser.getInstance(this).getSid();
	}

	/**
	 * 数据库获取分类数据 List<CategroyBean>
	 */
	private void getCategroyData() {
		CategroyListDB categroyListDB = new CategroyListDB();
		categroyListDB.open(new MySQLiteOpenHelper(this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
		listCategroy = categroyListDB.query();
		categroyListDB.close();

	}

	/**
	 * 编辑UI数据 初始化
	 */
	private void initUI() {
		if (isEdit) {
			edit_name.setText(bean.getName());
			edit_price.setText(bean.getPrice());
			edit_unit.setText(bean.getUnit());

			// Scans every category for the bean's cate_id; if none matches, categroy_id stays
			// unset and submitting will ask for a category.
			for (int i = 0; i < listCategroy.size(); i++) {
				if (bean.getCate_id().equals(listCategroy.get(i).getId())) {
					tv_type.setText(listCategroy.get(i).getName());
					categroy_id = bean.getCate_id();
				}
			}
			// Keeping the existing image id lets an edit pass validation without picking a new
			// photo.
			img_id = bean.getImg_id();
			img_pic.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.loadImage(bean.getImage_url(), img_pic, this);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_type:// 选择分类
			getPopCategroy();
			popCategroy.showAtLocation(parent, Gravity.CENTER, 0, 0);
			break;
		case R.id.img_choose:// 选择图片
			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.img_confirm:
			submintData();
			break;

		}
	}

	/**
	 * 添加成功 添加数据更新
	 */
	private void addData(String json) {

		String m = JsonParse.getMsg(json);
		String status = JsonParse.getStatus(json);
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();
		// Only status "1" counts as success; any other status just shows the server message.
		if (status.equals("1")) {

			// 返回DishListBean
			DishListBean bean = (DishListBean) JsonParse.getJsonObject(json,
					DishListBean.class, "data");
			// Stores the returned dish locally so the dish table matches the server without
			// refetching.
			if (bean != null) {
				DishListDB dishListDB = new DishListDB();
				dishListDB.open(new MySQLiteOpenHelper(this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				dishListDB.insert(bean);
				dishListDB.close();
			}

			// 清除数据
			categroy = "";
			categroy_id = "";
			img_path = "";
			tv_type.setText("");
			edit_name.setText("");
			edit_price.setText("");
			edit_unit.setText("");
			img_pic.setVisibility(View.GONE);

		}

	}

	/**
	 * 编辑修改数据成功
	 */
	private void editData(String json) {
		String m = JsonParse.getMsg(json);
		String status = JsonParse.getStatus(json);
		Toast.makeText(this, m, Toast.LENGTH_LONG).show();
		// On success the local row is updated and the screen closes; on any other status the form
		// stays for correction.
		if (status.equals("1")) {
			//返回编辑的 DishListBean bean
			DishListBean bean = (DishListBean) JsonParse.getJsonObject(json,
					DishListBean.class, "data");
			if (bean != null) {
				DishListDB dishListDB = new DishListDB();
				dishListDB.open(new MySQLiteOpenHelper(this, CommDB.DATABASE_NAME, CommDB.DATABASE_VERSION));
				dishListDB.update(bean);
				dishListDB.close();
			}

			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

		}
	}

	/**
	 * 提交菜单信息 添加或者修改
	 */
	private void submintData() {

		dish_name = edit_name.getText().toString();
		dish_price = edit_price.getText().toString();
		dish_unit = edit_unit.getText().toString();

		// Checks run in a fixed order and only the first failing one is shown, e.g. with no
		// category and no image only the category toast appears.
		if (TextUtils.isEmpty(categroy_id)) {
			Toast.makeText(this, "请选择菜单类别", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(img_path) && TextUtils.isEmpty(img_id)) {
			Toast.makeText(this, "请选择菜单图片", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(dish_name)) {
			Toast.makeText(this, "请填写菜名", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(dish_price)) {
			Toast.makeText(this, "请填写价格", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(dish_unit)) {
			Toast.makeText(this, "请填写单位", Toast.LENGTH_LONG).show();
		} else {
			if (NetworkManager.isOnLine(this)) {

				// Goes through the handler to open the progress dialog; the doEdit, doSuccess and
				// fail branches close it.
				Message message = Message.obtain();
				message.what = R.id.doGeting;
				mHandler.sendMessage(message);

				// A picked photo is uploaded first and its id reaches the handler as doUpImage,
				// which then submits; without one, the existing img_id is sent directly.
				if (img_path != null) {
					// 上传图片到服务器
					UpImage.up(
							"https://app.dishserver.example/merchant/upload",
							img_path,
							SharedPreferencesUser.getInstance(this).shared
									.getString("user_id", "0"), mHandler);
				} else {
					// 添加 编辑 菜单信息到服务器
					new SubmitThread(sid, categroy_id, img_id, dish_name, dish_price, dish_unit).start();

				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.check_internet),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * 选择分类
	 */
	private void getPopCategroy() {
		// Dims the activity window behind the popup.
		Method.backgroundAlpha(this, 0.5f);
		// The popup is built only once; on later taps the existing instance is dismissed here and
		// shown again by onClick.
		if (popCategroy != null) {
			popCategroy.dismiss();
		} else {
			initPopupCategroy();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPopupCategroy() {

		View view = LayoutInflater.from(this).inflate(R.layout.pop_choose_type,
				null);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear);

		RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) linear.getLayoutParams();
		// The popup content is sized to two thirds of the screen width and half its height, e.g. a
		// 720x1280 screen gives 480x640.
		lParams.width = ScreenUtils.getScreenWidth(this) * 2 / 3;
		lParams.height = ScreenUtils.getScreenHeight(this) / 2;

		popCategroy = new PopupWindow(view, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		// A semi-transparent black background around the popup content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popCategroy.setBackgroundDrawable(dw);
		popCategroy.setFocusable(true);
		popCategroy.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window brightness whenever the popup closes, whether by a row tap
				// or otherwise.
				Method.backgroundAlpha(AddFoodActivity.this, 1f);
			}
		});

		// One map per category in listCategroy order, so a row's position is its index in
		// listCategroy, which onItemClick relies on.
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (int i = 0; i < listCategroy.size(); i++) {
			CategroyBean bean = listCategroy.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put(TEXTVIEW, bean.getName());
			data.add(map);
		}
		String[] from = new String[] { TEXTVIEW };
		int[] to = new int[] { R.id.tv };

		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.tv_item,
				from, to) {
			@Override
			public void setViewText(TextView v, String text) {
				super.setViewText(v, text);

				// Colours the row whose text equals the current category name; when categroy is
				// empty, rows keep their default colour.
				if (!TextUtils.isEmpty(categroy)) {
					if (categroy.equals(text)) {
						v.setTextColor(getResources().getColor(
								R.color.yellow_light));
					} else {
						v.setTextColor(getResources().getColor(R.color.gray_70));
					}
				}

			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					int position, long id) {
				// Stores both name and id: the name for display and highlighting, the id for the
				// request.
				CategroyBean bean = listCategroy.get(position);
				categroy = bean.getName();
				categroy_id = bean.getId();
				tv_type.setText(categroy);

				popCategroy.dismiss();

			}
		});
	}

	/**
	 * Copies the form values when built, so the background request does not read the views.
	 */
	private class SubmitThread extends Thread implements Runnable {
		private String sid;
		private String cate_id;
		private String img_id;

		private String name;
		private String price;
		private String unit;

		public SubmitThread(String sid, String cate_id, String img_id,
				String name, String price, String unit) {
			this.sid = sid;
			this.cate_id = cate_id;
			this.img_id = img_id;

			this.name = name;
			this.price = price;
			this.unit = unit;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("cate_id", cate_id);
			map.put("img_id", img_id);
			map.put("name", name);
			map.put("price", price);
			map.put("unit", unit);
			// isEdit and bean belong to the enclosing activity; an edit also sends the dish's id
			// so the server updates rather than creates.
			if (isEdit) {
				map.put("id", bean.getId());

				//POST 提交 数据
				String json = NetworkManager.getJson(
						"https://app.dishserver.example/merchant/menu/edit", map);
				// getJson runs on this worker thread; the reply goes to mHandler because addData
				// and editData touch views.
				Message message = Message.obtain();
				message.what = R.id.doEdit;
				message.obj = json;
				mHandler.sendMessage(message);
			} else {
				//POST 提交 数据
				String json = NetworkManager.getJson(
						"https://app.dishserver.example/merchant/menu/create", map);
				Message message = Message.obtain();
				message.what = R.id.doSuccess;
				message.obj = json;
				mHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled picker leaves img_path and the preview
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				img_path = data.getStringExtra("path");
				// Decodes the chosen file into a bitmap for the preview.
				Bitmap bitmap = BitmapFactory.decodeFile(img_path);
				img_pic.setImageBitmap(bitmap);
				img_pic.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * 处理图片上传和菜单提交的结果
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.doGeting:
				//加载
				DialogUtils.createProgressDialog(AddFoodActivity.this);
				break;
			case R.id.doEdit:
				//关闭加载
				DialogUtils.closeProgressDialog();
				String json = (String) msg.obj;

				editData(json);
				break;
			case R.id.doUpImage:
				// 图片上传成功后用返回的图片id提交菜单
				String img_id = (String) msg.obj;
				new SubmitThread(sid, categroy_id, img_id, dish_name,
						dish_price, dish_unit).start();
				break;
			case R.id.doSuccess:
				DialogUtils.closeProgressDialog();
				String respone = (String) msg.obj;

				addData(respone);
				break;
			// An upload failure closes the dialog and submits nothing, so the user can confirm
			// again.
			case R.id.fail:
				//关闭加载
				DialogUtils.closeProgressDialog();
				Toast.makeText(AddFoodActivity.this, "上传图片失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
