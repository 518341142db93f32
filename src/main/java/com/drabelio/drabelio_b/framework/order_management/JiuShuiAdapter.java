/*
 * Lists drink orders and runs a ten-minute countdown for each pending one. setCountdowns works out
 * each countdown from the clock. TimeTheard then takes one second off every row each second and
 * posts REFRESH_TIME, so the owner of the handler calls notifyDataSetChanged and getView redraws.
 * getView picks the row layout by status: 0 pending, with the countdown and accept/refuse buttons,
 * 1 accepted, 2 refused, 3 cancelled. A button press marks the row, moves it to the end of the
 * list and sends the choice to the server on a JiushuiChuliThead. The click handlers and the timer
 * thread synchronize on the data list while they change it.
 */
package com.drabelio.drabelio_b.framework.order_management;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.bean.JiushuiBean;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 酒水列表适配器
 */
class JiuShuiAdapter extends BaseAdapter {

    /**
     * The what of the once-a-second ticks from TimeTheard: the handlers of JiushuiFragment and
     * OrderSearchActivity refresh the list on it.
     */
    static final int REFRESH_TIME = 1;
    private Context context;
    /**
     * Receives the REFRESH_TIME ticks and the replies of JiushuiChuliThead, and is handed to
     * DialogUtils.showDialog before each request.
     */
    private Handler mHandler;

    private LayoutInflater inflater;
    /**
     * Raw list of JiushuiBean.DataEntity rows taken from the bean; getView and the click handlers
     * index it by row position.
     */
    private List list;

    private JiushuiBean bean;
    private TimeTheard timeTheard;

    /**
     * Session id read once from preferences and sent with every accept or refuse request.
     */
    private String sid;
    int position;

    /**
     * Takes its rows from jiushuiBean.getData() and starts a timer thread that runs until a list
     * lets go of this adapter (see unregisterDataSetObserver).
     */
    public JiuShuiAdapter(JiushuiBean jiushuiBean, Handler mHandler, Context context) {
        sid = SharedPreferencesUser.getInstance(context).getSid();
        this.bean = jiushuiBean;
        this.mHandler = mHandler;
        this.context = context;
        this.list = jiushuiBean.getData();
        // getData() must not be null here, since size() is called on it.
        Log.e("列表个数", String.valueOf(list.size()));
        inflater = LayoutInflater.from(context);

        //第一次进来，将倒计时算出来
        List<JiushuiBean.DataEntity> listdata = jiushuiBean.getData();
        // Countdowns are set before the timer starts, so the first tick already decrements real
        // values.
        setCountdowns(listdata);
        jiushuiBean.setData(listdata);

        //开启线程计时
        timeTheard = new TimeTheard(JiuShuiAdapter.this);
        // The first registerDataSetObserver finds this thread already started and starts no second
        // one.
        timeTheard.start();
    }

    /**
     * Shows the new bean's rows, each counting down from its order time as in the constructor, and
     * has the timer thread count them.
     */
    public void setList(JiushuiBean jiushuiBean) {
        this.bean = jiushuiBean;
        this.list = jiushuiBean.getData();
        setCountdowns(jiushuiBean.getData());
        notifyDataSetChanged();
    }

    private void setCountdowns(List<JiushuiBean.DataEntity> listdata) {
        for (JiushuiBean.DataEntity data : listdata) {
            // Current time in whole seconds; order times are in seconds as well, the same unit
            // formatData expects.
            int t = (int) (System.currentTimeMillis() / 1000);
            // Countdown = order time + 600 s − now. An order placed 150 s ago gives 450, shown as
            // "07:30"; one older than ten minutes gives 0 or less and is marked cancelled on its
            // next draw.
            data.setCountdown((int) (data.getOrder_time() - t + 10 * 60));
        }
    }

    /**
     * A list lets go of its adapter when it is given another one or leaves the screen: the timer
     * thread then ends, so reloads and closed screens leave no thread behind. A list that takes
     * the adapter back (its screen shown again) starts the next one.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The interrupt wakes the thread from its sleep, and the InterruptedException ends run.
        timeTheard.interrupt();
        // A Thread cannot be started twice, so a fresh unstarted one waits for the next
        // registration.
        timeTheard = new TimeTheard(JiuShuiAdapter.this);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Only a thread still in NEW is started, so registering more than once while one runs adds
        // no second timer.
        if (timeTheard.getState() == Thread.State.NEW) {
            timeTheard.start();
        }
    }

    /**
     * Cached in each row's tag so reused rows skip the findViewById lookups.
     */
    public final class ViewHolder {
        TextView tv_order_num;
        TextView tv_time;
        TextView tv_status;
        RelativeLayout rl_shuliang;
        TextView tv_shuliang;
        TextView tv_zongjia;
        TextView tv_shouhuoren;
        TextView tv_dianhua;
        TextView tv_dizhi;
        TextView tv_shijian;
        TextView tv_hengxian;
        RelativeLayout rl_dingdanchuli;
        TextView tv_daojishi;
        Button btn_jujue;
        Button btn_jieshou;
        LinearLayout oder_list;
    }

    private void setDizhi(ViewHolder holder, JiushuiBean.DataEntity.BuyerInfoEntity buyerinfo) {
        holder.tv_shouhuoren.setText("收货人：" + buyerinfo.getName());
        holder.tv_dianhua.setText(buyerinfo.getPhone());
        holder.tv_dizhi.setText("收货地址：" + buyerinfo.getAddress());
        // Arrival time goes through formatData, so a zero timestamp shows as empty text after the
        // label.
        String rst = formatData("yyyy-MM-dd HH:mm", buyerinfo.getArrive_time());
        holder.tv_shijian.setText("送达时间：" + rst);
    }

    /**
     * Clears the container (a reused row holds another order's lines), then adds one row per
     * product and writes this order's quantity and total.
     */
    private void setOderList(ViewHolder holder, List<JiushuiBean.DataEntity.ProductsEntity> products, JiushuiBean.DataEntity data) {
        holder.oder_list.removeAllViews();
        for (JiushuiBean.DataEntity.ProductsEntity oderdata : products) {
            View oderview = inflater.inflate(R.layout.shangpin_item, holder.oder_list, false);
            TextView tv_shangpinming = (TextView) oderview.findViewById(R.id.tv_shangpinming);
            TextView tv_shuliang = (TextView) oderview.findViewById(R.id.tv_shuliang);
            TextView tv_jiage = (TextView) oderview.findViewById(R.id.tv_jiage);
            tv_shangpinming.setText(oderdata.getTitle());
            tv_shuliang.setText("x" + oderdata.getBuy_num());
            tv_jiage.setText("￥" + oderdata.getPrice());
            holder.oder_list.addView(oderview);
        }
        // Quantity and total come from the order itself, not summed from the product lines above.
        holder.tv_shuliang.setText("x" + data.getBuy_num());
        holder.tv_zongjia.setText("￥" + data.getTotal_money());

    }

    /**
     * timeStamp is in seconds; 0 means no time and gives an empty string instead of a formatted
     * date.
     */
    public static String formatData(String dataFormat, long timeStamp) {
        String result;
        if (timeStamp == 0) {
            result = "";
        } else {
            Log.v("时间戳对比", "系统" + System.currentTimeMillis() + "服务器：" + timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
            // Seconds are multiplied by 1000 for Date, and SimpleDateFormat uses the device's
            // default time zone.
            result = sdf.format(new Date(timeStamp * 1000));
        }
        return result;
    }

    public void daojishi() {

    }

    private void setOderTitle(ViewHolder holder, JiushuiBean.DataEntity data) {
        holder.tv_order_num.setText(data.getOrder_no());
        String rst = formatData("yyyy-MM-dd HH:mm", data.getOrder_time());
        holder.tv_time.setText(rst);
    }

    @Override
    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        this.position = position;
        // A new row is inflated once and its holder stored as the tag; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_spirit_item, parent, false);
            holder = new ViewHolder();
            holder.tv_order_num = (TextView) convertView.findViewById(R.id.tv_order_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

            holder.rl_shuliang = (RelativeLayout) convertView.findViewById(R.id.rl_shuliang);
            holder.tv_shuliang = (TextView) convertView.findViewById(R.id.tv_shuliang);
            holder.tv_zongjia = (TextView) convertView.findViewById(R.id.tv_zongjia);

            holder.tv_shouhuoren = (TextView) convertView.findViewById(R.id.tv_shouhuoren);
            holder.tv_dianhua = (TextView) convertView.findViewById(R.id.tv_dianhua);
            holder.tv_dizhi = (TextView) convertView.findViewById(R.id.tv_dizhi);
            holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);

            holder.tv_hengxian = (TextView) convertView.findViewById(R.id.tv_hengxian);
            holder.rl_dingdanchuli = (RelativeLayout) convertView.findViewById(R.id.rl_dingdanchuli);
            holder.tv_daojishi = (TextView) convertView.findViewById(R.id.tv_daojishi);
            holder.btn_jujue = (Button) convertView.findViewById(R.id.btn_jujue);
            holder.btn_jieshou = (Button) convertView.findViewById(R.id.btn_jieshou);

            holder.oder_list = (LinearLayout) convertView.findViewById(R.id.oder_list);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position passed in is captured by the click listeners below, so a click acts on the
        // row index at bind time.
        final JiushuiBean.DataEntity data = (JiushuiBean.DataEntity) list.get(position);
        JiushuiBean.DataEntity.BuyerInfoEntity buyerinfo = data.getBuyer_info();
        List<JiushuiBean.DataEntity.ProductsEntity> products = data.getProducts();
        // Status 0 is pending: the status label hides and the countdown with both buttons shows.
        if (0 == data.getStatus()) {
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_hengxian.setVisibility(View.VISIBLE);
            holder.rl_dingdanchuli.setVisibility(View.VISIBLE);
            setOderTitle(holder, data);
            // When the countdown runs out, the row is set to status 3 in the list. This draw still
            // uses the pending layout, and the next timer tick redraws it as cancelled.
            if (data.getCountdown() < 1) {
                JiushuiBean.DataEntity newdata = (JiushuiBean.DataEntity) list.get(position);
                newdata.setStatus(3);
                list.set(position, newdata);
            } else {
                // Minutes and seconds are zero-padded to two digits: 450 gives "07" and "30".
                // Minutes are not capped, so 6000 gives "100:00".
                String temp_sec = String.format("%02d", data.getCountdown() / 60) + ":" + String.format("%02d", data.getCountdown() % 60);
                holder.tv_daojishi.setText(temp_sec);
            }

            setDizhi(holder, buyerinfo);
            setOderList(holder, products, data);
            //拒绝点击事件
            holder.btn_jujue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("刷新前", "" + data.getStatus());
                    // The row is set to refused before it is moved, so the redraw shows it in the
                    // refused layout at the bottom.
                    JiushuiBean.DataEntity newdata = (JiushuiBean.DataEntity) list.get(position);
                    newdata.setStatus(2);
                    // The timer thread walks the same list: move the row while it is not.
                    synchronized (list) {
                        // Removing at position and appending moves the row to the end; every row
                        // after it shifts up by one.
                        list.remove(position);
                        list.add(newdata);
                    }
                    // When offline, the row is still marked and moved locally; only the request is
                    // skipped and a toast is shown.
                    if (NetworkManager.isOnLine(context)) {
                        DialogUtils.showDialog(mHandler);
                        // Type "2" refuses; the reply reaches mHandler as R.id.doJiushuiYanzheng.
                        new JiushuiChuliThead(sid, data.getOrder_no(), "2", mHandler).start();
                    } else {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                    notifyDataSetChanged();
                    Log.e("刷新后", "" + data.getStatus());
                }
            });
            //接收的点击事件
            holder.btn_jieshou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击这项，将这项数据移到List末尾
                    JiushuiBean.DataEntity newdata = (JiushuiBean.DataEntity) list.get(position);
                    newdata.setStatus(1);
                    // The timer thread walks the same list: move the row while it is not.
                    synchronized (list) {
                        list.remove(position);
                        list.add(newdata);
                    }
                    if (NetworkManager.isOnLine(context)) {
                        DialogUtils.showDialog(mHandler);
                        // Type "1" accepts, with the same reply path as refusing.
                        new JiushuiChuliThead(sid, data.getOrder_no(), "1", mHandler).start();
                    } else {
                        Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show();
                    }
                    notifyDataSetChanged();
                }
            });

        } else if (1 == data.getStatus()) {
            // Statuses 1 to 3 hide the countdown and buttons and show a coloured label; only the
            // text and colour differ between them.
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("已接受");
            holder.tv_hengxian.setVisibility(View.GONE);
            holder.rl_dingdanchuli.setVisibility(View.GONE);
            holder.tv_status.setTextColor(context.getResources().getColor(R.color.blue));
            setOderTitle(holder, data);
            setDizhi(holder, buyerinfo);
            setOderList(holder, products, data);
        } else if (2 == data.getStatus()) {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("已拒绝");
            holder.tv_hengxian.setVisibility(View.GONE);
            holder.rl_dingdanchuli.setVisibility(View.GONE);
            holder.tv_status.setTextColor(context.getResources().getColor(R.color.black_txt));
            setOderTitle(holder, data);
            setDizhi(holder, buyerinfo);
            setOderList(holder, products, data);
        } else if (3 == data.getStatus()) {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText("已退单");
            holder.tv_hengxian.setVisibility(View.GONE);
            holder.rl_dingdanchuli.setVisibility(View.GONE);
            holder.tv_status.setTextColor(context.getResources().getColor(R.color.title_red));
            setOderTitle(holder, data);
            setDizhi(holder, buyerinfo);
            setOderList(holder, products, data);
        }
        return convertView;
    }

    /**
     * Ticks once a second: every row's countdown drops by one, then what=1 is posted so the UI
     * thread redraws. Counters stop at -2, so a countdown never goes below that however long the
     * thread runs. An interrupt ends the thread.
     */
    public class TimeTheard extends Thread implements Runnable {

        JiuShuiAdapter adapter;

        public TimeTheard(JiuShuiAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    // The list is read from the bean on every tick rather than held, so it follows
                    // whatever bean the adapter currently has.
                    List<JiushuiBean.DataEntity> listdata = bean.getData();
                    synchronized (listdata) {
                        for (JiushuiBean.DataEntity data : listdata) {
                            int i = data.getCountdown();
                            // A countdown at -2 stays there: it is written back unchanged, so the
                            // value stops falling.
                            if (i > -2) {
                                i--;
                            }
                            data.setCountdown(i);
                        }
                    }
                    // The same list object goes back into the bean; the rows were changed in
                    // place.
                    bean.setData(listdata);
                    // A new Message each tick; the handler treats REFRESH_TIME as a plain redraw
                    // request.
                    Message message = new Message();
                    message.what = REFRESH_TIME;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
}
