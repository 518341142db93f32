/*
 * Shows seat reservations in a pull-to-refresh list and lets the merchant accept or refuse them.
 * innitView builds one OrderAdapter, registers this fragment as its row click listener and starts
 * GetOrderDataThread. That reply comes back as R.id.doSuccess, and dealwithData hands the parsed
 * list to the adapter. A click sends a SureThread with the row's id; its reply, R.id.doEdit, is
 * toasted and, on status "1", triggers a reload.
 */
package com.drabelio.drabelio_b.framework.order_management;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.adapter.OrderAdapter;
import com.drabelio.drabelio_b.common.bean.OrderSeatBean;
import com.drabelio.drabelio_b.framework.order.GetOrderDataThread;
import com.drabelio.drabelio_b.framework.order.OrderActivityManage;
import com.drabelio.drabelio_b.framework.order.SureThread;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.util.List;

public class OrderFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private Context context;
	private OrderAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshListView;
	private String sid;
	/**
	 * The most recent parsed list; onClick looks up rows in it by position, so it must match what
	 * the adapter shows.
	 */
	private List<OrderSeatBean> listOrderSeatBeans;
   private RelativeLayout lt_bg;
    private Dialog order_Dialog;
	public OrderFragment() {
	}

	public OrderFragment(Context context) {
		this.context = context;
	}

	/**
	 * A fragment the system rebuilds (after a rotation, say) comes through the empty constructor
	 * and takes its activity here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dingdang, container, false);
		innitView(view);
		return view;
	}

	private void innitView(View view) {
		lt_bg=(RelativeLayout)view.findViewById(R.id.lt_bg);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		// Read here rather than in the constructor because context is set by onCreate, which runs
		// before onCreateView.
		sid = SharedPreferencesUser.getInstance(context).getSid();
		mAdapter = new OrderAdapter(context);
		mAdapter.setWuzuo_oncliClickListener(this);
		mAdapter.setYouzuo_onClickListener(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(this);
		startGetData();
	}

	@Override
	public void onClick(View v) {
		// 无座 = 拒绝 (2), 留座 = 接受 (1); 结果以 doEdit 返回
		int position = ((Bundle) v.getTag()).getInt("position");
		DialogUtils.showDialog(mHandler);
		// R.id.img_liuzuo sends ACCEPT and any other view id sends REFUSE; the row position goes
		// along and comes back with the reply.
		new SureThread(sid, listOrderSeatBeans.get(position).getId(), v.getId() == R.id.img_liuzuo ? OrderActivityManage.ACCEPT : OrderActivityManage.REFUSE, position, mHandler).start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case R.id.doGeting:
					DialogUtils.createProgressDialog(context);
					break;
				case R.id.doSuccess:
					DialogUtils.closeProgressDialog();
					String obj = (String) msg.obj;
					Log.d("mHandler", String.valueOf(obj));
					dealwithData(obj);
					mPullToRefreshListView.onRefreshComplete();
					break;
				case R.id.doEdit:// 处理预定: 成功后重新加载
					DialogUtils.closeProgressDialog();
					Toast.makeText(context, JsonParse.getMsg((String) msg.obj), Toast.LENGTH_LONG).show();
					// Status is compared as the string "1"; any other reply is only toasted and
					// the list stays as it is.
					if (JsonParse.getStatus((String) msg.obj).equals("1")) startGetData();
					break;

				default:
					break;
			}
		}
	};

	private void startGetData() {
		if (NetworkManager.isOnLine(context)) {
			DialogUtils.showDialog(mHandler);
			new GetOrderDataThread(sid, "", "", mHandler).start();
		} else {
			Toast.makeText(context, getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
			// Ends a pull-down that cannot load, so the refresh indicator stops.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	private void dealwithData(String data) {
		if (data != null){
			try {
				// Reads the "data" array of the reply; null switches to the empty background
				// instead of the list.
				listOrderSeatBeans = JsonParse.getJsonList(data, OrderSeatBean.class, "data");
				if (listOrderSeatBeans != null) {
                   lt_bg.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					mAdapter.setList(listOrderSeatBeans);
					mAdapter.notifyDataSetChanged();
				}else {
					lt_bg.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startGetData();
		// Redraws the current rows at once; the new rows arrive later through doSuccess.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

}
