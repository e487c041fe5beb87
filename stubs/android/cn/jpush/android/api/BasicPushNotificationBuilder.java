/* Stand-in for the JPush push SDK (not served): how a push notification is shown. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	/** Notification.DEFAULT_SOUND / DEFAULT_VIBRATE flags. */
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
