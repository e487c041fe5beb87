/*
 * Applies the user's sound and vibration preferences to JPush's default notification builder.
 * changeSetting starts from no defaults and ORs in DEFAULT_SOUND or DEFAULT_VIBRATE only when the
 * matching setting equals 1, so any other value leaves that effect off.
 */
package com.rentalia.android.yuefm.utils;

import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.rentalia.android.yuefm.App;
import com.rentalia.android.yuefm.domain.UserExtend;

public class JPushUtils {

	/**
	 * 按用户设置的声音、震动通知设置推送通知样式
	 */
	public static void changeSetting(UserExtend userExtend) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(App.getAppContext());
		builder.notificationDefaults = 0;
		if (userExtend.getVoiceNotify() == 1) {
			builder.notificationDefaults |= Notification.DEFAULT_SOUND;
		}
		if (userExtend.getVibrateNotify() == 1) {
			builder.notificationDefaults |= Notification.DEFAULT_VIBRATE;
		}
		JPushInterface.setDefaultPushNotificationBuilder(builder);
	}
}
