/*
 * Shows the merchant's drink orders in a pull-to-refresh list. Every view creation and every
 * pull-down runs GetJiushuiDataThread, whose reply arrives on mHandler as R.id.doJiushui.
 * dealwithData then parses it and, on status 1, builds a fresh JiuShuiAdapter over the bean.
 * mHandler also closes the dialog after an accept/refuse reply, and redraws the list on every
 * REFRESH_TIME tick from the adapter's timer thread.
 */
package com.drabelio.drabelio_b.framework.order_management;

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

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.common.bean.JiushuiBean;
import com.drabelio.drabelio_b.util.DialogUtils;
import com.drabelio.drabelio_b.util.JsonParse;
import com.drabelio.drabelio_b.util.NetworkManager;
import com.drabelio.drabelio_b.util.SharedPreferencesUser;

public class JiushuiFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private RelativeLayout lt_bg;

    private JiushuiBean bean;
    private Context context;

    private JiuShuiAdapter mAdapter;

    private String sid;

    public JiushuiFragment() {
    }

    /**
     * Reads the session id at once, so onCreate has nothing to fill in for a fragment made this
     * way.
     */
    public JiushuiFragment(Context context) {
        this.context = context;
        sid = SharedPreferencesUser.getInstance(context).getSid();
    }

    /**
     * A fragment the system rebuilds (after a rotation, say) comes through the empty constructor:
     * it takes its activity and reads the session id then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
            sid = SharedPreferencesUser.getInstance(context).getSid();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jiushui, container, false);
        lt_bg = (RelativeLayout) view.findViewById(R.id.lt_bg);
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        // On first creation mAdapter is still null, and the list gets its adapter once data
        // arrives. When the view is recreated, the existing adapter is set again, which restarts
        // its timer thread.
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(this);
        Log.e("在oncreatview中","开始创建网络线程");
        // Data is fetched on every view creation, not only the first.
        startGetData();
        return view;
    }

    private void startGetData() {
        if (NetworkManager.isOnLine(context)) {
            DialogUtils.showDialog(mHandler);
            new GetJiushuiDataThread(sid, "", "", mHandler).start();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
            // Ends a pull-down that cannot load, so the refresh indicator does not stay on.
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case R.id.doGeting:
                    DialogUtils.createProgressDialog(context);
                    break;
                case R.id.doJiushui:
                    DialogUtils.closeProgressDialog();
                    String obj = (String) msg.obj;
                    Log.e("mHandler中酒水数据列表", String.valueOf(obj));
                    dealwithData(obj);
                    listView.onRefreshComplete();
                    break;
                // An accept/refuse reply only closes the dialog; the list is neither reloaded nor
                // changed, since the adapter already moved the row.
                case R.id.doJiushuiYanzheng:
                    DialogUtils.closeProgressDialog();
                    break;
                case JiuShuiAdapter.REFRESH_TIME:
                    // Only sent by the adapter's timer or after the adapter is built, so mAdapter
                    // is set by then.
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Status 1 shows the list; any other status shows the empty background instead. A null reply
     * leaves the screen as it was; so does an empty or unreadable body (an error page), with the
     * network toast.
     */
    private void dealwithData(String data) {
        if (data != null) {
            Gson gson = new Gson();
            bean = JsonParse.fromJson(gson, data, JiushuiBean.class);
            if (bean == null) {
                Toast.makeText(context, context.getResources().getString(R.string.check_internet), Toast.LENGTH_LONG).show();
                return;
            }
            if (bean.getStatus() == 1) {
                lt_bg.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                Log.e("Gson转化的对象", bean.toString());
                Log.e("Data的列表","列表数量："+bean.getData()+"列表数据："+bean.getData().toString());
                // Each successful load replaces the adapter. The list lets go of the old one,
                // which stops its timer thread, and the new adapter starts its own.
                mAdapter=new JiuShuiAdapter(bean,mHandler,context);
                listView.setAdapter(mAdapter);
                Log.e("dealwithData","给listview初始化数据");
                mAdapter.notifyDataSetChanged();
                // Triggers a first redraw right away instead of waiting for the timer's first
                // one-second tick.
                mHandler.sendEmptyMessage(JiuShuiAdapter.REFRESH_TIME);
            } else {
                lt_bg.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        startGetData();
    }

    /**
     * Pull-up is left empty, so only pull-down reloads.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
}
