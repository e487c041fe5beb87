/*
 * Holds process-wide static state: the Application instance, the signed-in user, one course or
 * activity handed from one screen to the next, the single HttpClient, the image loader and the
 * home screen. onCreate must run before anything else reads this state, because it is the only
 * place that assigns context, client and imageLoader. setUser also writes the session token to
 * default SharedPreferences and registers or clears the JPush alias. The course and activity slots
 * act as a one-shot handoff: AddActiviFileAttivity reads a slot and then sets it back to null.
 */
package com.rentalia.android.yuefm;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.rentalia.android.base.http.HttpClient;
import com.rentalia.android.base.utils.AsynImageLoader;
import com.rentalia.android.base.utils.NullUtils;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.domain.Activity;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.utils.JPushUtils;

public class App extends Application{

	private static App context;

	/**
	 * Current user; null means signed out, and setUser keeps the stored token and the push alias
	 * in step with this value.
	 */
	private static OCUser user;

	// 课程
	private static Course course;

	// 活动
	private static Activity activity;

	private static HttpClient client;

	private static HomeActivity homeActivity;

	// 图片缓存器
	private static AsynImageLoader imageLoader;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		App.activity = activity;
	}

	public static Course getCourse() {
		return course;
	}

	public static void setCourse(Course course) {
		App.course = course;
	}

	public static HttpClient client() {
		return client;
	}

	public static AsynImageLoader imageLoader() {
		return imageLoader;
	}

	public static OCUser getCurrentUser() {
		return user;
	}

	/**
	 * A non-null user stores its session token under "token", applies its push settings and uses
	 * the phone number as the alias. Null removes the token and sets an empty alias. Both branches
	 * call getAppContext, so onCreate must already have run.
	 */
	public static void setUser(OCUser user) {
		App.user = user;

		
		SharedPreferences shareds = PreferenceManager.getDefaultSharedPreferences(getAppContext());
		SharedPreferences.Editor edit = shareds.edit();
		if (NullUtils.isNotNull(user)) {
			edit.putString("token", user.getUserExtend().getSessionToken());
	
			JPushUtils.changeSetting(user.getUserExtend());
			
			// 上传极光推送alias
			JPushInterface.setAlias(context,user.getPhone(), null);
			
		}else{
			edit.remove("token");
			JPushInterface.setAlias(context,"", null);
		}
		// commit writes synchronously, so the token change is on disk before setUser returns.
		edit.commit();
	}

	public static App getAppContext() {
		return context;
	}

	public static HomeActivity getHomeActivity() {
		return homeActivity;
	}

	public static void setHomeActivity(HomeActivity homeActivity) {
		App.homeActivity = homeActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set before the loader is built because AsynImageLoader is given this same
		// context.
		App.context = this;

		client = new HttpClient();
		// The image loader shares the one HttpClient rather than creating its own.
		imageLoader = new AsynImageLoader(client, context);
		
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
}
