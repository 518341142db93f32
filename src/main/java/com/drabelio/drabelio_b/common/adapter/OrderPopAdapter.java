package com.drabelio.drabelio_b.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.bean.OrderSeatBean;
import com.drabelio.drabelio_b.util.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup adapter for incoming orders, each with a countdown to accept within TIME_VALUE before it
 * drops off the list.
 */
public class OrderPopAdapter extends BaseAdapter {
	public static final String WAITTING = "0";// 等待商家确认
	public static final String SUCCEED = "1";// 交易成功
	public static final String NO_ARRIVING = "2";// 逾约
	public static final String CANCEL = "3";// 交易取消
	public static final String FINISH = "9";// 提供服务
	// 接单时限：8分钟
	private final long TIME_VALUE = 1000 * 60 * 8;
	private Context context;
	private List<OrderSeatBean> list;
	private Dialog dialog;
	private Handler mHandler;
	private String sid;
	// The running countdown of each order: binding a row again replaces it, so one order has one.
	private Map<OrderSeatBean, CountDownTimer> timers = new HashMap<OrderSeatBean, CountDownTimer>();

	public OrderPopAdapter(Context context, Dialog dialog, Handler mHandler) {
		this.context = context;
		this.dialog = dialog;
		this.mHandler = mHandler;
	}

	public OrderPopAdapter(Context context, List<OrderSeatBean> list,
			Dialog dialog, Handler mHandler) {
		this.context = context;
		this.list = list;
		this.dialog = dialog;
		this.mHandler = mHandler;
	}

	public void setList(List<OrderSeatBean> list) {
		this.list = list;
	}

	/**
	 * Appends into the current list; that list must be non-null and modifiable.
	 */
	public void addList(List<OrderSeatBean> list) {
		if (list != null)
			this.list.addAll(list);
	}

	public String getSid() {
		return sid;
	}

	/**
	 * sid is passed into the accept and reject dialogs, so set it before the user can tap.
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tv_order_num;
		TextView tv_time;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_date;
		TextView tv_num;
		TextView tv_message;
		TextView tv_count_down;
		TextView tv_box;
		ImageView img_cancel;
		ImageView img_sure;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are never recycled here, because each row owns its own CountDownTimer bound to its
		// own holder.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.adapter_popup,
				parent, false);
		holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
		holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
		holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
		holder.tv_count_down = (TextView) convertView.findViewById(R.id.tv_count_down);
		holder.tv_box = (TextView) convertView.findViewById(R.id.tv_box);
		holder.img_cancel = (ImageView) convertView.findViewById(R.id.img_cancel);
		holder.img_sure = (ImageView) convertView.findViewById(R.id.img_sure);
		convertView.setTag(holder);
		final OrderSeatBean bean = list.get(position);
		holder.tv_order_num.setText(bean.getOrder_no());
		holder.tv_phone.setText(bean.getMobile());
		holder.tv_name.setText(bean.getName());
		holder.tv_date.setText(bean.getArrive_time());
		holder.tv_num.setText(bean.getPerson_num());
		holder.tv_message.setText(bean.getRemark());
		if (bean.getIs_box().equals("0")) {
			holder.tv_box.setText("散座");
		} else {
			holder.tv_box.setText("包厢");
		}
		String create_time = bean.getCreated();
		// created is in epoch seconds; scaling by 1000 gives ms for Date and for the countdown.
		long time = Long.parseLong(create_time) * 1000;
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		String date = format.format(new Date(time));
		holder.tv_time.setText(date);
		long delte_time = System.currentTimeMillis() - time;
		// Rounded down to whole seconds. For example, an order made 90500 ms ago leaves 389500,
		// which becomes 389000. A past deadline gives zero or less, so the timer finishes almost
		// at once: after this pass, as the timer gets at least 1 ms (a zero timer would finish in
		// start(), dropping a row while the list is still laying its rows out).
		long millis = ((TIME_VALUE - delte_time) / 1000) * 1000;
		// Each getView call starts a new timer for the order and cancels the one it had.
		CountDownTimer old = timers.get(bean);
		if (old != null) {
			old.cancel();
		}
		timers.put(bean, new CountDownTimer(Math.max(millis, 1), 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The dialog is gone (dismissed, or closed by back on leaving the screen): stop
				// counting. Shown again, it binds its rows anew and they count again.
				if (!dialog.isShowing()) {
					cancel();
					return;
				}
				int minute = (int) (millisUntilFinished / 1000 / 60);
				int second = (int) (millisUntilFinished / 1000 % 60);
				holder.tv_count_down.setText("接单倒计时: " + minute + "分" + second
						+ "秒");
			}

			@Override
			public void onFinish() {
				if (!dialog.isShowing()) {
					return;
				}
				// Removes this order itself: earlier removals may have moved it to another index.
				list.remove(bean);
				notifyDataSetChanged();
				// The dialog closes once the last pending order has expired.
				if (list.size() == 0) {
					dialog.dismiss();
				}
			}
		}.start());
		holder.img_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "2" is passed as the reject code and "1" as accept, together with the row index
				// for the handler.
				DialogUtils.orderDialog(context, "拒绝该订单？", sid, bean.getId(),
						"2", position, mHandler);
			}
		});
		holder.img_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.orderDialog(context, "确认该订单？", sid, bean.getId(),
						"1", position, mHandler);

			}
		});
		return convertView;
	}
}
