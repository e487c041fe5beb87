/*
 * Stand-in for the JPush push SDK, which is not served: no push service is reached. It only
 * records what the app tells it (init, alias, notification builder), so that the app runs and
 * its settings can be seen.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean debugMode;
	private static boolean inited;
	private static String alias;
	private static BasicPushNotificationBuilder notificationBuilder;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			callback.gotResult(0, newAlias, null);
		}
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static String getAlias() {
		return alias;
	}

	public static BasicPushNotificationBuilder getDefaultPushNotificationBuilder() {
		return notificationBuilder;
	}
}
