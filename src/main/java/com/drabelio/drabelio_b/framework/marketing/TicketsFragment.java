/*
 * Shows a pull-to-refresh list of coupons or promotions, chosen by the type argument, filtered by
 * a status tab with values 0, 1 or 2. Network calls run on a DataThread or CancelThread, which
 * post their result string to mHandler. On the UI thread the handler dispatches by message id:
 * doGeting opens a progress dialog, doSuccess fills the list and doCancel removes the cancelled
 * row. Each row button reports its position through its tag. cancelOnClickListener stores that
 * position in cancel_position and starts the cancel or remove call, and the handler later reads
 * that index. The host activity calls refresh to reset type and status and reload.
 */
package com.drabelio.drabelio_b.framework.marketing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.adapter.PromotionAdapter;
import com.drabelio.drabelio_b.common.adapter.TicketsAdapter;
import com.drabelio.drabelio_b.common.bean.PromotionBean;
import com.drabelio.drabelio_b.common.bean.TicketsBean;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券、促销公告列表
 */
@SuppressLint("ValidFragment")
public class TicketsFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * Underlines under the three status tabs; repeat keeps exactly one of them visible.
	 */
	private View view1, view2, view3;
	private TextView tv_no_begining;// 未开始
	private TextView tv_begining;// 已开始
	private TextView tv_end;// 已结束
	/**
	 * Starts at 0, matching the first tab, which findView makes unclickable. It is sent as the
	 * "status" parameter, and the value 2 switches row actions from cancel to remove.
	 */
	private int status;// 状态
	private String sid;

	private RelativeLayout lt_bg;// 无数据提示布局
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Built on the UI thread in dataHandler, so worker threads can post results back to views
	 * through it.
	 */
	private Handler mHandler;

	private TicketsAdapter ticketsAdapter;
	private PromotionAdapter promotionAdapter;
	private List<TicketsBean> tickets_list;
	private List<PromotionBean> promotion_list;

	private int type; // 0 为优惠券,3 为促销公告
	/**
	 * Index of the row whose cancel or remove request was sent last; read by cancelOrDeleteData
	 * when the reply arrives.
	 */
	private int cancel_position = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Used when the framework recreates the fragment; type is then read back from the arguments in
	 * onCreate.
	 */
	public TicketsFragment() {
	}

	@SuppressLint("ValidFragment")
	public TicketsFragment(int type) {
		this.type = type;
		// The arguments bundle outlives recreation, unlike the type field set above it.
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			type = getArguments().getInt("type");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tickets, container, false);
		// The order matters: findView sets the views and sid, and dataHandler must create mHandler
		// before startGetData posts to it.
		findView(v);
		dataHandler();
		startGetData();
		return v;
	}

	/**
	 * 初始化页面控件
	 * 
	 * @param v
	 */
	private void findView(View v) {
		tv_no_begining = (TextView) v.findViewById(R.id.tv_no_begining);
		tv_begining = (TextView) v.findViewById(R.id.tv_begining);
		tv_end = (TextView) v.findViewById(R.id.tv_end);
		view1 = v.findViewById(R.id.view1);
		view2 = v.findViewById(R.id.view2);
		view3 = v.findViewById(R.id.view3);

		tv_begining.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		tv_no_begining.setOnClickListener(this);
		tv_no_begining.setClickable(false);

		lt_bg = (RelativeLayout) v.findViewById(R.id.lt_bg);
		pullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(this);

		// Type 3 gets the promotion adapter, and any other type gets the coupon adapter. Both
		// receive cancelOnClickListener for their row buttons.
		if (type == 3) {
			promotionAdapter = new PromotionAdapter(getActivity(), cancelOnClickListener);
			pullToRefreshListView.setAdapter(promotionAdapter);
			promotionAdapter.notifyDataSetChanged();
		} else {
			ticketsAdapter = new TicketsAdapter(getActivity(), cancelOnClickListener);
			pullToRefreshListView.setAdapter(ticketsAdapter);
			ticketsAdapter.notifyDataSetChanged();
		}

		SharedPreferencesUser sharedPreferencesUser = SharedPreferencesUser
				.getInstance(getActivity());
		sid = sharedPreferencesUser.getSid();
	}

	/**
	 * 处理网络获取的数据
	 */
	private void dataHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case R.id.doGeting:
					DialogUtils.createProgressDialog(getActivity());
					break;

				// Ends the pull-down spinner and closes the dialog even for a pull refresh, which
				// never opened one.
				case R.id.doSuccess:
					pullToRefreshListView.onRefreshComplete();
					DialogUtils.closeProgressDialog();
					String result = (String) msg.obj;
					dealwithData(result);
					break;

				case R.id.doCancel:
					DialogUtils.closeProgressDialog();
					String result_cancel = (String) msg.obj;
					cancelOrDeleteData(result_cancel);
					break;

				default:
					break;
				}
			};
		};
	}

	/**
	 * 获取数据
	 */
	private void startGetData() {
		if (NetworkManager.isOnLine(getActivity())) {
			DataThread aThread;
			// Only type 0 sends the type parameter; any other type uses the promotion list
			// endpoint with sid and status alone.
			if (type == 0) {
				aThread = new DataThread(
						"https://app.shopdeal.example/merchant/ticket/lists", sid, ""
								+ status, ""
								+ type);
			} else {
				aThread = new DataThread(
						"https://app.shopdeal.example/merchant/activity/promotion_list", sid, ""
								+ status);
			}
			// Posted before the thread starts, so the dialog message is queued ahead of the result
			// message.
			Message message = Message.obtain();
			message.what = R.id.doGeting;
			mHandler.sendMessage(message);
			aThread.start();
		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.check_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 处理优惠券或促销公告列表数据
	 * 
	 * @param result
	 */
	private void dealwithData(String result) {
		String statusCode = JsonParse.getStatus(result);
		// The codes "0" and "2" mean no data: the empty layout replaces the list. Any other code,
		// for example "1", parses the "data" array.
		if (statusCode.equals("0") || statusCode.equals("2")) {
			Toast.makeText(getActivity(), "未找到相关券信息", Toast.LENGTH_LONG).show();
			lt_bg.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
		} else {
			lt_bg.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			if (type == 3) {
				promotion_list = JsonParse.getJsonList(result,
						PromotionBean.class, "data");
				promotionAdapter.setList(promotion_list);
				promotionAdapter.notifyDataSetChanged();
			} else {
				tickets_list = JsonParse.getJsonList(result, TicketsBean.class,
						"data");
				ticketsAdapter.setList(tickets_list);
				ticketsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 处理数据 取消或删除数据
	 * 
	 * @param result
	 */
	private void cancelOrDeleteData(String result) {
		String statusCode = JsonParse.getStatus(result);
		String msg = JsonParse.getMsg(result);
		// Only "1" counts as success. The row is removed from the local list without reloading,
		// and the server message is shown.
		if (statusCode.equals("1")) {
			if (type == 3) {
				promotion_list.remove(cancel_position);
				promotionAdapter.setList(promotion_list);
				promotionAdapter.notifyDataSetChanged();
			} else {
				tickets_list.remove(cancel_position);
				ticketsAdapter.setList(tickets_list);
				ticketsAdapter.notifyDataSetChanged();
			}

			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

		} else {
			Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull refresh sends no doGeting, so no progress dialog appears over the list.
		if (NetworkManager.isOnLine(getActivity())) {
			DataThread aThread;
			if (type == 0) {
				aThread = new DataThread(
						"https://app.shopdeal.example/merchant/ticket/lists", sid, ""
								+ status, ""
								+ type);
			} else {
				aThread = new DataThread(
						"https://app.shopdeal.example/merchant/activity/promotion_list", sid, ""
								+ status);
			}

			aThread.start();
		} else {
			// With no connection, the spinner is stopped here because no result will arrive.
			pullToRefreshListView.onRefreshComplete();
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.check_internet),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab sets status and refetches; the tab already selected is unclickable, so it never
		// refetches.
		case R.id.tv_no_begining:// 未开始
			repeat(tv_no_begining, view1);
			status = 0;
			startGetData();
			break;
		case R.id.tv_begining:// 已开始
			status = 1;
			repeat(tv_begining, view2);
			startGetData();
			break;
		case R.id.tv_end:// 已结束
			status = 2;
			repeat(tv_end, view3);
			startGetData();
			break;

		default:
			break;
		}
	}

	/**
	 * 切换状态
	 */
	private void repeat(TextView tv_choose, View line) {
		view1.setVisibility(View.INVISIBLE);
		view2.setVisibility(View.INVISIBLE);
		view3.setVisibility(View.INVISIBLE);

		tv_no_begining.setTextColor(getResources().getColor(R.color.black_txt));
		tv_begining.setTextColor(getResources().getColor(R.color.black_txt));
		tv_end.setTextColor(getResources().getColor(R.color.black_txt));

		tv_no_begining.setClickable(true);
		tv_begining.setClickable(true);
		tv_end.setClickable(true);

		// Disabling the selected tab stops repeated taps from sending duplicate requests.
		tv_choose.setClickable(false);

		tv_choose.setTextColor(getResources().getColor(R.color.red_light));

		line.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新fragment
	 */
	public void refresh(int newType, int newStatus) {
		// Needs the views set in findView, so it works only after onCreateView. A status outside 0
		// to 2 leaves the tab highlight unchanged but still reloads.
		this.type = newType;
		this.status = newStatus;

		switch (newStatus) {
		case 0:
			repeat(tv_no_begining, view1);
			break;
		case 1:
			repeat(tv_begining, view2);
			break;
		case 2:
			repeat(tv_end, view3);
			break;

		default:
			break;
		}

		startGetData();
	}

	View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String url = "";
			String method = "";
			String id = "";
			// The adapter must set the row position as an Integer tag. The id is read from the
			// list currently shown at that position.
			cancel_position = (Integer) v.getTag();
			if (type == 3) {
				method = "get";
				id = promotion_list.get(cancel_position).getId();
				// On the ended tab (status 2) the row is removed; otherwise it is cancelled.
				// Promotions use a GET-style call and coupons a POST-style call.
				if (status == 2) {
					url = "https://app.shopdeal.example/merchant/activity/promotion_remove";
				} else {
					url = "https://app.shopdeal.example/merchant/activity/promotion_cancel";
				}

			} else {
				method = "post";
				id = tickets_list.get(cancel_position).getId();
				if (status == 2) {
					url = "https://app.shopdeal.example/merchant/ticket/remove";
				} else {
					url = "https://app.shopdeal.example/merchant/ticket/cancel";
				}
			}
			if (NetworkManager.isOnLine(getActivity())) {
				Message message = Message.obtain();
				message.what = R.id.doGeting;
				mHandler.sendMessage(message);
				CancelThread cThread = new CancelThread(url, id, sid, method);
				cThread.start();
			} else {
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.check_internet),
						Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * 数据获取线程
	 */
	private class DataThread extends Thread implements Runnable {

		private String url;
		private Map<String, String> map;

		/**
		 * The four-argument form adds the type parameter used by the coupon list request.
		 */
		public DataThread(String url, String sid, String status, String type) {
			this.url = url;
			map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("status", status);
			map.put("type", type);
		}

		public DataThread(String url, String sid, String status) {
			this.url = url;
			map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("status", status);
		}

		@Override
		public void run() {
			super.run();
			// Runs off the UI thread; getURL4Map builds the request from the map, and the reply
			// goes back as doSuccess.
			String result = NetworkManager.getJson(
					NetworkManager.getURL4Map(url, map), null);
			Message message = Message.obtain();
			message.what = R.id.doSuccess;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 取消或删除线程
	 */
	private class CancelThread extends Thread implements Runnable {

		private String url;
		private String id;
		private String sid;
		private String method;

		public CancelThread(String url, String id, String sid, String method) {
			this.url = url;
			this.id = id;
			this.sid = sid;
			this.method = method;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			map.put("sid", sid);
			String result;

			// For "get", id, sid and the endpoint itself are built into the request URL. Otherwise
			// the map is given to getJson as its second argument with the bare URL.
			if (method.equals("get")) {
				map.put("url", url);
				result = NetworkManager.getJson(
						NetworkManager.getURL4Map(url, map), null);
			} else {
				result = NetworkManager.getJson(url, map);
			}

			Message message = Message.obtain();
			message.what = R.id.doCancel;
			message.obj = result;
			mHandler.sendMessage(message);
		}
	}

}
