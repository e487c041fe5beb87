/*
 * Drives the student's profile list, the records screen of one activity and the picture viewer
 * under Robolectric, against a stub server started before each test. Each test signs in through
 * TestSupport, builds an activity, waits with idleUntil for its asynchronous load to fill a
 * PullToRefreshListView, and then reads rows by adapter position, where position 0 is the refresh
 * header. Seed data is written with Business.save as whoever is signed in, so a test that writes
 * as the teacher or another student signs the student back in before opening a screen. Restarting
 * the stub server ends the session, which produces the refused loads, and pull imitates a finger
 * drag to start a reload.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.ShowPictureActivity;
import com.rentalia.android.yuefm.activity.WithMyfilesActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.fragment.MyprofileFragment;

/** Student profile (MyprofileFragment), records of an activity (WithMyfilesActivity), picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRecordsTest {

	/**
	 * Sid of the seeded camp. The Business.save calls use it as the target activity, records()
	 * sends it as activitySid, and the profile row is expected to hand this same value to
	 * WithMyfilesActivity.
	 */
	private static final long CAMP = 301;

	@Before
	public void setUp() {
		// The counts asserted below, such as two courses and two growth records, hold only if each
		// test sees the seeded data plus its own saves, so a server is started before every test.
		TestSupport.startServer();
	}

	@Test
	public void profileShowsActivityWithEvaluationAndOpensItsRecordsAndPictures() throws Exception {
		// The evaluation is written while the teacher is signed in, and home() signs the student
		// in afterwards, because Business.save stores a record for whoever holds the session.
		TestSupport.login(TestSupport.TEACHER);
		assertTrue(Business.save(4, "积极合作", CAMP, 1001, 7001).isSuccess());
		HomeActivity home = home(TestSupport.STUDENT);
		PullToRefreshListView list = profile(home);
		// Row 1 is the first activity, because the pull-to-refresh header takes position 0.
		View row = row(list, 1);
		// The courses, growth and message counts are compared as the text the row shows, together
		// with the line that names the evaluating teacher.
		assertEquals(Arrays.asList("2024少年大学夏令营", "2", "2", "1", "导师陈静的评价"), texts(row, R.id.tv_activity_name,
				R.id.tv_course_number, R.id.tv_grow_number, R.id.tv_message_number, R.id.tv_teacher_say_who));
		// texts returns a List whose toString ends in "]". That is why the check is endsWith on
		// the content plus "]": it allows anything the row puts before the content.
		assertTrue(texts(row, R.id.tv_speech_content).toString().endsWith("这次夏令营让我学会了合作]"));
		assertTrue(texts(row, R.id.tv_teacher_say_content).toString().endsWith("积极合作]"));

		row.findViewById(R.id.img_activtes).performClick();
		// Tapping the picture strip starts the viewer. It gets every picture of the activity
		// across its records and starts at index 0.
		Intent viewer = shadowOf(home).getNextStartedActivity(); // at the first of all the activity's pictures
		assertEquals(ShowPictureActivity.class.getName(), viewer.getComponent().getClassName());
		// The path array and the start index are joined into one string, so a single assertion
		// checks the order of the paths and the index. The -1 default would show up if "press"
		// were missing.
		assertEquals("[/upload/record/7001_1.jpg, /upload/record/7002_1.jpg, /upload/record/7002_2.jpg] 0",
				Arrays.toString(viewer.getStringArrayExtra("imgPath")) + " " + viewer.getIntExtra("press", -1));

		// Position 1 matches the header offset used by row(). The click opens the records screen
		// for the activity's sid and title.
		list.getRefreshableView().performItemClick(row, 1, 1);
		Intent records = shadowOf(home).getNextStartedActivity();
		assertEquals(WithMyfilesActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(CAMP, records.getLongExtra("activitySid", 0));
		assertEquals("2024少年大学夏令营", records.getStringExtra("activityTitle"));
	}

	@Test
	public void searchFiltersClearingReloadsPullRefreshesAndRefusalToasts() throws Exception {
		HomeActivity home = home(TestSupport.STUDENT);
		PullToRefreshListView list = profile(home);
		View noCourse = home.findViewById(R.id.include_nocourse);
		EditText box = (EditText) home.findViewById(R.id.edt_myprofile_input);
		// A search for a term that matches no activity hides the list and shows the no-course
		// layout in its place.
		box.setText("冬令营");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.idleUntil(() -> noCourse.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		// Only the text is cleared here, with no search action, yet the full list comes back, so
		// emptying the box by itself reloads.
		box.setText("");
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, noCourse.getVisibility());

		// The student adds a growth record of its own (type 1). After a pull, the growth count
		// rises from 2 to 3.
		assertTrue(Business.save(1, "我学会了搭帐篷", CAMP, 1001, 0).isSuccess());
		pull(list);
		// The regex matches the list string "[3, ...我学会了搭帐篷]", checking the new count and the
		// newest speech text at once.
		assertTrue(texts(row(list, 1), R.id.tv_grow_number, R.id.tv_speech_content).toString().matches("\\[3, .*我学会了搭帐篷]"));

		// A restarted server no longer knows the session, so the pull gets the login toast and the
		// row keeps the count 3 it already showed.
		stubserver.StubServer.start(); // the session ends: the refresh is refused
		pull(list);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("[3]", texts(row(list, 1), R.id.tv_grow_number).toString());
	}

	@Test
	public void activityWithoutRecordsOnlyToasts() throws Exception {
		// This account's only activity has no records. The row click gives a toast and starts
		// nothing, so getNextStartedActivity returns null.
		HomeActivity home = home("13800000003");
		profile(home).getRefreshableView().performItemClick(row(profile(home), 1), 1, 1);
		assertEquals("没有可供查看的记录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void recordsShowCoursesWithEvaluationAndWordsWithAvatarAndRefresh() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// With recordSid 0, records() sends no recordSid extra, so the screen lists every record
		// of the camp.
		PullToRefreshListView list = records(0);
		// Row 1 is the message row and row 2 the course record. The message row shows the sender,
		// the activity name and the words.
		View words = row(list, 1);
		assertEquals(Arrays.asList("李华对你说", "2024少年大学夏令营", "小明总是乐于助人"),
				texts(words, R.id.tv_course_title_my, R.id.tv_course_type_my, R.id.tv_cours_content_my));
		// The avatar arrives asynchronously. The wait lasts until the ImageView holds a bitmap
		// decoded from the sender's avatar path instead of the placeholder.
		TestSupport.idleUntil(() -> loadedFrom(words.findViewById(R.id.myprofile_head), "/pic/avatar/1002.jpg"));
		View course = row(list, 2);
		assertEquals(Arrays.asList("课程:机器人编程", "导师陈静的评价"),
				texts(course, R.id.tv_course_title_my, R.id.course_detailed_teacher_who));
		assertTrue(texts(course, R.id.course_detailed_teacher_say).toString().endsWith("王小明上课认真，动手能力强]"));
		// The flow layout holds one view per picture of the course record, two here. The picture
		// test below taps the second of them.
		assertEquals(2, ((ViewGroup) course.findViewById(R.id.course_detailed_flowlayout)).getChildCount());

		// Another student leaves a message (type 3) under their own session. The viewer then signs
		// back in before the pull, because the list loads for whoever is signed in.
		TestSupport.login("13800000002");
		assertTrue(Business.save(3, "一起加油", CAMP, 1001, 0).isSuccess());
		TestSupport.login(TestSupport.STUDENT);
		pull(list);
		// The new message takes row 1, ahead of the older one.
		assertEquals("[一起加油]", texts(row(list, 1), R.id.tv_cours_content_my).toString());

		stubserver.StubServer.start(); // the session ends: a refused refresh stops and keeps the rows
		pull(list);
		assertEquals("[一起加油]", texts(row(list, 1), R.id.tv_cours_content_my).toString());
	}

	@Test
	public void recordSidShowsOnlyThatRecord() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		PullToRefreshListView words = records(7004);
		// A recordSid cuts the list down to that one record, so the adapter counts the header, one
		// row and the footer.
		assertEquals(3, words.getRefreshableView().getCount()); // header, one row, footer
		assertEquals("[李华对你说]", texts(row(words, 1), R.id.tv_course_title_my).toString());
		// a course record is found by the sid of its evaluation (the one a message names)
		PullToRefreshListView course = records(7003);
		assertEquals(3, course.getRefreshableView().getCount());
		assertEquals("[课程:机器人编程]", texts(row(course, 1), R.id.tv_course_title_my).toString());
	}

	@Test
	public void tappedPictureOpensViewerAtItLoadedFromPictureHost() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		PullToRefreshListView list = records(0);
		((ViewGroup) row(list, 2).findViewById(R.id.course_detailed_flowlayout)).getChildAt(1).performClick();
		// The list's context is the WithMyfilesActivity that inflated it, which is where the
		// tapped picture started the viewer. Child 1 is the second picture of the record.
		Intent intent = shadowOf((WithMyfilesActivity) list.getContext()).getNextStartedActivity();
		// The viewer is built from the exact intent that was started, so it gets the same path
		// array and press index the tap produced.
		ShowPictureActivity viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup().get();
		TextView counter = (TextView) viewer.findViewById(R.id.tv_prompt_number);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpager_show_picture);
		// The counter is 1-based "current/total", so index 1 of two pictures reads "2/2".
		assertEquals("2/2", counter.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// the pager asks for the tapped page first
		TestSupport.idleUntil(() -> loadedFrom(pager.getChildAt(0), "/upload/record/7002_2.jpg")
				&& loadedFrom(pager.getChildAt(1), "/upload/record/7002_1.jpg"));
		// Moving to page 0 makes the counter read "1/2", so the counter follows page changes as
		// well as the starting index.
		pager.setCurrentItem(0);
		assertEquals("1/2", counter.getText().toString());
	}

	private static HomeActivity home(String phone) throws Exception {
		// Signs in as the given phone, then builds HomeActivity and waits until the profile list
		// exists and has children.
		TestSupport.login(phone);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		// The null check comes first because the profile fragment's view is not there at once, and
		// profile() only casts what findViewById returns.
		TestSupport.idleUntil(() -> home.findViewById(R.id.myprofile_listview) != null
				&& profile(home).getRefreshableView().getChildCount() > 0);
		return home;
	}

	private static PullToRefreshListView profile(HomeActivity home) {
		return (PullToRefreshListView) home.findViewById(R.id.myprofile_listview);
	}

	/** Opens the camp's records as a profile row does (a message row adds recordSid). */
	private static PullToRefreshListView records(long recordSid) {
		Intent intent = new Intent().putExtra("activitySid", CAMP).putExtra("activityTitle", "2024少年大学夏令营");
		// A recordSid of 0 means no extra at all, which is the case of a plain profile row. Only a
		// message row sends one.
		if (recordSid != 0) {
			intent.putExtra("recordSid", recordSid);
		}
		WithMyfilesActivity screen = Robolectric.buildActivity(WithMyfilesActivity.class, intent).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview_with_myfiles);
		// At least one child means the load has reached the adapter, since the header alone
		// appears only once the adapter is set.
		TestSupport.idleUntil(() -> list.getRefreshableView().getChildCount() > 0);
		return list;
	}

	/** List item n sits at position n (the pull-to-refresh header is position 0). */
	private static View row(PullToRefreshListView list, int position) {
		// ListView children cover only the visible rows, so the child index is the adapter
		// position minus the first visible position. A row that is off screen gives null or
		// another row.
		return list.getRefreshableView().getChildAt(position - list.getRefreshableView().getFirstVisiblePosition());
	}

	/** Row n of the list's adapter (0 is the header), drawn now: the list lays it out only as the refresh scrolls back. */
	private static View shown(PullToRefreshListView list, int position) {
		// Builds a fresh view from the adapter with no convertView. Its text reflects the
		// adapter's data even when the list has not laid out its children after the refresh.
		return list.getRefreshableView().getAdapter().getView(position, null, list.getRefreshableView());
	}

	private static java.util.List<String> texts(View row, int... ids) {
		// Every id must name a TextView inside row, or the cast fails. The result keeps the order
		// of the ids.
		return Arrays.stream(ids).mapToObj(id -> ((TextView) row.findViewById(id)).getText().toString()).toList();
	}

	/** The ImageView shows the bitmap the loader decoded from that picture, not the placeholder. */
	private static boolean loadedFrom(View view, String path) {
		// The instanceof test makes a placeholder drawable return false instead of failing the
		// cast. String.valueOf turns a missing path into "null", and the suffix test then fails
		// instead of throwing.
		return ((ImageView) view).getDrawable() instanceof BitmapDrawable && String.valueOf(shadowOf(
				((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap()).getCreatedFromPath()).endsWith(path);
	}

	/** Pulls the list down from its top as a finger does, and waits for the refresh to end. */
	private static void pull(PullToRefreshListView view) {
		// Every event carries the same time t. The finger goes down at y=10, moves in 20 px steps
		// to 890 and lifts at y=900, so the view sees one continuous downward drag from the top.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 900; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
		// This is checked straight after the up event, so a gesture that did not start a refresh
		// fails here instead of passing the wait below at once.
		assertTrue(view.isRefreshing());
		TestSupport.idleUntil(() -> !view.isRefreshing());
	}

	@Test
	public void refreshAfterARefusedFirstLoadShowsRecordsAndAFailedCallEndsIt() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// The server is restarted after sign-in, so the screen's first load finds the session
		// gone.
		stubserver.StubServer.start(); // the session ends: the first load is refused
		WithMyfilesActivity screen = Robolectric.buildActivity(WithMyfilesActivity.class,
				new Intent().putExtra("activitySid", CAMP).putExtra("activityTitle", "2024少年大学夏令营")).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listview_with_myfiles);
		// Only the closing progress dialog shows that the refused load is over. Per the comment,
		// no rows and no adapter are left to wait on.
		TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // no list, no adapter
		// Signing in again lets the pull's reload be accepted, proving a screen whose first load
		// failed can still fill by refresh.
		TestSupport.login(TestSupport.STUDENT);
		pull(list);
		// shown() is used instead of row(), because the list has not laid out children after
		// filling from an empty state.
		assertEquals("[李华对你说]", texts(shown(list, 1), R.id.tv_course_title_my).toString());

		((Runnable) System.getProperties().get("stubserver.stop")).run(); // no server: the call fails
		// With the server stopped the call itself fails, which gives the network-error toast
		// instead of the login toast.
		pull(list);
		assertEquals("网络错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// The server is started again after the stop above.
		stubserver.StubServer.start();
	}

	@Test
	public void refreshAfterARefusedFirstLoadShowsTheRows() throws Exception {
		HomeActivity home = home(TestSupport.STUDENT);
		stubserver.StubServer.start(); // the session ends: a new profile page's first load is refused
		// A second profile page, added after the session ended, so its first load is the refused
		// one. commitNow makes its view exist before the next line.
		MyprofileFragment page = new MyprofileFragment();
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		// The toast is the only sign that the refused first load has finished.
		TestSupport.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.login(TestSupport.STUDENT);
		// The list is taken from the new page's own view, because HomeActivity already holds a
		// profile list with the same id.
		PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.myprofile_listview);
		pull(list);
		assertEquals("[2024少年大学夏令营]", texts(shown(list, 1), R.id.tv_activity_name).toString());
	}

	@Test
	public void emptyRefreshKeepsTheShownRowsOpeningTheirRecords() throws Exception {
		HomeActivity home = home(TestSupport.STUDENT);
		PullToRefreshListView list = profile(home);
		EditText box = (EditText) home.findViewById(R.id.edt_myprofile_input);
		// The search matches nothing and hides the list.
		box.setText("冬令营");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.idleUntil(() -> list.getVisibility() == View.GONE);
		// Moving the pager away and back shows the page again with all activities, while its
		// search is kept for the next refresh.
		home.homePager.setCurrentItem(1);
		home.homePager.setCurrentItem(0); // shown again: all activities, while a refresh repeats the search
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// The refresh repeats the search, which finds nothing. The rows already shown must stay,
		// and a click on row 1 must still carry CAMP.
		pull(list);
		list.getRefreshableView().performItemClick(row(list, 1), 1, 1);
		assertEquals(CAMP, shadowOf(home).getNextStartedActivity().getLongExtra("activitySid", 0));
	}
}
