// Stand-in for afinal's net.tsz.afinal.FinalHttp: a multipart/form-data POST on a background thread,
// its callbacks on the main thread. The URL goes through NetworkManager.serverUrl (merchant.server).
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.drabelio.drabelio_b.util.NetworkManager;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FinalHttp {
	private static final String BOUNDARY = "----afinalBoundary7MA4YWxkTrZu0gW";
	private final Handler handler = new Handler(Looper.getMainLooper());

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void post(final String url, final AjaxParams params, final AjaxCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					final byte[] body = buildBody(params);
					// The URL first goes through NetworkManager.serverUrl; afinal's FinalHttp
					// posts to the URL it is given, unchanged.
					conn = (HttpURLConnection) new URL(NetworkManager.serverUrl(url)).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					// Every post here is sent as multipart/form-data, even with no file fields,
					// whereas afinal sends a URL-encoded form when the params hold no files.
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(body.length, body.length);
						}
					});
					final int code = conn.getResponseCode();
					InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					final String reply = is == null ? "" : readAll(is);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (code >= 200 && code < 300) {
								callBack.onSuccess(reply);
							} else {
								callBack.onFailure(new IOException("HTTP " + code), code, reply);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.toString());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static byte[] buildBody(AjaxParams params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		for (Map.Entry<String, byte[]> e : params.fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ e.getKey() + ".jpg\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(e.getValue());
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static String readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		is.close();
		return out.toString("UTF-8");
	}
}
