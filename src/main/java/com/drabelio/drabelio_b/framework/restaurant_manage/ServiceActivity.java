/*
 * Lets the user pick several entries from a list of services or environment items fetched from a
 * URL passed in the launching Intent, then returns the picks to the caller. The Intent also
 * carries a comma-separated string of already chosen ids and the screen title, which decides which
 * JSON array is parsed. GetTypeAsyncTask loads the list, initMap turns the preselected ids into a
 * map from position to checked state, and LVAdapter draws rows from that map and flips entries in
 * it on tap. The submit button joins the checked entries' ids and names into comma-separated
 * strings and finishes with RESULT_OK.
 */
package com.drabelio.drabelio_b.framework.restaurant_manage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.common.bean.ServiceBean;
import com.drabelio.drabelio_b.util.HttpUtils;
import com.drabelio.drabelio_b.util.Method;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServiceActivity extends BaseActivity {
	
	private int width, height;
	private double TITLE_HEIGHT = 0.09, SPACE = 0.05;
	private ListView lv;
	private LVAdapter adapter;
	/**
	 * Holds the parsed beans; positions in this list are the keys of map, so the two must be
	 * rebuilt together.
	 */
	private ArrayList<ServiceBean> list=new ArrayList<ServiceBean>();
	private String url,title_name,id;
	private ProgressDialog dialog;
	private TextView tx_title,tv_submit;
	/**
	 * Maps row position to whether that row is checked; it is shared by the adapter and the submit
	 * handler.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_type);
		getDeviceData();
		initUI();
		setLayoutParams();
		setListener();
		// url is read from the Intent inside initUI, so the fetch has to come after that call.
		new GetTypeAsyncTask(url).doExecute();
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
		lv=(ListView)findViewById(R.id.lv);
		adapter=new LVAdapter(this);
		lv.setAdapter(adapter);
		tx_title=(TextView)findViewById(R.id.tx_title);
		tv_submit=(TextView)findViewById(R.id.tv_submit);
		dialog=new ProgressDialog(this);
		dialog.setMessage("请稍等...");
		
		// A missing "id" extra leaves id null, which initMap treats as nothing preselected.
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		id=intent.getStringExtra("id");
		title_name=intent.getStringExtra("title_name");
		tx_title.setText(title_name);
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
		
		tv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StringBuffer sb=new StringBuffer();
				StringBuffer s=new StringBuffer();
				// The first pass counts checked rows so the second pass can tell which checked row
				// is last and add no trailing comma after it; with three checked rows, commas
				// follow only the first two.
				int count=0;
				for (Integer key:map.keySet()) {
					boolean value=map.get(key);
					if(value){
						count+=1;
					}
				}
				int num=1;
					for (Integer key:map.keySet()) {
						boolean value=map.get(key);
						if(value){
							// The map key is a position in list, so the bean looked up here is the
							// one drawn in that row.
							ServiceBean bean=list.get(key);
							sb.append(bean.getId());
							s.append(bean.getName());
							if(num!=count){
								sb.append(",");
								s.append(",");
							}
							num+=1;
						}
				}
					
				String ss=s.toString();
				String id=sb.toString();
				// Both strings are empty when nothing is checked, and the result is still
				// RESULT_OK.
				Intent intent=new Intent();
				intent.putExtra("service_list", ss);
				intent.putExtra("id",id);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		
	}
	
	/**
	 * Must run after list is filled, since it writes one entry per position. For example, id "3,7"
	 * with list ids 3, 5 and 7 gives {0:true, 1:false, 2:true}; a null or empty id marks every
	 * position false.
	 */
	private void initMap(){
		String[] s=null;
		if(id!=null&&!id.equals("")){
			s=id.split(",");
		}
	
		if(s!=null){
			for(int i=0;i<list.size();i++){
				boolean flag=false;
				for(int j=0;j<s.length;j++){
					// Uses String.equals against the bean's id, so a row is checked only on an
					// exact match.
					if(s[j].equals(list.get(i).getId())){
						flag=true;
						break;
					}
				}
				map.put(i, flag);
			}
		}else{
			for(int i=0;i<list.size();i++){
				map.put(i, false);
			}
		}
	}

	/**
	 * listview数据适配器
	 */
	private class LVAdapter extends BaseAdapter{

		private List<ServiceBean> list=new ArrayList<ServiceBean>();
		private LayoutInflater inflater;
		
		public LVAdapter(Context context){
			inflater=LayoutInflater.from(context);
		}
		
		public LVAdapter(List<ServiceBean> list,Context context){
			this.list=list;
			inflater=LayoutInflater.from(context);
		
		}
		
		/**
		 * Appends to the current contents rather than replacing them.
		 */
		public void addList(List<ServiceBean> l){
			list.addAll(l);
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
			ServiceBean bean=list.get(position);
			if(convertView==null){
				convertView=inflater.inflate(R.layout.type_item, contain, false);
				ViewHolder vh=new ViewHolder();
				vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				vh.cb=(CheckBox)convertView.findViewById(R.id.cb);
				convertView.setTag(vh);
			}
			
			ViewHolder vh=(ViewHolder)convertView.getTag();
			vh.tv_name.setText(bean.getName());
			// Sets the checkbox from this row's entry in map on every bind, so a recycled row does
			// not keep another row's checked state.
			for (Integer key:map.keySet()) {
				boolean flag=map.get(key);
				if(key==position){
					vh.cb.setChecked(flag);
				}
			}
			
			final CheckBox cb=vh.cb;
			// The checkbox itself ignores taps; the row's click listener toggles it instead, which
			// keeps map and the checkbox in step.
			cb.setClickable(false);
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean flag=cb.isChecked();
					flag=!flag;
					cb.setChecked(flag);
					// Recording the new state in map is what lets the submit handler and later
					// redraws see the change.
					map.put(position, flag);
				}
			});
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView tv_name;
		CheckBox cb;
	}
	
	/**
	 * 获取服务或环境列表
	 */
	private class GetTypeAsyncTask extends AsyncTask<Void, Void, JSONObject>{
		
		private String url;
		
		public GetTypeAsyncTask(String url){
			this.url=url;
		}
		
		private void doExecute(){
			dialog.show();
			execute();
		}

		@Override
		protected JSONObject doInBackground(Void... arg0) {
			JSONObject result=HttpUtils.getConnectionDataByGet(url);
			return result;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Status 1 is success; anything else shows the message followed by the status code in
			// a toast.
			int statu=result.optInt("status");
			if(statu==1){
				// The title passed in picks the JSON array: one specific title reads "sevicelist",
				// and any other title reads "environment".
				if(title_name.equals("特色服务")){
					list=(ArrayList<ServiceBean>) Method.resolveJson(result, ServiceBean.class, "sevicelist");
				}else{
					list=(ArrayList<ServiceBean>) Method.resolveJson(result, ServiceBean.class, "environment");
				}
				// A fresh map is built from the new list before the adapter receives it, so row
				// states match positions in this fetch.
				map=new HashMap<Integer, Boolean>();
				initMap();
				adapter.addList(list);
				adapter.notifyDataSetChanged();
			}else{
				String msg=result.optString("msg");
				Toast.makeText(ServiceActivity.this, msg+statu, Toast.LENGTH_LONG).show();
				
			}
		}
		
	}
	
	
	
}
