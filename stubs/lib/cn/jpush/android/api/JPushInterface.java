// Stand-in for the JPush push SDK entry point (cn.jpush.android.api.JPushInterface): no push service
// here; it keeps the last alias/tags and answers every set call with success (code 0).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
	/** Last alias and tags set (null = never set). */
	public static String alias;
	public static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here; JPush's init starts its push service.
	 */
	public static void init(Context context) {
	}

	/** A null alias or null tags leave the stored value as it is, as the callers expect. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		if (tags != null) {
			JPushInterface.tags = tags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	public static void setPushNotificationBuilder(int id, BasicPushNotificationBuilder builder) {
	}
}
