/*
 * Sends one accept or refuse action for a drink order off the UI thread. The session id, order
 * number and type ("1" accept, "2" refuse, as the adapter passes them) go to the server as form
 * fields. Whatever NetworkManager.getJson returns is forwarded to the handler as
 * R.id.doJiushuiYanzheng.
 */
package com.drabelio.drabelio_b.framework.order_management;

import android.os.Handler;
import android.util.Log;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.util.Method;
import com.drabelio.drabelio_b.util.NetworkManager;

import java.util.HashMap;
import java.util.Map;

public class JiushuiChuliThead extends Thread implements Runnable {

    private String sid;
    private String order_sn;
    private String type;
    private Handler mHandler;

    public JiushuiChuliThead(String sid, String order_sn, String type, Handler mHandler) {
        this.sid = sid;
        this.order_sn = order_sn;
        this.type = type;
        this.mHandler = mHandler;
    }

    @Override
    public void run() {
        super.run();
        Log.e("json请求开始","开始");
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sid);
        map.put("order_sn", order_sn);
        map.put("type", type);
        String resultList = NetworkManager.getJson("https://app.shop.example/merchant/order/jiushui_action", map);
        Log.e("json返回", String.valueOf(resultList));
        // Both -1 arguments fill the two int slots of the message; only the reply text is read by
        // the handler.
        Method.sendMessage(mHandler, resultList, R.id.doJiushuiYanzheng, -1, -1);
    }
}
