// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: the code uses it only as a type.
package cn.sharesdk.framework;

public class Platform {
	public static class ShareParams {
	}
}
