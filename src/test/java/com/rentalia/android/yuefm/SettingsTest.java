/*
 * Checks the screens reached from the settings rows against a stub server started before each
 * test. open builds SetUpActivity, clicks a row, checks which activity it started and builds that
 * activity from the captured intent, so each screen runs with the extras the settings screen
 * sends. The results of server calls arrive asynchronously and are read from toasts through
 * waitForToast. The cached user in App and the user returned by a fresh login show whether a
 * change was kept locally, stored on the server, or both.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.rentalia.android.yuefm.activity.BindActivity;
import com.rentalia.android.yuefm.activity.FeedBackActivity;
import com.rentalia.android.yuefm.activity.SetUpActivity;
import com.rentalia.android.yuefm.activity.SetupNotification;
import com.rentalia.android.yuefm.activity.UpdatePassword;
import com.rentalia.android.yuefm.activity.UserInfoSetupActivity;
import com.rentalia.android.yuefm.domain.UserExtend;

/** The screens opened from the settings rows (SetUpActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Taps a row of the settings screen and starts the screen it asks for. */
	private static <T extends Activity> T open(Class<T> screen, int row) {
		// A fresh settings screen per call, so the captured intent is the one this row click
		// started and not one left over from an earlier click.
		SetUpActivity setUp = Robolectric.buildActivity(SetUpActivity.class).setup().get();
		setUp.findViewById(row).performClick();
		Intent started = shadowOf(setUp).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// The target screen is built from the started intent instead of a new one, so any extras
		// the row adds reach it.
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private static int shown(Activity activity, int id) {
		// The resource id the ImageView's drawable was created from, which the tests compare with
		// bg_switch_on and bg_switch_off.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String started(Activity activity, int row) {
		activity.findViewById(row).performClick();
		// Clicks the row and returns the class the click started, for rows whose target screen is
		// not run.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void waitForToast(String text) {
		// Idles until this exact text is the latest toast, because toasts from server calls arrive
		// after the click returns.
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void notificationSwitchSavesBothFlagsAndReopensAsSaved() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		SetupNotification screen = open(SetupNotification.class, R.id.layout_notification);
		assertEquals(R.drawable.bg_switch_on, shown(screen, R.id.switch_voice));
		assertEquals(R.drawable.bg_switch_on, shown(screen, R.id.switch_shake));

		// Turning voice off leaves vibration on, so the cached flags read 0 and 1, and the JPush
		// default builder keeps only DEFAULT_VIBRATE.
		screen.findViewById(R.id.switch_voice).performClick();
		waitForToast("设置成功");
		UserExtend cached = App.getCurrentUser().getUserExtend();
		assertEquals("0 1", cached.getVoiceNotify() + " " + cached.getVibrateNotify());
		assertEquals(Notification.DEFAULT_VIBRATE, JPushInterface.getDefaultPushNotificationBuilder().notificationDefaults);

		// A reopened screen draws its switches from the saved flags, voice off and shake on.
		SetupNotification again = open(SetupNotification.class, R.id.layout_notification);
		assertEquals(R.drawable.bg_switch_off, shown(again, R.id.switch_voice));
		assertEquals(R.drawable.bg_switch_on, shown(again, R.id.switch_shake));
		// A fresh login returns the server's copy of the user, which shows the change was stored
		// remotely as well as in the cache.
		UserExtend saved = TestSupport.login(TestSupport.STUDENT).getUserExtend();
		assertEquals("0 1", saved.getVoiceNotify() + " " + saved.getVibrateNotify());
	}

	@Test
	public void refusedNotificationSaveKeepsTheCachedFlags() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// The restart drops the session, so the switch's save is refused.
		stubserver.StubServer.start(); // reseeds: the session is gone
		SetupNotification screen = open(SetupNotification.class, R.id.layout_notification);
		screen.findViewById(R.id.switch_shake).performClick();
		waitForToast("请先登录");
		// The cached vibrate flag is still 1 after the refusal, so the cache changes only after a
		// successful save.
		assertEquals(1, (int) App.getCurrentUser().getUserExtend().getVibrateNotify());
	}

	@Test
	public void feedbackNeedsTextAndClearsTheBoxOnceSent() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		FeedBackActivity screen = open(FeedBackActivity.class, R.id.layout_feedback);
		EditText box = screen.findViewById(R.id.et_feed_back);
		View send = screen.findViewById(R.id.btn_submit_feedback);
		// An empty box is refused with its own message after a fixed short wait, not after waiting
		// for a particular toast.
		send.performClick();
		TestSupport.idleFor(300);
		assertEquals("请输入您的意见!", ShadowToast.getTextOfLatestToast());

		// Whitespace alone gets a different refusal from an empty box, and the text stays in the
		// box.
		box.setText("  ");
		send.performClick();
		waitForToast("请输入反馈内容");
		assertEquals("  ", box.getText().toString());

		// Real text is sent, and only on success is the box emptied.
		box.setText("希望多开编程课");
		send.performClick();
		waitForToast("感谢您的反馈");
		assertEquals("", box.getText().toString());
	}

	@Test
	public void accountInfoShowsPhoneAndEmailAndOpensItsScreens() throws Exception {
		// Runs as the teacher, whose account has both a phone and an email to show.
		TestSupport.login(TestSupport.TEACHER);
		UserInfoSetupActivity screen = open(UserInfoSetupActivity.class, R.id.layout_security);
		assertEquals("13900000001", ((TextView) screen.findViewById(R.id.tv_info_phone)).getText().toString());
		assertEquals("chenjing@school.example", ((TextView) screen.findViewById(R.id.tv_info_email)).getText().toString());
		// The weibo, wechat and qq bind rows are all hidden.
		for (int row : new int[] { R.id.layout_bind_weibo, R.id.layout_bind_wechat, R.id.layout_bind_qq }) {
			assertEquals(View.GONE, screen.findViewById(row).getVisibility());
		}
		// Phone and email binding open the same BindActivity. The password row opens
		// UpdatePassword.
		assertEquals(BindActivity.class.getName(), started(screen, R.id.layout_bind_phone));
		assertEquals(BindActivity.class.getName(), started(screen, R.id.layout_bind_email));
		assertEquals(UpdatePassword.class.getName(), started(screen, R.id.layout_update_pwd));
	}
}
