/*
 * Shows the signed-in user's restaurants in a list fetched by RestaurantAsyncTask, first when the
 * screen is created and again whenever AddRestaurantActivity or EditRestaurantActivity returns
 * RESULT_OK for Common.REQUEST_CODE_RESTAURANT. onCreate must call getDeviceData and initUI before
 * setLayoutParams, setListener and the first fetch, because those read height, share, img_add and
 * dialog, which are set there. The task signs the request, shows the shared progress dialog,
 * parses the "corp" array into list_bean and hands it to LVAdapter. LVAdapter renders each row,
 * loads logos through the application's LruCache and opens the editor for a row's restaurant.
 */
package com.drabelio.drabelio_b.framework.restaurant_manage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.common.Common;
import com.drabelio.drabelio_b.base.CircleImageView;
import com.drabelio.drabelio_b.common.bean.RestaurantBean;
import com.drabelio.drabelio_b.util.GetImageFromNetwork;
import com.drabelio.drabelio_b.util.GetImageFromNetwork.ImageCallBack;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.ImageTools;
import com.drabelio.drabelio_b.util.MD5;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.QNCApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RestaurantManageActivity extends BaseActivity {
	
	private int width, height;
	private ListView lv;
	private LVAdapter mAdapter;
	private ImageView img_add;
	/**
	 * Fraction of the screen height given to the title bar; on a 1920-pixel-tall screen it yields
	 * (int)(1920*0.09) = 172 pixels.
	 */
	private double TITLE_HEIGHT = 0.09;
	private ProgressDialog dialog;
	/**
	 * Replaced wholesale on each successful fetch, after which the adapter holds this same list
	 * reference.
	 */
	private List<RestaurantBean> list_bean=new ArrayList<RestaurantBean>();
	private SharedPreferences share;
	private QNCApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_res_manage);
		getDeviceData();
		initUI();
		setLayoutParams();
		setListener();
		// Falls back to "0" when no user_id has been stored, and that value is still sent in the
		// request.
		String user_id=share.getString("user_id", "0");
		new RestaurantAsyncTask("https://merchant-api.example/merchant/corp").doExecute(user_id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获得设备屏幕宽高数据
	 */
	private void getDeviceData() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
	}

	/**
	 * 给控件绑定数据
	 */
	private void initUI() {
		dialog=new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		lv=(ListView)findViewById(R.id.lv);
		mAdapter=new LVAdapter(this);
		lv.setAdapter(mAdapter);
		img_add=(ImageView)findViewById(R.id.img_add);
		app=(QNCApplication)getApplication();
		share=app.getUserPreferences();
	}

	/**
	 * 给控件设置宽高
	 */
	private void setLayoutParams() {
		RelativeLayout relative_title=(RelativeLayout)findViewById(R.id.relative_title);
		relative_title.getLayoutParams().height=(int)(height*TITLE_HEIGHT);
		
	}
	
	/**
	 * 给控件设置监听器
	 */
	private void setListener() {
		ImageView img_return=(ImageView)findViewById(R.id.img_return);
		img_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		img_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RestaurantManageActivity.this,AddRestaurantActivity.class);
				// Uses the same request code as the row edit button, so onActivityResult reloads
				// the list after either screen reports success.
				startActivityForResult(intent, Common.REQUEST_CODE_RESTAURANT);
				
			}
		});
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for the restaurant request code triggers a reload; other results leave
		// the list as it is. A new task is built each time because an AsyncTask instance can run
		// only once.
		if(resultCode==RESULT_OK){
			if(requestCode==Common.REQUEST_CODE_RESTAURANT){
				new RestaurantAsyncTask("https://merchant-api.example/merchant/corp").doExecute(share.getString("user_id", "0"));
			}
		}
	}

	/**
	 * listview数据适配器
	 */
	private class LVAdapter extends BaseAdapter{

		/**
		 * Starts empty, so getCount returns 0 until addList supplies fetched data.
		 */
		private List<RestaurantBean> list=new ArrayList<RestaurantBean>();
		private LayoutInflater inflater;
		
		public LVAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		
		public LVAdapter(Context context,List<RestaurantBean> list){
			this.list=list;
			inflater=LayoutInflater.from(context);
		
		}
		
		/**
		 * Replaces the backing list rather than appending; callers must follow with
		 * notifyDataSetChanged for the ListView to redraw.
		 */
		public void addList(List<RestaurantBean> l){
			this.list=l;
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
			final RestaurantBean bean=list.get(position);
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
			// repeated findViewById lookups.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.res_manage_item, contain, false);
				ViewHolder vh=new ViewHolder();
				vh.img_header=(CircleImageView)convertView.findViewById(R.id.img_icon);
				vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				vh.tv_address=(TextView)convertView.findViewById(R.id.tv_addr);
				vh.tv_phone=(TextView)convertView.findViewById(R.id.tv_tel);
				vh.tv_content=(TextView)convertView.findViewById(R.id.tv_introduce);
				vh.img_examine=(ImageView)convertView.findViewById(R.id.img_examine);
				vh.btn_edit=(Button)convertView.findViewById(R.id.btn_edit);
				convertView.setTag(vh);
			}
			
			ViewHolder vh=(ViewHolder)convertView.getTag();
			vh.tv_name.setText(bean.getName());
			vh.tv_address.setText(bean.getAddress());
			vh.tv_phone.setText(bean.getPhone());
			vh.tv_content.setText(bean.getContent());
			// Status "0" shows the not-passed mark and the check button background; any other
			// value shows the passed mark and the edit button.
			if(bean.getStatus().equals("0")){           //未通过
				vh.img_examine.setImageResource(R.drawable.s_no);
				vh.btn_edit.setBackgroundResource(R.drawable.check_btn);	
			}else{
				vh.img_examine.setImageResource(R.drawable.s_yes);
				vh.btn_edit.setBackgroundResource(R.drawable.edit_btn);	
			}
			
			// The header's layout size is the target size for decoding both the placeholder and
			// the downloaded logo.
			final int width=vh.img_header.getLayoutParams().width;
			final int height=vh.img_header.getLayoutParams().height;
			final String url=bean.getLogo_url();
			// Tagging the view with its URL lets the download callback tell whether this recycled
			// view still belongs to the same row.
			vh.img_header.setTag(url);
			// The placeholder is set first so a recycled row does not keep showing the previous
			// restaurant's logo while the new one loads.
			vh.img_header.setImageBitmap(ImageTools.decodeResource(getResources(), R.drawable.headpor, width, height));
			
			final LruCache<String, Bitmap> mCache=app.getmCache();
			final CircleImageView imageView=vh.img_header;
			Bitmap bitmap=mCache.get(url);
			// On a cache miss the logo is downloaded; on a hit it is shown at once.
			if(bitmap==null){
				GetImageFromNetwork gifn=new GetImageFromNetwork();
				gifn.getImage(new ImageCallBack() {
					
					@Override
					@SuppressLint("NewApi")
					public void getImageCakkBack(byte[] buf) {
						// A null buffer means no image came back, so the placeholder is shown.
						if(buf==null){
							imageView.setImageResource(R.drawable.headpor);
						}else{
							Bitmap bitmap=ImageTools.decodeBitmap(buf, width, height);
							// If the view was rebound to another URL during the download, the
							// bitmap is not shown here but is still cached for later use.
							if(imageView.getTag()!=null&&imageView.getTag().equals(url)){
							        imageView.setImageBitmap(bitmap);
							}
							mCache.put(url, bitmap);
						}
					}
				}, url);
			}else{
				imageView.setImageBitmap(bitmap);
			}
			
			vh.btn_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(RestaurantManageActivity.this,EditRestaurantActivity.class);
					// The whole bean is passed as an extra; the editor's RESULT_OK then triggers a
					// reload through onActivityResult.
					intent.putExtra("bean", bean);
					startActivityForResult(intent,Common.REQUEST_CODE_RESTAURANT);
				}
			});
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		CircleImageView img_header;
		TextView tv_name,tv_address,tv_phone,tv_content;
		ImageView img_examine;
		Button btn_edit;
	}
	
	/**
	 * 获取餐厅列表
	 */
	private class RestaurantAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		
		private String url;
		
		public RestaurantAsyncTask(String url){
			this.url=url;
		}
		
		/**
		 * Builds the signed query and starts the task, so call it once per instance: it appends to
		 * the url field, and execute may run only once. The key is MD5 applied twice to user_id, a
		 * fixed salt and the current millisecond timestamp, and that same timestamp is sent
		 * alongside it.
		 */
		private void doExecute(String user_id){
			String currentTime=System.currentTimeMillis()+"";
			String key="";
			MD5 md5=new MD5();
			key=md5.getMD5Str(md5.getMD5Str(user_id+"YOUR_KEY_SALT"+currentTime));
			url+="?user_id="+user_id+"&key="+key+"&timestamp="+currentTime;
			dialog.show();
			execute();
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// Runs off the UI thread; the returned object is passed to onPostExecute on the UI
			// thread.
			JSONObject result=HttpUtils.getConnectionDataByGet(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Status 1 means success. Any other value, including a missing status read as 0, shows
			// the server message followed by the status code in a toast.
			int statu=result.optInt("status");
			String msg=result.optString("msg");
			if(statu==1){
				list_bean=Method.resolveJson(result, RestaurantBean.class, "corp");
				// Once hidden, the add icon is not made visible again by this class, even if a
				// later fetch returns an empty list.
				if(list_bean.size()>0){
					img_add.setVisibility(View.GONE);
				}
				mAdapter.addList(list_bean);
				mAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(RestaurantManageActivity.this, msg+statu, Toast.LENGTH_LONG).show();
				
			}
		}
		
	}
	
}
