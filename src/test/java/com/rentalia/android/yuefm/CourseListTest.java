/*
 * Tests CourseActivity, the course catalogue, against the stub server: rows for each course with
 * place, time and a status flag, the now and all tabs that filter them, and a row tap that opens
 * the course's detail page in a browser-view intent. Loads run asynchronously, so each check polls
 * child counts with TestSupport.idleUntil. There is no @Before, so each test starts the server
 * itself, and the failure test stops it and restarts it at the end.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.rentalia.android.yuefm.activity.CourseActivity;

/** The course catalogue (CourseActivity), as the course centre's sign-up prompt opens it. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

	/**
	 * Reads a TextView inside a given list row, since rows hold several labels with the same ids.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void bothTabsListCoursesAndARowOpensItsDetailPage() {
		TestSupport.startServer();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class);
		CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, start).setup().get();
		ListView list = activity.findViewById(R.id.course_listview);
		// Two children means both the running and the ended course were loaded and laid out.
		TestSupport.idleUntil(() -> list.getChildCount() == 2);
		View running = list.getChildAt(0);
		assertEquals("2024少年大学夏令营报名", text(running, R.id.course_item_title));
		assertEquals("活动地点: 实验中学", text(running, R.id.course_item_context_place));
		assertEquals("去报名", text(running, R.id.course_flag));
		assertEquals("已结束", text(list.getChildAt(1), R.id.course_flag));
		// The time label shows one date with year, month and day, followed by only the end day.
		assertTrue(text(running, R.id.course_item_context_time).matches("活动时间: \\d{4}年\\d\\d月\\d\\d日-\\d\\d日"));

		// Tapping the ended course fires an ACTION_VIEW intent whose address carries that course's
		// activeId, 502.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.school-portal.example/query/sndx_toActiveDetail.action?activeId=502", view.getDataString());

		// The now tab keeps only the running course, and the all tab brings both back.
		activity.findViewById(R.id.btn_course_now).performClick();
		TestSupport.idleUntil(() -> list.getChildCount() == 1);
		assertEquals("去报名", text(list.getChildAt(0), R.id.course_flag));
		activity.findViewById(R.id.btn_course_all).performClick();
		TestSupport.idleUntil(() -> list.getChildCount() == 2);
	}

	@Test
	public void tabsTappedAfterAFailedFirstLoadLeaveTheScreenUp() {
		TestSupport.startServer();
		((Runnable) System.getProperties().get("stubserver.stop")).run(); // no server: both loads fail
		CourseActivity activity = Robolectric.buildActivity(CourseActivity.class).setup().get();
		// The failed first load shows one toast; each later tab tap must toast rather than crash.
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 1);
		activity.findViewById(R.id.btn_course_now).performClick();
		TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		activity.findViewById(R.id.btn_course_all).performClick();
		// The third tap is checked without a wait, asserting the network error text is the latest
		// toast.
		assertEquals("网络错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// The server is started again so that later tests find it running.
		stubserver.StubServer.start();
	}
}
