/*
 * Drives the sign-in, registration, password and binding screens under Robolectric against the
 * stub server that each test starts. Each test checks what a screen shows, which screen it starts
 * next and what the server then accepts. The helpers chain screens: a click, a wait on the main
 * looper through TestSupport.idleUntil, then the started intent is taken and the next activity is
 * built from it. Toasts carry both the screens' own field checks and the server's refusals, so the
 * tests also pin the order those checks run in. assertLogsIn calls Business.doLogin directly to
 * prove which password the server now holds.
 */
package com.rentalia.android.yuefm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.rentalia.android.yuefm.activity.*;
import com.rentalia.android.yuefm.business.Business;

/** Sign-in and account jobs, each from the screen its caller opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Nine characters, so it passes the screens' eight-or-more length check, and it differs from
	 * TestSupport.PASSWORD so a change can be told apart.
	 */
	private static final String NEW_PASSWORD = "newpass88";

	/**
	 * Each test starts the stub server before it touches any screen.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		// setup() runs create, start and resume, leaving the screen visible and its views ready to
		// click.
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Waits until the screen starts another and takes that intent. */
	private static Intent next(Activity from) {
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent, so a second call waits for a further start
		// instead of returning this one again.
		return shadowOf(from).getNextStartedActivity();
	}

	private static String started(Activity from) {
		return next(from).getComponent().getClassName();
	}

	/** Checks the screen started next and brings it up with the intent it was given. */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = next(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// Building with the received intent carries its extras, as the real start would.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
		from.findViewById(viewId).performClick();
		return follow(from, expected);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for a toast: the screen's own check or the server's msg. */
	private static void clickForToast(Activity a, int id, String toast) {
		// Clearing first stops an older toast from satisfying the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void assertLogsIn(String password, boolean expected) throws Exception {
		// The password doubles as the assertion message, naming the one that failed.
		assertEquals(password, expected, Business.doLogin(TestSupport.STUDENT, password).isSuccess());
	}

	@Test
	public void launchLogsInWithTheSavedTokenAndShowsChoicesWhenItIsRefused() throws Exception {
		Object before = TestSupport.login(TestSupport.STUDENT);
		LoginActivity launch = start(LoginActivity.class);
		assertEquals(HomeActivity.class.getName(), started(launch));
		assertTrue(launch.isFinishing());
		// before holds what TestSupport.login returned. A different object with the student's id
		// shows that the launcher signed in again with the saved token.
		assertNotSame(before, App.getCurrentUser());
		assertEquals(1001L, (long) App.getCurrentUser().getId());

		// commit writes synchronously, so the next LoginActivity reads the token that the server
		// refuses.
		PreferenceManager.getDefaultSharedPreferences(launch).edit().putString("token", "expired").commit();
		LoginActivity again = start(LoginActivity.class);
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(again.findViewById(R.id.layout_login_choices).isShown());
		// A refused token leaves the launcher on its choices, with no other screen started.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void phoneLoginFromTheLauncherOpensHome() {
		LoginForMobileActivity login = open(start(LoginActivity.class), R.id.btn_login_mobile, LoginForMobileActivity.class);
		type(login, R.id.et_login_phone, TestSupport.TEACHER);
		type(login, R.id.et_login_password, TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class.getName(), started(login));
		assertTrue(login.isFinishing());
		assertEquals(2001L, (long) App.getCurrentUser().getId());
		// The signed-in user's session token is what gets saved under "token", the key the
		// launcher reads.
		assertEquals(App.getCurrentUser().getUserExtend().getSessionToken(),
				PreferenceManager.getDefaultSharedPreferences(login).getString("token", null));
	}

	@Test
	public void phoneLoginChecksItsFieldsAndShowsTheServersRefusal() {
		LoginForMobileActivity login = start(LoginForMobileActivity.class);
		// The empty phone is reported first, then the empty password, each by the screen itself.
		clickForToast(login, R.id.btn_login, "请输入手机号");
		type(login, R.id.et_login_phone, TestSupport.STUDENT);
		clickForToast(login, R.id.btn_login, "请输入密码");
		assertNull("no request sent", ShadowDialog.getLatestDialog());
		type(login, R.id.et_login_password, "wrongpass");
		clickForToast(login, R.id.btn_login, "密码错误");
		// A refusal from the server leaves nobody signed in and keeps the screen open.
		assertNull(App.getCurrentUser());
		assertFalse(login.isFinishing());
		assertEquals(RegisteredActivityStep1.class, open(login, R.id.tv_register, RegisteredActivityStep1.class).getClass());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() {
		RegisteredActivityStep1 reg = open(start(LoginActivity.class), R.id.btn_register, RegisteredActivityStep1.class);
		type(reg, R.id.edt_input_phone, "13700000007");
		clickForToast(reg, R.id.send_sms, "验证码已发送");
		// Sending starts a 60-second countdown on the button. Idling the main looper for 61 s runs
		// it out and restores the plain label.
		assertEquals("重新发送(60)", text(reg, R.id.send_sms));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(reg, R.id.send_sms));
		// lastCode reads the code the stub server issued for this phone.
		type(reg, R.id.edt_input_code, stubserver.StubServer.lastCode("13700000007"));
		type(reg, R.id.edt_input_password, NEW_PASSWORD);
		type(reg, R.id.edt_input_phone_sure, NEW_PASSWORD);
		clickForToast(reg, R.id.registered, "注册成功");
		// A successful registration moves on to the phone login screen, where the new account
		// signs in.
		LoginForMobileActivity login = follow(reg, LoginForMobileActivity.class);
		type(login, R.id.et_login_phone, "13700000007");
		type(login, R.id.et_login_password, NEW_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(HomeActivity.class.getName(), started(login));
		assertEquals("13700000007", App.getCurrentUser().getPhone());
	}

	@Test
	public void registerRefusesAKnownPhoneBadPasswordsAndAWrongCode() {
		RegisteredActivityStep1 reg = start(RegisteredActivityStep1.class);
		type(reg, R.id.edt_input_phone, TestSupport.STUDENT);
		clickForToast(reg, R.id.send_sms, "该手机号已注册");
		// A refused send leaves the button label as it was, so no countdown started.
		assertEquals("获取验证码", text(reg, R.id.send_sms));
		type(reg, R.id.edt_input_phone, "13700000008");
		type(reg, R.id.edt_input_code, "000000");
		type(reg, R.id.edt_input_password, NEW_PASSWORD);
		type(reg, R.id.edt_input_phone_sure, "newpass89");
		// "newpass89" is as long as NEW_PASSWORD, so only the mismatch can trip here. The repeat
		// check runs before the length check, and the wrong code is reported only once both pass.
		clickForToast(reg, R.id.registered, "两次输入密码不一致");
		type(reg, R.id.edt_input_password, "short");
		type(reg, R.id.edt_input_phone_sure, "short");
		clickForToast(reg, R.id.registered, "请输入8位以上的密码");
		type(reg, R.id.edt_input_password, NEW_PASSWORD);
		type(reg, R.id.edt_input_phone_sure, NEW_PASSWORD);
		clickForToast(reg, R.id.registered, "验证码错误");
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void resetPasswordFromTheLoginScreen() throws Exception {
		FindpasswordActivity find = open(start(LoginForMobileActivity.class), R.id.tv_forget_password, FindpasswordActivity.class);
		type(find, R.id.phone_or_email, TestSupport.STUDENT);
		clickForToast(find, R.id.send_sms, "验证码已发送");
		type(find, R.id.key_code, stubserver.StubServer.lastCode(TestSupport.STUDENT));
		// The first tap of next accepts the phone and code, and the same two fields then take the
		// new password and its repeat.
		find.findViewById(R.id.findpassword_next).performClick();
		type(find, R.id.phone_or_email, NEW_PASSWORD);
		type(find, R.id.key_code, NEW_PASSWORD);
		clickForToast(find, R.id.findpassword_next, "密码已重置，请重新登录");
		assertEquals(LoginForMobileActivity.class.getName(), started(find));
		assertTrue(find.isFinishing());
		// Checked through Business directly: the new password works and the old one no longer
		// does.
		assertLogsIn(NEW_PASSWORD, true);
		assertLogsIn(TestSupport.PASSWORD, false);
	}

	@Test
	public void resetPasswordChecksEachStep() throws Exception {
		FindpasswordActivity find = start(FindpasswordActivity.class);
		clickForToast(find, R.id.send_sms, "请输入手机号");
		type(find, R.id.phone_or_email, "13700000009");
		clickForToast(find, R.id.send_sms, "该手机号尚未注册");
		// With a phone but no code, the next step is refused.
		clickForToast(find, R.id.findpassword_next, "请输入手机号和验证码");
		type(find, R.id.phone_or_email, TestSupport.STUDENT);
		type(find, R.id.key_code, "000000");
		// A made-up code still passes the first step; it is refused only when the new password is
		// submitted at the end.
		find.findViewById(R.id.findpassword_next).performClick();
		type(find, R.id.phone_or_email, NEW_PASSWORD);
		type(find, R.id.key_code, "newpass89");
		clickForToast(find, R.id.findpassword_next, "两次密码不一致");
		type(find, R.id.phone_or_email, "short");
		type(find, R.id.key_code, "short");
		clickForToast(find, R.id.findpassword_next, "请输入8位以上的密码");
		type(find, R.id.phone_or_email, NEW_PASSWORD);
		type(find, R.id.key_code, NEW_PASSWORD);
		clickForToast(find, R.id.findpassword_next, "验证码错误");
		// After every refusal, the original password still signs in.
		assertLogsIn(TestSupport.PASSWORD, true);
	}

	@Test
	public void logoutFromThePersonalCentreEndsHomeAndTheNextLaunchShowsChoices() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		// The pager's adapter appears only after idling, so the test waits for it before using the
		// menu.
		TestSupport.idleUntil(() -> home.homePager.getAdapter() != null);
		home.findViewById(R.id.home_setup).performClick();
		TestSupport.idleFor(300);
		assertEquals("设置", shadowOf(home).getOptionsMenu().findItem(R.id.individual).getTitle().toString());
		shadowOf(home).clickMenuItem(R.id.individual);
		// Keeps the request so it can be answered below with SetUp's result.
		ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
		SetUpActivity setUp = follow(home, SetUpActivity.class);
		setUp.findViewById(R.id.btn_exitLogin).performClick();
		assertTrue(setUp.isFinishing());
		assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("token", null));
		// Pausing, stopping and restarting home brings it back to the front, where the result
		// arrives.
		controller.pause().stop().restart();
		// Delivers the code and intent SetUp set when leaving. Home answers by starting
		// LoginActivity and finishing.
		shadowOf(home).receiveResult(forResult.intent, shadowOf(setUp).getResultCode(), shadowOf(setUp).getResultIntent());
		assertEquals(LoginActivity.class.getName(), started(home));
		assertTrue(home.isFinishing());
		controller.stop().destroy();

		// The token cleared at logout leaves the next launch on its choices.
		LoginActivity launch = start(LoginActivity.class);
		TestSupport.idleFor(300);
		assertTrue(launch.findViewById(R.id.layout_login_choices).isShown());
		assertNull(shadowOf(launch).getNextStartedActivity());
	}

	@Test
	public void changePasswordFromUserInfo() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		UpdatePassword update = open(start(UserInfoSetupActivity.class), R.id.layout_update_pwd, UpdatePassword.class);
		type(update, R.id.et_update_old_password, TestSupport.PASSWORD);
		type(update, R.id.et_update_new_password, NEW_PASSWORD);
		type(update, R.id.et_update_new_password_sure, NEW_PASSWORD);
		clickForToast(update, R.id.btn_to_update, "密码修改成功");
		// Success closes the screen, and the server now takes the new password.
		assertTrue(update.isFinishing());
		assertLogsIn(NEW_PASSWORD, true);
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		UpdatePassword update = start(UpdatePassword.class);
		// The refusals come in a fixed order. The two new entries must match, then be long enough.
		// After that, the five-character old password draws its own message, and only an
		// eight-character wrong one draws "原密码错误".
		type(update, R.id.et_update_old_password, "12345");
		type(update, R.id.et_update_new_password, NEW_PASSWORD);
		type(update, R.id.et_update_new_password_sure, "newpass89");
		clickForToast(update, R.id.btn_to_update, "两次密码不一致");
		type(update, R.id.et_update_new_password, "short");
		type(update, R.id.et_update_new_password_sure, "short");
		clickForToast(update, R.id.btn_to_update, "密码为8位以上数字");
		type(update, R.id.et_update_new_password, NEW_PASSWORD);
		type(update, R.id.et_update_new_password_sure, NEW_PASSWORD);
		clickForToast(update, R.id.btn_to_update, "请输入正确密码");
		type(update, R.id.et_update_old_password, "87654321");
		clickForToast(update, R.id.btn_to_update, "原密码错误");
		assertFalse(update.isFinishing());
		// Nothing was changed, so the original password still works.
		assertLogsIn(TestSupport.PASSWORD, true);
	}

	@Test
	public void bindEmailFromUserInfoShowsItWhenReopened() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		BindActivity bind = open(start(UserInfoSetupActivity.class), R.id.layout_bind_email, BindActivity.class);
		type(bind, R.id.et_bind_account, "wxm@school.example");
		clickForToast(bind, R.id.btn_bind_send_code, "验证码已发送");
		// The code is read from the stub server for the address it was sent to.
		type(bind, R.id.et_bind_code, stubserver.StubServer.lastCode("wxm@school.example"));
		clickForToast(bind, R.id.btn_bind, "绑定成功");
		assertTrue(bind.isFinishing());
		// A newly started info screen shows the bound address.
		assertEquals("wxm@school.example", text(start(UserInfoSetupActivity.class), R.id.tv_info_email));
	}

	@Test
	public void bindPhoneRefusesABadAddressAndAWrongCode() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		BindActivity bind = start(BindActivity.class);
		type(bind, R.id.et_bind_account, "1370000");
		// A seven-digit entry is refused as neither a phone number nor an email address.
		clickForToast(bind, R.id.btn_bind_send_code, "请输入正确的手机号或邮箱");
		type(bind, R.id.et_bind_account, "13700000006");
		clickForToast(bind, R.id.btn_bind_send_code, "验证码已发送");
		type(bind, R.id.et_bind_code, "000000");
		clickForToast(bind, R.id.btn_bind, "验证码错误");
		// A wrong code leaves the user's phone as it was.
		assertEquals(TestSupport.TEACHER, App.getCurrentUser().getPhone());
		type(bind, R.id.et_bind_code, stubserver.StubServer.lastCode("13700000006"));
		clickForToast(bind, R.id.btn_bind, "绑定成功");
		assertEquals("13700000006", text(start(UserInfoSetupActivity.class), R.id.tv_info_phone));
	}

	@Test
	public void aboutOpensFromSettingsAndBackClosesIt() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		AboutActivity about = open(start(SetUpActivity.class), R.id.layout_about, AboutActivity.class);
		// The title and back button live in the action bar's custom view, not in the content
		// layout.
		TextView title = (TextView) about.getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile);
		assertEquals("关于", title.getText().toString());
		about.getActionBar().getCustomView().findViewById(R.id.layou_actionbar_back).performClick();
		assertTrue(about.isFinishing());
	}
}
