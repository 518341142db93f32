// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: callbacks of FinalHttp, run on the main thread.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	/** Bytes sent so far of count. */
	public void onLoading(long count, long current) {
	}

	/** t is the reply body as a String. */
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
