/*
 * Two static helpers for the push code: isConnected asks the system ConnectivityManager for the
 * active network, and isValidTagAndAlias checks a string against one precompiled pattern.
 */
package com.drabelio.drabelio_b.JPush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * JPush 工具: 网络状态, 别名/标签校验
 */
public class DrabelioUtils {

	/** 别名/标签只允许字母、数字、下划线和 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\\w@!#$&*+=.|]+$");

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false both when there is no active network at all (null info) and when one
		// exists but is not connected.
		return info != null && info.isConnected();
	}

	public static boolean isValidTagAndAlias(String s) {
		// The pattern is anchored and needs at least one character, so an empty string fails, and
		// a null string throws.
		return TAG_ALIAS.matcher(s).matches();
	}
}
