// Stand-in for afinal's net.tsz.afinal.http.AjaxParams: the text and file fields of a multipart POST.
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

public class AjaxParams {
	public final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/** File parts, read at once: callers close their stream right after post(). */
	public final LinkedHashMap<String, byte[]> fileParams = new LinkedHashMap<String, byte[]>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = stream.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		fileParams.put(key, out.toByteArray());
	}
}
