/*
 * Drives the course centre page of HomeActivity under Robolectric against the stub server, which
 * setUp starts before each test. The screen tests sign in through TestSupport, build HomeActivity,
 * wait for its pager and tap the course radio. Task and course lists arrive asynchronously, so
 * every check first polls center_listview with TestSupport.idleUntil. Between steps, writes made
 * through Business change what the next reload lists, and helpers read back titles, both badges
 * and the intent started by the do-task button. Two tests skip the screen: one checks row
 * recycling in CourseCenterAdapter directly, the other a Java serialization round trip of
 * JSONResult and Course.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.rentalia.android.yuefm.activity.AddActiviFileAttivity;
import com.rentalia.android.yuefm.activity.CourseActivity;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.NameListActivity;
import com.rentalia.android.yuefm.adapter.CourseCenterAdapter;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

/** The student's course centre page of HomeActivity (CourseCenterFragment). */
@RunWith(RobolectricTestRunner.class)
public class CourseCentreTest {

	/**
	 * Both fields are set by openCourseCentre, so every helper below needs it to have run first in
	 * the test.
	 */
	private HomeActivity home;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Signs in, starts HomeActivity as the login screen does (no task count here) and taps 课程中心. */
	private void openCourseCentre(String phone) throws Exception {
		TestSupport.login(phone);
		// The plain Intent carries no taskCount extra, so the course badge must come from what the
		// page itself loads, which the first test checks as 2.
		home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		// The pager's adapter appears only after an asynchronous answer; tapping the radio before
		// that would find no course page to show.
		TestSupport.idleUntil(() -> home.homePager.getAdapter() != null);
		home.findViewById(R.id.home_hourse).performClick();
		// The list is looked up after the tap, once the course centre page's views exist.
		list = home.findViewById(R.id.center_listview);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private String pageBadge() {
		// The badge is read as the second child of the frame holding btn_station, so this depends
		// on that layout order.
		ViewGroup frame = (ViewGroup) home.findViewById(R.id.btn_station).getParent();
		return ((TextView) frame.getChildAt(1)).getText().toString();
	}

	private void tap(int position) {
		// The position is passed as both the position and the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private Intent doTask() {
		home.findViewById(R.id.btn_todo_task).performClick();
		// getNextStartedActivity consumes the recorded intent, so each call returns only the
		// activity started by this tap.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void missionsShowTheirContentAndDoTaskOpensTheirScreens() throws Exception {
		openCourseCentre(TestSupport.STUDENT);
		// Two rows means both missions of this student, one activity and one course, have loaded.
		TestSupport.idleUntil(() -> list.getCount() == 2);
		assertEquals("野外生存训练", text(R.id.tv_course_task_title));
		assertEquals("学会搭建帐篷", text(R.id.tv_course_center_target));
		// Only the leading "20" of a year is checked, so the test does not depend on the exact
		// date format.
		assertTrue(text(R.id.tv_course_time).startsWith("20"));
		assertEquals("2", pageBadge());
		assertEquals("2", home.cBadgeView.getText().toString());
		assertTrue(home.cBadgeView.isShown());

		// Tapping the second row switches the header to that mission, here the activity with its
		// profile prompt.
		tap(1);
		assertEquals("2024少年大学夏令营", text(R.id.tv_course_task_title));
		assertEquals("活动简介:", text(R.id.tv_course_center_profile_prompt));
		Intent words = doTask();
		assertEquals(NameListActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(301L, words.getLongExtra("activitySid", 0));

		// The words are written (as NameListActivity's chain does); coming back reloads the list.
		assertTrue(Business.save(3, "你好", 301, new ArrayList<File>(), 1002).isSuccess());
		// A result with isAddSure 1 for the started intent makes the page reload; the count drops
		// from 2 to 1 and both badges follow it.
		shadowOf(home).receiveResult(words, 0x101, new Intent().putExtra("isAddSure", 1));
		TestSupport.idleUntil(() -> list.getCount() == 1);
		assertEquals("1", pageBadge());
		assertEquals("1", home.cBadgeView.getText().toString());

		// With the activity mission gone, the remaining row is the course mission: type 2 and
		// ename 402.
		Intent course = doTask();
		assertEquals(AddActiviFileAttivity.class.getName(), course.getComponent().getClassName());
		assertEquals(2, course.getIntExtra("type", 0));
		assertEquals(402L, course.getLongExtra("ename", 0));
		// Building the target screen from the same intent shows the extras are enough for it to
		// find and show the course title.
		AddActiviFileAttivity add = Robolectric.buildActivity(AddActiviFileAttivity.class, course).setup().get();
		assertEquals("野外生存训练", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void anActivityMissionOpensItsActivity() throws Exception {
		// This account has only an activity mission, so the intent carries type 1 and the
		// activity's id 301 as ename.
		openCourseCentre("13800000002");
		TestSupport.idleUntil(() -> list.getCount() == 1);
		Intent intent = doTask();
		assertEquals(1, intent.getIntExtra("type", 0));
		assertEquals(301L, intent.getLongExtra("ename", 0));
		AddActiviFileAttivity add = Robolectric.buildActivity(AddActiviFileAttivity.class, intent).setup().get();
		assertEquals("2024少年大学夏令营", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("培养团队合作意识", ((TextView) add.findViewById(R.id.tv_target)).getText().toString());
	}

	@Test
	public void progressTabColoursCoursesByTimeAndShowsTheSelectedOne() throws Exception {
		openCourseCentre(TestSupport.STUDENT);
		TestSupport.idleUntil(() -> list.getCount() == 2);
		home.findViewById(R.id.center_btn_pros).performClick();
		// The task adapter also has two rows, so the wait checks the first row's name too; a count
		// alone would pass before the switch.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2
				&& ((TextView) list.getChildAt(0).findViewById(R.id.tv_center_item_name)).getText().equals("机器人编程"));
		TextView past = list.getChildAt(0).findViewById(R.id.tv_center_item_name);
		TextView next = list.getChildAt(1).findViewById(R.id.tv_center_item_name);
		// The earlier course is drawn grey and the following one black, and the header shows the
		// selected first course's target.
		assertEquals(0xFF999999, past.getCurrentTextColor());
		assertEquals(0xFF000000, next.getCurrentTextColor());
		assertEquals("掌握顺序与循环", text(R.id.tv_course_center_target));
		// The progress tab hides the do-task button.
		assertFalse(home.findViewById(R.id.btn_todo_task).isShown());

		tap(1);
		assertEquals("野外生存训练", text(R.id.tv_course_task_title));
		assertEquals("学会搭建帐篷", text(R.id.tv_course_center_target));
	}

	@Test
	public void aUserInNoRunningActivityIsPromptedToSignUp() throws Exception {
		String phone = "13700000009";
		// A freshly registered account, using the code the stub server recorded, is in no running
		// activity, so the page raises RegisterePromptDialog.
		Business.sendValidateCode(phone, 1);
		assertTrue(Business.register(stubserver.StubServer.lastCode(phone), phone, TestSupport.PASSWORD).isSuccess());
		openCourseCentre(phone);
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RegisterePromptDialog);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("你还未参加少年大学的课程", ((TextView) prompt.findViewById(R.id.that_text)).getText().toString());

		// The dialog's button opens CourseActivity and must also dismiss the dialog.
		prompt.findViewById(R.id.that_btn).performClick();
		assertEquals(CourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void aProgressRowWithoutCourseShowsNoCourseOfTheRecycledRow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Row 0 has a course and timeFlag 1; row 1 has only timeFlag 2 and no course.
		JSONArray rows = new JSONArray("[{\"course\":{\"title\":\"机器人编程\"},\"timeFlag\":1},{\"timeFlag\":2}]");
		CourseCenterAdapter adapter = new CourseCenterAdapter(
				rows, LayoutInflater.from(context), 3);
		ViewGroup parent = new FrameLayout(context);
		// Row 0's view is passed back as convertView for row 1, so the adapter must clear the name
		// and hide the time instead of keeping row 0's values.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("", ((TextView) row.findViewById(R.id.tv_center_item_name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_center_item_time).getVisibility());
	}

	@Test
	public void aProgressAnswerAndItsCourseWithTargetsSurviveSerialization() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		// Round-tripping the whole answer requires JSONResult and its record to be serializable.
		JSONResult result = copy(Business.findCourse(301));
		JSONObject json = result.getRecord().getJSONArray("courseDto").getJSONObject(0).getJSONObject("course");
		// A Course built from the nested course object must keep its target list through
		// serialization; the first target is compared with the JSON.
		Course course = copy(new Course(json));
		assertEquals(json.getJSONArray("courseTarget").getJSONObject(0).getString("target"), course.getCourseTarget().get(0).getTarget());
	}

	/** Writes the object with Java serialization and reads it back. */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T object) throws Exception {
		// Serialization runs in memory, and any non-serializable field in the graph makes
		// writeObject throw NotSerializableException, failing the test.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Goes to the progress tab, waits for its courses, and back: the task tab reloads the tasks. */
	private void reloadTasks() {
		home.findViewById(R.id.center_btn_pros).performClick();
		// The current adapter is captured so the wait ends only when the progress tab's new
		// adapter replaces the task one.
		Object shown = list.getAdapter();
		TestSupport.idleUntil(() -> list.getAdapter() != shown && list.getAdapter() != null);
		// Returning to the task tab is what triggers the task reload.
		home.findViewById(R.id.center_btn_course).performClick();
	}

	/** 张伟 writes an activity record, which gives the teacher a task; the teacher signs in again. */
	private long newTeacherTask() throws Exception {
		// Another account writes the record; the teacher then signs in again so the later Business
		// calls and the screen run as the teacher.
		TestSupport.login("13800000003");
		// optLong yields 0 when the answer has no sid.
		long record = Business.save(1, "收获很多", 301, new ArrayList<File>()).getRecord().optLong("sid");
		TestSupport.login(TestSupport.TEACHER);
		return record;
	}

	@Test
	public void reloadedTasksAreListedAndAnEmptyReloadLeavesNoDoTaskButton() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		// After these two saves as the teacher, the opened list is expected to hold no task.
		assertTrue(Business.save(4, "很好", 301, 1001, 7001).isSuccess());
		assertTrue(Business.save(4, "很好", 301, 1002, 7005).isSuccess());
		openCourseCentre(TestSupport.TEACHER);
		// A count of 0 cannot show that loading finished, so the wait is on the item click
		// listener the page sets once its tasks arrive.
		TestSupport.idleUntil(() -> list.getOnItemClickListener() != null);
		assertEquals(0, list.getCount());

		long record = newTeacherTask();
		reloadTasks();
		TestSupport.idleUntil(() -> home.findViewById(R.id.btn_todo_task).isShown());
		assertEquals(1, list.getCount());

		// A save that references the new record answers that task, so the next reload comes back
		// empty.
		assertTrue(Business.save(4, "很好", 301, 1003, record).isSuccess());
		reloadTasks();
		// An empty reload leaves the list with no adapter at all rather than an empty one, and the
		// do-task button is hidden.
		TestSupport.idleUntil(() -> list.getAdapter() == null);
		assertFalse(home.findViewById(R.id.btn_todo_task).isShown());

		// A new task after the empty reload must bring the row and the button back.
		newTeacherTask();
		reloadTasks();
		TestSupport.idleUntil(() -> home.findViewById(R.id.btn_todo_task).isShown());
		assertEquals(1, list.getCount());
		assertEquals("评价张伟的活动感悟", ((TextView) list.getChildAt(0).findViewById(R.id.tv_center_item_name)).getText().toString());
	}

	@Test
	public void theProgressTabLeavesNoTaskRowToTapBeforeItsCoursesCome() throws Exception {
		openCourseCentre(TestSupport.STUDENT);
		TestSupport.idleUntil(() -> list.getCount() == 2);
		home.findViewById(R.id.center_btn_pros).performClick();
		// The task rows stayed, and a tap on one went to the progress tab's adapter, not built yet.
		assertEquals(null, list.getAdapter());
		TestSupport.idleUntil(() -> list.getAdapter() != null); // the courses come within the test
	}
}
