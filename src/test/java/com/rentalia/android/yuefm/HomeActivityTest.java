/*
 * Tests HomeActivity: the five pager pages kept in step with the radios and the action bar title,
 * the course and message badges, push broadcasts and intents, exit on a second back press, and the
 * profile page shown to a student with no course. Tests sign in through TestSupport or the login
 * screen against the stub server, then open builds the activity and waits until
 * homeTabPagerAdapter exists, which happens only after an asynchronous answer. title reads the
 * action bar's custom view, and push sends a notification broadcast and idles briefly so the
 * receiver runs.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.yuefm.activity.CourseActivity;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.LoginForMobileActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.fragment.AddFileFragment;
import com.rentalia.android.yuefm.fragment.MyMessageFragment;

/** Home screen: pages, radios and titles, badges, push, back twice; the no-course profile page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void studentLoginOpensFivePagesKeptInStepWithTheRadiosAndBackTwiceExits() throws Exception {
		// The whole login screen is used here, so Home is built from the intent it starts and the
		// course badge comes from the login answer's taskCount.
		LoginForMobileActivity login = Robolectric.buildActivity(LoginForMobileActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_phone)).setText(TestSupport.STUDENT);
		((EditText) login.findViewById(R.id.et_login_password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()));

		assertEquals(5, home.homeTabPagerAdapter.getCount());
		assertEquals(Arrays.asList("MyprofileFragment", "MyMessageFragment", "AddFileFragment", "CourseCenterFragment",
				"IndividualCenterFragment"), IntStream.range(0, 5)
				.mapToObj(i -> home.homeTabPagerAdapter.getItem(i).getClass().getSimpleName()).toList());
		assertEquals("我的档案", title(home));
		assertEquals("2", home.cBadgeView.getText().toString()); // taskCount of the login answer
		assertEquals(View.VISIBLE, home.cBadgeView.getVisibility());

		((RadioButton) home.findViewById(R.id.home_add)).performClick();
		assertEquals(2, home.homePager.getCurrentItem());
		assertEquals("添加档案", title(home));
		// Setting the pager directly checks the other direction: the radio and title follow the
		// page.
		home.homePager.setCurrentItem(1); // where a swipe ends
		assertEquals(R.id.home_the_news, ((RadioGroup) home.findViewById(R.id.home_option)).getCheckedRadioButtonId());
		assertEquals("消息", title(home));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the exit toast.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 2300 ms puts the next press outside the exit window, so it counts as a new first
		// press; only the third, close behind it, finishes the activity.
		Thread.sleep(2300); // too late for a second press
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void courseBadgeHiddenAtZeroAndStarAboveNine() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// A taskCount extra of 0 hides the course badge, while 12, above nine, shows "*".
		HomeActivity none = open(Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("taskCount", 0)));
		assertEquals(View.GONE, none.cBadgeView.getVisibility());
		HomeActivity many = open(Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("taskCount", 12)));
		assertEquals("*", many.cBadgeView.getText().toString());
		assertEquals(View.VISIBLE, many.cBadgeView.getVisibility());
	}

	@Test
	public void pushShowsMessageBadgeAndPushIntentOpensMessages() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// The controller is kept so a new intent can be delivered to the same activity later.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent());
		HomeActivity home = open(controller);
		assertEquals(View.GONE, home.badgeView.getVisibility());
		// A badge of 3 in the push shows the message badge; a badge of 0 hides it again.
		push(home, 3);
		assertEquals(View.VISIBLE, home.badgeView.getVisibility());
		push(home, 0);
		assertEquals(View.GONE, home.badgeView.getVisibility());

		// An intent with comeFromPush true moves the pager to the messages page.
		controller.newIntent(new Intent(home, HomeActivity.class).putExtra("comeFromPush", true));
		assertEquals(1, home.homePager.getCurrentItem());
		assertEquals("消息", title(home));
	}

	@Test
	public void studentWithoutActivityGetsNoCoursePageOpeningCoursesAndAddFile() throws Exception {
		String phone = "13800000009";
		assertTrue(Business.sendValidateCode(phone, 1).isSuccess());
		JSONResult registered = Business.register(stubserver.StubServer.lastCode(phone), phone, TestSupport.PASSWORD);
		assertTrue(registered.getMsg(), registered.isSuccess());
		// The user is set directly from the register answer instead of logging in.
		App.setUser(new OCUser(registered.getRecord()));
		HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent()));
		// Page 0 is the no-course variant of the profile fragment.
		assertEquals("MyprofileFragmentNocourse", home.homeTabPagerAdapter.getItem(0).getClass().getSimpleName());
		// btn_go_course exists only once that page's view has been created and attached.
		TestSupport.idleUntil(() -> home.findViewById(R.id.btn_go_course) != null);

		home.findViewById(R.id.btn_go_course).performClick();
		assertEquals(CourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// btn_add_file switches to page 2 and also checks the add radio and updates the title.
		home.findViewById(R.id.btn_add_file).performClick();
		assertEquals(2, home.homePager.getCurrentItem());
		assertTrue(((RadioButton) home.findViewById(R.id.home_add)).isChecked());
		assertEquals("添加档案", title(home));
	}

	/** Starts Home and waits for its pages (they come with the activity/findActivityByUser answer). */
	private static HomeActivity open(ActivityController<HomeActivity> controller) {
		HomeActivity home = controller.setup().get();
		// Polling is needed because the pager adapter is set only when the activity's answer
		// arrives.
		TestSupport.idleUntil(() -> home.homeTabPagerAdapter != null);
		return home;
	}

	private static String title(HomeActivity home) {
		return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.tv_action_layout_tile)).getText().toString();
	}

	private static void push(HomeActivity home, int badge) {
		// The category is the app's package and the extra is JSON carrying the badge count the
		// receiver reads.
		home.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory("com.rentalia.android.yuefm")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"badge\":" + badge + "}"));
		TestSupport.idleFor(50);
	}

	@Test
	public void intentWithoutExtrasKeepsThePage() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent());
		HomeActivity home = open(controller);
		// An intent with no extras must leave the current page and title as they are.
		controller.newIntent(new Intent(home, HomeActivity.class)); // as the register screen's skip sends it
		assertEquals(0, home.homePager.getCurrentItem());
		assertEquals("我的档案", title(home));
	}

	@Test
	public void updateViewPagerReplacesTheFivePagesTheyShow() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent()));
		// UpdateViewPager(false, 0) swaps in a new set of pages; the count stays five, page 0
		// becomes the no-course page, and every page must be added.
		home.homeTabPagerAdapter.UpdateViewPager(false, 0);
		assertEquals(5, home.homeTabPagerAdapter.getCount());
		TestSupport.idleUntil(() -> home.findViewById(R.id.btn_go_course) != null); // the no-course page is shown
		assertTrue(IntStream.range(0, 5).allMatch(i -> home.homeTabPagerAdapter.getItem(i).isAdded()));
	}

	@Test
	public void messagesAndAddFilePagesMarkedVisibleBeforeTheyAreAttachedLoadOnceAttached() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class, new Intent()));
		MyMessageFragment messages = new MyMessageFragment();
		AddFileFragment addFile = new AddFileFragment();
		// The visible hint is set before the fragment is attached, which is the case the fragments
		// must handle by loading once attached.
		messages.setUserVisibleHint(true); // as a pager does with its first page, before adding it
		addFile.setUserVisibleHint(true);
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages)
				.add(android.R.id.content, addFile).commitNow();
		ListView list = ((PullToRefreshListView) messages.getView()
				.findViewById(R.id.message_listview)).getRefreshableView();
		// Four rows are the two messages plus the list's header and footer; the add file page must
		// show its file layout.
		TestSupport.idleUntil(() -> list.getCount() == 4 // the two messages, header and footer
				&& addFile.getView().findViewById(R.id.layout_activi_files).getVisibility() == View.VISIBLE);
	}
}
