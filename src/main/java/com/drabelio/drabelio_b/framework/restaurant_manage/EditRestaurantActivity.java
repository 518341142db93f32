/*
 * Lets a merchant edit an existing restaurant record. On create it loads the record by id with a
 * signed GET request, fills the form, and builds thumbnail rows for the logo and the existing
 * environment images. Pickers for type, service and environment send back ids and labels through
 * onActivityResult, and the photo picker adds new local images. On submit the fields are checked
 * in order. A changed logo and each new image are then uploaded one at a time through
 * MyAjaxCallBack, and AddResAsyncTask posts the edit with the logo id and a comma-joined image id
 * list. The loaded status decides whether editing is offered.
 */
package com.drabelio.drabelio_b.framework.restaurant_manage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.common.Common;
import com.drabelio.drabelio_b.base.UpImage;
import com.drabelio.drabelio_b.common.bean.EditRestaurantBean;
import com.drabelio.drabelio_b.common.bean.RestaurantBean;
import com.drabelio.drabelio_b.common.bean.UpImageBean;
import com.drabelio.drabelio_b.util.GetImageFromNetwork;
import com.drabelio.drabelio_b.util.GetImageFromNetwork.ImageCallBack;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.ImageTools;
import com.drabelio.drabelio_b.util.MD5;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditRestaurantActivity extends BaseActivity {
	/**
	 * Fraction of the screen height given to the title bar; on a 1920 px tall screen the bar gets
	 * (int)(1920 * 0.09) = 172 px.
	 */
	private double TITLE_HEIGHT = 0.09;

	private ImageView img_photo;
	private ImageView img_res;
	private ImageView img_logo;
	private TextView tv_type;
	private TextView tv_service;
	private TextView tv_environmental;
	private EditText edit_shop;
	private EditText edit_address;
	private EditText edit_time;
	private EditText edit_food;
	private EditText edit_discount;
	private EditText edit_count;
	private EditText edit_content;
	private EditText edit_phone;

	private LinearLayout relative_four;
	private LinearLayout relative_five;

	private TextView tv_submit;
	private ProgressDialog dialog;
	private String name;
	private String address;
	private String phone;
	private String time;
	private String food;
	private String box;
	private String count_all;
	private String res_content;
	private String type;
	private String type_id;
	private String service;
	private String service_id;
	private String environment;
	private String environ_id;
	/**
	 * Index of the next entry in img_new to upload while the upload chain runs; it is reset to 0
	 * on every submit.
	 */
	private int num;
	/**
	 * True once a new logo is picked or the loaded logo thumbnail is deleted; it makes submit
	 * upload the logo first, so its id lands at img_id index 0.
	 */
	private boolean flag_logo = false;
	/**
	 * Server URLs of the existing environment images, replaced by resolveBean and shown by
	 * addImageView in the same order as id_environment_img.
	 */
	private List<String> img_album_path__List = new ArrayList<String>();
	/**
	 * Local paths of newly picked environment images that still need uploading; result4Res rejects
	 * a path already in this list.
	 */
	private List<String> img_new = new ArrayList<String>();
	/**
	 * Logo source: the server URL after loading, or a local path after picking; empty means no
	 * logo and fails submit validation.
	 */
	private String img_photo_path = "";
	/**
	 * Horizontal rows that hold image thumbnails; result4Res scans them for one with fewer than
	 * four children before making a new row.
	 */
	private List<View> list_view = new ArrayList<View>();
	private int width, height;
	/**
	 * Parsed upload results in upload order, cleared at the start of each submit.
	 */
	private List<UpImageBean> img_id = new ArrayList<UpImageBean>();
	/**
	 * Ids of the existing environment images, index-aligned with img_album_path__List so a
	 * thumbnail's position gives its id.
	 */
	private List<String> id_environment_img = new ArrayList<String>();
	/**
	 * Server id of the loaded logo, sent unchanged when no new logo is uploaded.
	 */
	private String img_logo_id;
	/**
	 * Ids of existing images the user deleted; submit strips them from id_environment_img before
	 * building the list.
	 */
	private List<String> id_record = new ArrayList<String>();
	private  String img_environment_img;
	private QNCApplication app;
	private LruCache<String, Bitmap> mCache;
	private SharedPreferences shared;
	/**
	 * Record status from the load response; 0 makes the screen read-only, and it also stays 0
	 * until the load succeeds.
	 */
	private int status;
	private RestaurantBean bean;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_restaurant);
		getDeviceData();
		initUI();
		setLayoutParams();
		setListener();
		// Runs after initUI because doExecute reads id, shared and the progress dialog set up
		// there.
		new GetEditByIdAsyncTask("https://app.merchant-api.example/merchant/corp/get_edit_by_id").doExecute(id);

	}

	// 获取设备的数据
	private void getDeviceData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
	}

	private void initUI() {
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_res = (ImageView) findViewById(R.id.img_res);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_environmental = (TextView) findViewById(R.id.tv_environ);
		edit_shop = (EditText) findViewById(R.id.edit_shop);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_time = (EditText) findViewById(R.id.edit_time);
		edit_food = (EditText) findViewById(R.id.edit_food);
		edit_discount = (EditText) findViewById(R.id.edit_box);
		edit_count = (EditText) findViewById(R.id.edit_count);
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		relative_four = (LinearLayout) findViewById(R.id.relative_four);
		relative_five = (LinearLayout) findViewById(R.id.relative_five);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		// The caller must pass a RestaurantBean under "bean"; only its id is used, and the form
		// data comes from the load request.
		bean = (RestaurantBean) getIntent().getSerializableExtra("bean");
		id = bean.getId();
		app = (QNCApplication) getApplication();
		mCache = app.getmCache();
		shared = app.getUserPreferences();
		dialog = new ProgressDialog(this);
		dialog.setMessage("请稍等...");
	}

	private void setListener() {
		ImageView img_return = (ImageView) findViewById(R.id.img_return);
		img_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Status 0 closes at once; any other status asks for confirmation through
				// exitDialog, the same rule the back key follows.
				if(status == 0){
					finish();
				}else{
					exitDialog(status);
				}
			}
		});
		img_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditRestaurantActivity.this,ChoosePhotoActivity.class);
				startActivityForResult(intent, Common.REQUEST_CODE_LOGO);
			}
		});
		img_res.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditRestaurantActivity.this,ChoosePhotoActivity.class);
				startActivityForResult(intent, Common.REQUEST_CODE_RES);
			}
		});
		tv_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EditRestaurantActivity.this,
						TypeActivity.class);
				intent.putExtra("url",
						"https://app.merchant-api.example/merchant/corp/typelist");
				intent.putExtra("title_name", "商家类型");
				intent.putExtra("id", type_id);
				startActivityForResult(intent, Common.REQUEST_CODE_TYPE_LIST);
			}
		});

		tv_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EditRestaurantActivity.this,
						ServiceActivity.class);
				intent.putExtra("url",
						"https://app.merchant-api.example/merchant/corp/sevice");
				intent.putExtra("title_name", "特色服务");
				intent.putExtra("id", service_id);
				startActivityForResult(intent, Common.REQUEST_CODE_SERVICE_LIST);
			}
		});

		tv_environmental.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(EditRestaurantActivity.this,
						ServiceActivity.class);
				intent.putExtra("url",
						"https://app.merchant-api.example/merchant/corp/environment");
				intent.putExtra("title_name", "适合环境");
				intent.putExtra("id", environ_id);
				startActivityForResult(intent, Common.REQUEST_CODE_ENVIR_LIST);
			}
		});

		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				name = edit_shop.getText().toString();
				address = edit_address.getText().toString();
				phone = edit_phone.getText().toString();
				type = tv_type.getText().toString();
				service = tv_service.getText().toString();
				environment = tv_environmental.getText().toString();
				time = edit_time.getText().toString();
				food = edit_food.getText().toString();
				box = edit_discount.getText().toString();
				count_all = edit_count.getText().toString();
				res_content = edit_content.getText().toString();
				// Deletions are applied before validation so that the image check and the id list
				// both reflect removed thumbnails.
				for(int i = 0;i<id_record.size();i++){
					if(id_environment_img.contains(id_record.get(i))){
						id_environment_img.remove(id_record.get(i));
					}
				}
				if (name == null || name.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写商户", Toast.LENGTH_LONG)
							.show();
				} else if (address == null || address.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写地址", Toast.LENGTH_LONG)
							.show();
				} else if (phone == null || phone.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写电话", Toast.LENGTH_LONG)
					.show();
				} else if (type == null || type.equals("")||type.equals("商家类型")||type.equals("商家类型 : " )) {
					Toast.makeText(EditRestaurantActivity.this, "请选择商家类型", Toast.LENGTH_LONG)
					.show();
				} else if (service == null || service.equals("")||service.equals("特色服务")||service.equals("特色服务 : ")) {
					Toast.makeText(EditRestaurantActivity.this, "请选择特色服务", Toast.LENGTH_LONG)
					.show();
				} else if (environment == null || environment.equals("")||environment.equals("适合环境")||environment.equals("适合环境 : ") ) {
					Toast.makeText(EditRestaurantActivity.this, "请选择适合环境", Toast.LENGTH_LONG)
					.show();
				} else if (time == null || time.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写营业时间", Toast.LENGTH_LONG)
							.show();
				} else if (food == null || food.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写特色菜", Toast.LENGTH_LONG)
							.show();
				} else if (box == null || box.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写折扣", Toast.LENGTH_LONG)
							.show();
				} else if (count_all == null || count_all.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写包厢总数", Toast.LENGTH_LONG)
							.show();
				} else if (img_photo_path == null
						|| img_photo_path.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请上传logo图片",
							Toast.LENGTH_LONG).show();
				} else if (id_environment_img.size()==0&&img_new.size()==0) {
					Toast.makeText(EditRestaurantActivity.this, "请上传餐厅图片", Toast.LENGTH_LONG)
							.show();
				} else if (res_content == null || res_content.equals("")) {
					Toast.makeText(EditRestaurantActivity.this, "请填写餐厅介绍", Toast.LENGTH_LONG)
							.show();
				} else {
					dialog.show();
					MyAjaxCallBack ajaxCallBack = new MyAjaxCallBack();
					// Resetting the counter and results lets a retried submit start a fresh upload
					// chain.
					num = 0;
					img_id.clear();
					// Three paths: a changed logo is uploaded first and the callback follows with
					// every new image. With only new images, index 0 is sent now, so num starts at
					// 1. With nothing new, the edit is posted directly with the existing ids.
					if(flag_logo){
						UpImage.up("https://app.merchant-api.example/merchant/upload",
								img_photo_path, shared.getString("user_id", "0"),
								ajaxCallBack);
					}else if(img_new.size()!=0){
						num = 1;
						UpImage.up("https://app.merchant-api.example/merchant/upload",
								img_new.get(0), shared.getString("user_id", "0"),
								ajaxCallBack);
					}else{
						// Joins the kept ids with commas, e.g. ["12","15"] becomes "12,15"; an
						// empty list gives "".
						StringBuffer sb = new StringBuffer();
						for(int i = 0;i<id_environment_img.size();i++){
							sb.append(id_environment_img.get(i));
							if(i<id_environment_img.size()-1){
								sb.append(",");
							}
						}
						String imgList = sb.toString();
						new AddResAsyncTask(
								"https://app.merchant-api.example/merchant/corp/edit")
						.doExecute(id, name, address,
								phone, type_id, service_id, environ_id,
								time, food, box,
								count_all,
								img_logo_id,
								imgList,
								res_content);
					}
				}
			}
		});
	}

	private void setLayoutParams() {
		RelativeLayout relative_title = (RelativeLayout) findViewById(R.id.relative_title);
		relative_title.getLayoutParams().height = (int) (height * TITLE_HEIGHT);
	}

	/**
	 * Builds thumbnails from the loaded data: the logo goes into relative_four, and the existing
	 * images fill line1 and then new rows. Because m starts at 1 and a row starts whenever m is a
	 * multiple of 4, line1 gets three images and later rows four each.
	 */
	private void addImageView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (img_photo_path != null&& !img_photo_path.equals("")) {
			final View view = inflater.inflate(R.layout.image_item,
					null);
			ImageView img = (ImageView) view.findViewById(R.id.img_content);
			img_logo = img;
			ImageView img_delete = (ImageView) view
					.findViewById(R.id.img_delete);
			relative_four.addView(view);
			setImageView(img, img_photo_path);

			img_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					relative_four.removeView(view);
					img_logo = null;
					img_photo_path = "";
					// Clearing the path makes validation demand a new logo, and setting the flag
					// routes the next submit through the logo-first upload path.
					flag_logo = true;
				}
			});

		}
		if(img_album_path__List.size() != 0){
			LinearLayout line = (LinearLayout) findViewById(R.id.line1);
			int m = 1;
			for (int i = 0; i < img_album_path__List.size(); i++) {

				final View view = inflater.inflate(R.layout.image_item,null);
				ImageView img = (ImageView) view.findViewById(R.id.img_content);
				ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
				LinearLayout line_middle = (LinearLayout) view.findViewById(R.id.line_middle);
				if (m % 4 == 0) {
					line = new LinearLayout(this);
					LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,160);
					line.setLayoutParams(lp);
					line.setOrientation(LinearLayout.HORIZONTAL);
					relative_five.addView(line);
					// The first thumbnail of a new row hides its line_middle view; the others show
					// it.
					line_middle.setVisibility(view.GONE);
				} else {
					line_middle.setVisibility(view.VISIBLE);
				}
				m++;
				line.addView(view);
				if (!list_view.contains(line)) {
					list_view.add(line);
				}
				setImageView(img, img_album_path__List.get(i));
				final LinearLayout line_replace = line;
				// j indexes both the URL list and id_environment_img, so a delete records the
				// matching id; a URL with no id at that index records nothing.
				final int j = i;
				img_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						line_replace.removeView(view);
						if(j<id_environment_img.size()){
							id_record.add(id_environment_img.get(j));
						}
						// An emptied row is removed from the screen and from list_view, so
						// result4Res will not place new images into a detached row.
						if (line_replace.getChildCount() == 0) {
							relative_five.removeView(line_replace);
							list_view.remove(line_replace);
						}
					}
				});
			}

		}
	}

	/**
	 * Uses the app-wide LRU cache keyed by URL. On a miss it fetches the bytes, decodes them to
	 * about 160x160, shows an exact 160x160 copy and caches the decoded bitmap. A hit is scaled
	 * again for display.
	 */
	private void setImageView(final ImageView img, final String url) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap == null) {
			GetImageFromNetwork gifn = new GetImageFromNetwork();
			gifn.getImage(new ImageCallBack() {

				@Override
				public void getImageCakkBack(byte[] buf) {
					if (buf != null) {
						Bitmap bitmap = ImageTools.decodeBitmap(buf, 160, 160);
						if (bitmap != null) {
							Bitmap b = Bitmap.createScaledBitmap(bitmap, 160,
									160, true);
							img.setImageBitmap(b);
							mCache.put(url, bitmap);
						}
					}
				}
			}, url);
		} else {
			Bitmap b = Bitmap.createScaledBitmap(bitmap, 160, 160, true);
			img.setImageBitmap(b);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String content;
		// Each request code is checked on its own; results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_LOGO) {
			result4Logo(data);
		}
		if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_RES) {
			result4Res(data);
		}
		if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_TYPE_LIST) {
			// The type picker returns its label under "type_list", while the service and
			// environment pickers, both ServiceActivity, return theirs under "service_list".
			content = (String) data.getExtras().get("type_list");
			type_id = (String) data.getExtras().get("id");
			tv_type.setText(content);
		}
		if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_SERVICE_LIST) {
			content = (String) data.getExtras().get("service_list");
			tv_service.setText(content);
			service_id = (String) data.getExtras().get("id");
		}
		if (resultCode == RESULT_OK && requestCode == Common.REQUEST_CODE_ENVIR_LIST) {
			content = (String) data.getExtras().get("service_list");
			environ_id = (String) data.getExtras().get("id");
			tv_environmental.setText(content);
		}
	}

	/**
	 * The picker returns a bitmap and a local path. The existing logo thumbnail is reused when
	 * present, otherwise a new one is added with its own delete handler.
	 */
	private void result4Logo(Intent data) {
		Bitmap bitmap = (Bitmap) data.getExtras().get("bitmap");
		img_photo_path = (String) data.getExtras().get("path");
		flag_logo = true;
		if (img_logo == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.image_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.img_content);
			ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
			img.setImageBitmap(bitmap);
			relative_four.addView(view);
			img_logo = img;
			img_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					relative_four.removeView(view);
					img_logo = null;
					img_photo_path = "";
				}
			});

		} else {
			img_logo.setImageBitmap(bitmap);
		}
	}

	/**
	 * Adds a newly picked image unless its path is already queued. The thumbnail goes into the
	 * first row with fewer than four children, or into a new row 160 px tall.
	 */
	private void result4Res(Intent data) {
		Bitmap bitmap = (Bitmap) data.getExtras().get("bitmap");
		final String url = (String)data.getExtras().get("path");
		for(int i = 0;i<img_new.size();i++){
			if(url.equals(img_new.get(i))){
				Toast.makeText(EditRestaurantActivity.this, "此图片已经存在", Toast.LENGTH_LONG).show();
				return ;
			}
		}
		img_new.add(url);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.image_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.img_content);
		ImageView img_delete = (ImageView) view
				.findViewById(R.id.img_delete);
		LinearLayout line_middle = (LinearLayout) view
				.findViewById(R.id.line_middle);
		img.setImageBitmap(bitmap);
		boolean flag = false;
		for (int i = 0; i < list_view.size(); i++) {
			LinearLayout line = (LinearLayout) list_view.get(i);
			if (line.getChildCount() < 4) {
				flag = true;
				line_middle.setVisibility(View.VISIBLE);
				line.addView(view);
				final LinearLayout line_replace = line;
				img_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						line_replace.removeView(view);//移除view
						// Removing the path drops the image from the upload queue, so deleting a
						// new thumbnail needs no id bookkeeping.
						img_new.remove(url);
						if (line_replace.getChildCount() == 0) {//count==0
							relative_five.removeView(line_replace);
							list_view.remove(line_replace);
						}
					}
				});
				break;
			}
		}
		if (!flag) {
			final LinearLayout line = new LinearLayout(this);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					160);
			line.setLayoutParams(lp);
			line.setOrientation(LinearLayout.HORIZONTAL);
			relative_five.addView(line);
			list_view.add(line);
			line.addView(view);
			img_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					line.removeView(view);
					img_new.remove(url);
					if (line.getChildCount() == 0) {
						relative_five.removeView(line);
						list_view.remove(line);
					}
				}
			});
		}
	}
	/**
	 * One instance serves the whole upload chain: each success parses the "imgage" object, appends
	 * it to img_id, then either uploads img_new[num] or posts the edit once num reaches the list
	 * size.
	 */
	private class MyAjaxCallBack extends AjaxCallBack {
		@Override
		public void onLoading(long count, long current) {
			super.onLoading(count, current);
		}

		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			String content = (String) t;
			try {
				JSONObject object;
				object = new JSONObject(content).getJSONObject("imgage");
				UpImageBean bean = (UpImageBean) Method.resolveJson(object,
						UpImageBean.class);
				img_id.add(bean);
				if(flag_logo){
					// On the logo path num starts at 0, so the first callback uploads img_new[0];
					// the non-logo path already sent it and started at 1.
					if(num<img_new.size()){
						UpImage.up("https://app.merchant-api.example/merchant/upload",
								img_new.get(num), shared.getString("user_id", "0"),
								MyAjaxCallBack.this);
						num++;
					}else{
						// With a new logo img_id[0] is the logo and the rest are images: for
						// img_id [L, A, B] and kept id "12", the list becomes "A,B,12" and the
						// logo id is L.
						String logo_id = img_id.get(0).getId();
						StringBuffer sb = new StringBuffer();
						for (int i = 1; i < img_id.size(); i++) {
							String id = img_id.get(i).getId();
							sb.append(id);
							if (i != img_id.size() - 1) {
								sb.append(",");
							}
						}
						String img_List = sb.toString();
						// Kept existing ids are appended after the new ones, and a comma is added
						// only when the list is non-empty.
						for(int i = 0;i<id_environment_img.size();i++){
							if(img_List.length() != 0){
								img_List = img_List + ",";
							}
							img_List = img_List + id_environment_img.get(i);
						}
						new AddResAsyncTask(
								"https://app.merchant-api.example/merchant/corp/edit")
						.doExecute(id, name, address,
								phone, type_id, service_id, environ_id,
								time, food, box,
								count_all,
								logo_id,
								img_List,
								res_content);
					}
				}else{
					if(num<img_new.size()){
						UpImage.up("https://app.merchant-api.example/merchant/upload",
								img_new.get(num), shared.getString("user_id", "0"),
								MyAjaxCallBack.this);
						num++;
					}else{
						// No new logo was uploaded, so every entry in img_id is an environment
						// image and the loaded logo id is sent.
						String logo_id = img_logo_id;
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < img_id.size(); i++) {
							String id = img_id.get(i).getId();
							sb.append(id);
							if (i != img_id.size() - 1) {
								sb.append(",");
							}
						}
						String img_List = sb.toString();
						for(int i = 0;i<id_environment_img.size();i++){
							if(img_List.length() != 0){
								img_List = img_List + ",";
							}
							img_List = img_List + id_environment_img.get(i);
						}
						new AddResAsyncTask(
								"https://app.merchant-api.example/merchant/corp/edit")
						.doExecute(id, name, address,
								phone, type_id, service_id, environ_id,
								time, food, box,
								count_all,
								logo_id,
								img_List,
								res_content);
					}
				}
			} catch (JSONException e) {
				// A response without a parsable "imgage" object ends the chain here, hides the
				// progress dialog and reports the failure.
				e.printStackTrace();
				dialog.dismiss();
				Toast.makeText(EditRestaurantActivity.this, "上传图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Maps the "corp" object onto EditRestaurantBean and, as a side effect, replaces
	 * img_album_path__List with "environment_img_urls"; this must happen before addImageView.
	 */
	private EditRestaurantBean resolveBean(JSONObject result) {
		EditRestaurantBean bean = new EditRestaurantBean();
		JSONObject object = result.optJSONObject("corp");
		bean = (EditRestaurantBean) Method.resolveJson(object,
				EditRestaurantBean.class);
		JSONArray url_array = object.optJSONArray("environment_img_urls");
		List<String> url_list = new ArrayList<String>();
		for(int j = 0;j<url_array.length();j++){
			url_list.add(url_array.optString(j));
		}
		img_album_path__List = url_list;
		return bean;
	}
	/**
	 * Back follows the same rule as the return button and is consumed without calling super; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(status == 0){
				finish();
			}else{
				exitDialog(status);
				return false;
			}
			return false;
		}
		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * With status 0 the dialog becomes a notice with a single button that only closes it.
	 * Otherwise "sure" closes the activity and "cancel" only closes the dialog.
	 */
	private void exitDialog(int status) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.exit_dialog, null);
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tv = (TextView) view.findViewById(R.id.tv);

		// This local dialog shadows the progress dialog field inside this method.
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(view);

		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
				finish();
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		if(status == 0){
			tv_sure.setVisibility(View.GONE);
			tv_cancle.setText("确定");
			tv.setText("未通过审核，不可编辑");
		}
		dialog.show();
	}
	private class GetEditByIdAsyncTask extends
	AsyncTask<Void, Void, JSONObject> {

		private String url;

		public GetEditByIdAsyncTask(String url) {
			this.url = url;
		}

		/**
		 * Signs the request with a double MD5 of user id, a fixed string and the millisecond
		 * timestamp, and sends them with the id as query parameters; the progress dialog is shown
		 * after the task starts.
		 */
		private void doExecute(String id) {
			String currentTime = "" + System.currentTimeMillis();
			MD5 md5 = new MD5();
			String user_id = shared.getString("user_id", "0");
			String key = md5.getMD5Str(md5.getMD5Str(user_id+"SIGN_SALT_PLACEHOLDER"+currentTime));
			url = url+"?key="+key+"&user_id="+user_id+"&timestamp="+currentTime+"&id="+id;
			execute();
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = HttpUtils.getConnectionDataByGet(url);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Status 1 means the record loaded; any other value shows the message with the status
			// appended.
			int statu = result.optInt("status");
			String msg = result.optString("msg");
			if (statu == 1) {
				EditRestaurantBean bean = resolveBean(result);
				type_id = bean.getCorptype();
				service_id = bean.getSpeserv();
				environ_id = bean.getEnviron();
				tv_type.setText(bean.getCorptype_text());
				tv_service.setText(bean.getSpeserv_text());
				tv_environmental.setText(bean.getEnviron_text());
				edit_shop.setText(bean.getName());
				edit_address.setText(bean.getAddress());
				edit_phone.setText(bean.getPhone());
				edit_time.setText(bean.getHours());
				edit_food.setText(bean.getReccooks());
				edit_discount.setText(bean.getDiscount());
				edit_content.setText(bean.getContent());
				edit_count.setText(bean.getRooms());
				img_photo_path = bean.getLogo_url();
				img_environment_img = bean.getEnvironment_img();
				img_logo_id = bean.getImg();
				// The status text must be numeric, or parseInt throws here before the images are
				// built.
				status = Integer.parseInt(bean.getStatus());
				// Splits the comma-joined environment image ids into id_environment_img, in the
				// same order as the URLs from resolveBean.
				String[] ss = img_environment_img.split(",");
				for(int i =0;i<ss.length;i++){
					id_environment_img.add(ss[i]);
				}
				// Status 0 hides submit and shows the read-only notice; the thumbnails are still
				// built below.
				if(status == 0){
					tv_submit.setVisibility(View.GONE);
					exitDialog(status);
				}else{
					tv_submit.setVisibility(View.VISIBLE);
				}
				addImageView();
			} else {
				Toast.makeText(EditRestaurantActivity.this, msg + statu, Toast.LENGTH_LONG).show();
			}
		}
	}
	private class AddResAsyncTask extends AsyncTask<Map<String, String>, Void, JSONObject> {

		private String url;

		public AddResAsyncTask(String url) {
			this.url = url;
		}

		/**
		 * The img_photo_path parameter carries the logo image id and is sent as "logo_imgid";
		 * type, service and environment carry ids, not labels.
		 */
		private void doExecute(String id,String name,String address,String phone,
				String type,String service,String environment,String time,String food,
				String box,String count,String img_photo_path,String img_List,String content) {
			Map<String, String> map = new HashMap<String, String>();
			String currentTime = "" + System.currentTimeMillis();
			MD5 md5 = new MD5();
			// Same signing rule as the load request: double MD5 over user id, fixed string and
			// this request's timestamp, which is also sent.
			String key = md5.getMD5Str(md5.getMD5Str(shared.getString("user_id", "0")+"SIGN_SALT_PLACEHOLDER"+currentTime));
			map.put("key", key);
			map.put("user_id", shared.getString("user_id", "0"));
			map.put("timestamp", currentTime);
			map.put("id", id);
			map.put("name", name);
			map.put("address", address);
			map.put("phone", phone);
			map.put("corptype", type);
			map.put("speserv", service);
			map.put("environ", environment);
			map.put("hours", time);
			map.put("reccooks", food);
			map.put("rooms", count);
			map.put("discount", box);
			map.put("logo_imgid", img_photo_path);
			map.put("environment_img", img_List);
			map.put("content", content);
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
			dialog.dismiss();
			// Success is read from the "stauts" key; 1 sets RESULT_OK and closes the screen, and
			// anything else shows the server message and keeps the form.
			int statu = result.optInt("stauts");
			String msg = result.optString("msg");
			if (statu == 1) {
				Toast.makeText(EditRestaurantActivity.this, msg+statu, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(EditRestaurantActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

}
