/*
 * Drives the student's messages page of HomeActivity against the test server. setUp logs in as the
 * student, builds HomeActivity and waits for the pager adapter, then takes the ListView inside the
 * pull-to-refresh view. Tests open the page with the news tab and read rows through helpers that
 * count from the list header. They tap rows and check the intents started, the unread marks and
 * the badge. Another test saves a new evaluation as the teacher, then pulls to refresh as the
 * student; the last restarts the stub server and expects the login toast.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.WithMyfilesActivity;
import com.rentalia.android.yuefm.business.Business;

/** The student's messages page of HomeActivity (MyMessageFragment). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private HomeActivity home;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		TestSupport.login(TestSupport.STUDENT);
		home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		TestSupport.idleUntil(() -> home.homePager.getAdapter() != null);
		// The refreshable view is the ListView inside, which holds the header and the message
		// rows.
		list = ((PullToRefreshListView) home.findViewById(R.id.message_listview)).getRefreshableView();
	}

	private void openMessages() {
		home.findViewById(R.id.home_the_news).performClick();
		TestSupport.idleUntil(() -> rows() > 0);
	}

	private int rows() {
		// Counts message rows only, leaving out header and footer views.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row n of the list (the pull-to-refresh header is row 0). */
	private View row(int n) {
		// getChildAt works on visible children, so the adapter position is shifted by the first
		// visible position; this only works for rows on screen.
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	private String text(int n, int id) {
		return ((TextView) row(n).findViewById(id)).getText().toString();
	}

	private boolean unread(int n) {
		// The is_show mark is visible while a message is unread.
		return row(n).findViewById(R.id.is_show).getVisibility() == View.VISIBLE;
	}

	private void tap(int n) {
		// Passes n as both position and id.
		list.performItemClick(row(n), n, n);
		TestSupport.idleFor(300);
	}

	@Test
	public void tappingMessagesOpensTheirRecordsAndMarksThemRead() {
		openMessages();
		assertEquals(2, rows());
		assertEquals("李华对你说：小明总是乐于助人", text(1, R.id.message_content));
		assertEquals("陈静", text(2, R.id.message_name));
		assertTrue(unread(1) && unread(2));
		assertTrue(home.badgeView.isShown());

		tap(2);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(WithMyfilesActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7003L, opened.getLongExtra("recordSid", 0));
		assertEquals(301L, opened.getLongExtra("activitySid", 0));
		assertFalse(unread(2));
		// The badge stays up while any message is still unread.
		assertTrue("one unread left", home.badgeView.isShown());

		tap(1);
		assertEquals(7004L, shadowOf(home).getNextStartedActivity().getLongExtra("recordSid", 0));
		assertFalse(home.badgeView.isShown());

		// Leaving the page and coming back reloads the list, so these checks see what the server
		// kept.
		home.homePager.setCurrentItem(0);
		TestSupport.idleFor(300);
		home.homePager.setCurrentItem(1);
		TestSupport.idleFor(1000);
		assertFalse("read on the server", unread(1) || unread(2));
		assertFalse(home.badgeView.isShown());
	}

	@Test
	public void pullToRefreshBringsANewActivityEvaluationThatSwitchesToTheFirstPage() throws Exception {
		openMessages();
		TestSupport.login(TestSupport.TEACHER);
		// Saved while logged in as the teacher; the student session is restored before the
		// refresh.
		assertTrue(Business.save(4, "积极参与团队活动", 301, 1001, 7001).isSuccess());
		TestSupport.login(TestSupport.STUDENT);

		PullToRefreshListView pull = home.findViewById(R.id.message_listview);
		long t = SystemClock.uptimeMillis();
		// A down event at y = 10, moves every 30 px down to y = 600, then an up event: a pull far
		// enough to start a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		// The new message appears as row 1, ahead of the two existing ones.
		TestSupport.idleUntil(() -> rows() == 3);
		assertEquals("陈静老师评价了你的活动《2024少年大学夏令营》", text(1, R.id.message_content));

		tap(1);
		// This kind of message starts no activity; instead the pager goes to page 0.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(0, home.homePager.getCurrentItem());
	}

	@Test
	public void aLostSessionShowsTheServersMessage() {
		// Lets the startup loads finish and show their toasts before the reset, so they are not
		// counted.
		TestSupport.idleFor(1000);
		ShadowToast.reset();
		// After the restart, the next load is expected to return the server's login-required
		// message, which is shown as the toast.
		stubserver.StubServer.start();
		home.findViewById(R.id.home_the_news).performClick();
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
