/*
 * Exercises the teacher's side of the app: signing in, the pinyin-sorted student list, a student's
 * activities and records, the evaluation screen and the course-centre tasks. Screens are chained
 * by capturing each started intent with shadowOf and building the next activity from it, so extras
 * such as userSid, targetSid, type and ename flow exactly as the app sends them. Waits use
 * idleUntil on visible state: a loaded list, a filled weather field, a dialog of a given class.
 * texts flattens a view tree into a "|"-joined string of visible text, so assertions can match
 * whole rows with contains or a regex. save drives the form to its success dialog and checks the
 * screen closes with result 257.
 */
package com.rentalia.android.yuefm;

import static com.rentalia.android.yuefm.TestSupport.TEACHER;
import static com.rentalia.android.yuefm.TestSupport.idleFor;
import static com.rentalia.android.yuefm.TestSupport.idleUntil;
import static com.rentalia.android.yuefm.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.yuefm.activity.EvaluateStudentActivity;
import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.LoginForMobileActivity;
import com.rentalia.android.yuefm.activity.MyprofileActivity;
import com.rentalia.android.yuefm.activity.NameListActivity;
import com.rentalia.android.yuefm.activity.WithMyfilesActivity;
import com.rentalia.android.yuefm.adapter.StudentListAdapter;
import com.rentalia.android.yuefm.domain.OCUser;
import com.rentalia.android.yuefm.domain.SortModel;
import com.rentalia.android.yuefm.fragment.StudentListFragment;
import com.rentalia.android.yuefm.fragment.TeacherAddFileFragment;
import com.rentalia.android.yuefm.view.ListViewDialog;
import com.rentalia.android.yuefm.view.RegisterePromptDialog;

/** The teacher's jobs: students 王小明 1001, 李华 1002, 张伟 1003 in activity 301. */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void teacherSignsInToStudentFilesAndTeacherPages() throws Exception {
		// Signs in through the real login form instead of TestSupport.login, so the home screen is
		// built from the intent the login screen starts.
		LoginForMobileActivity login = Robolectric.buildActivity(LoginForMobileActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_login_phone)).setText(TEACHER);
		((TextView) login.findViewById(R.id.et_login_password)).setText(TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only after the sign-in call returns, so its started intent is
		// ready once isFinishing is true.
		idleUntil(login::isFinishing);
		HomeActivity home = home(shadowOf(login).getNextStartedActivity());
		// A teacher's home shows a student-choosing title and a student-files tab label.
		assertEquals("选择学生", text(home.getActionBar().getCustomView(), R.id.tv_action_layout_tile));
		assertEquals("学生档案", text(home.getWindow().getDecorView(), R.id.home_myprofile));
		// Pages 0 and 2 of the pager adapter are the teacher's fragments, the student list and the
		// add-file page.
		assertTrue(home.homeTabPagerAdapter.getItem(0) instanceof StudentListFragment);
		assertTrue(home.homeTabPagerAdapter.getItem(2) instanceof TeacherAddFileFragment);
		// The badge counts the teacher's open tasks. It is the same two that the course-centre
		// test lists.
		assertEquals("2", home.cBadgeView.getText().toString()); // open tasks
	}

	@Test
	public void studentListSortedByPinyinOpensStudentsFiles() throws Exception {
		HomeActivity home = home(null);
		ListView students = home.findViewById(R.id.lv_student_list);
		// All three students must be drawn before rows can be read by position.
		idleUntil(() -> students.getChildCount() == 3);
		// Each row shows its sort letter, the name and the school, and the rows come in letter
		// order L, W, Z.
		assertEquals("L|李华|实验中学|W|王小明|实验中学|Z|张伟|实验中学|", texts(students));
		// Avatars arrive asynchronously. The wait lasts until row 1 has left the placeholder,
		// while row 2 keeps it because that student has no picture.
		idleUntil(() -> avatar(students, 1) != R.drawable.img_head_portrait);
		assertEquals(R.drawable.img_head_portrait, avatar(students, 2)); // 张伟 has none
		View sideBar = home.findViewById(R.id.sidebar_student_list);
		// y = 25.5/27 of the bar's height is the middle of band 25 (0-based) when the bar is cut
		// into 27 equal bands.
		touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getHeight() * 25.5f / 27); // "Z"
		idleFor(100);
		// The touch selects the first row under that letter, position 2.
		assertEquals(2, students.getSelectedItemPosition());

		students.performItemClick(row(students, 1), 1, 1);
		// The row click started MyprofileActivity for that student, and it is built from that
		// intent.
		MyprofileActivity files = Robolectric.buildActivity(MyprofileActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		ListView activities = list(files, R.id.myprofile_listview);
		idleUntil(() -> loaded(activities));
		// The search box is hidden when the teacher views one student's files.
		assertEquals(View.GONE, files.findViewById(R.id.layout_profile_search).getVisibility());
		assertTrue(texts(activities).startsWith("2024少年大学夏令营|"));

		activities.performItemClick(row(activities, 1), 1, 1);
		ListView recordList = list(withMyfiles(shadowOf(files).getNextStartedActivity()), R.id.listview_with_myfiles);
		// The records screen shows this student's records, so the userSid from the student list
		// went through MyprofileActivity to WithMyfilesActivity.
		assertTrue(texts(recordList).contains("今天让机器人走出了直线|导师陈静的评价|")); // 王小明's, 1001 handed on
	}

	@Test
	public void teacherEvaluatesCourseRecordAndBothSeeIt() throws Exception {
		login(TEACHER);
		// Opens the records of student 1002 in activity 301 as the teacher.
		WithMyfilesActivity with = withMyfiles(records(1002L));
		ListView recordList = list(with, R.id.listview_with_myfiles);
		// Row 1 is that student's course record, which has not been evaluated yet and so shows the
		// evaluate button.
		row(recordList, 1).findViewById(R.id.btn_with_myprofile_to_evaluation).performClick();
		EvaluateStudentActivity evaluate = evaluate(shadowOf(with).getNextStartedActivity());
		// The form shows the course, its time, the target, the title and the student's own text,
		// in this order.
		assertTrue(texts(evaluate.findViewById(R.id.layout_wai))
				.matches("机器人编程\\|时间:\\|.*\\|能否独立完成小程序\\|李华的课程评价\\|我负责编写了转弯程序\\|"));
		save(evaluate, "转弯程序写得很清楚");

		// A drag of five touch events on the list, from y=10 down to 800, starts the refresh that
		// shows the saved evaluation.
		View pull = with.findViewById(R.id.listview_with_myfiles);
		for (int[] m : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } }) {
			touch(pull, m[0], m[1]);
		}
		// The teacher's name is padded with full-width spaces before the comment, and the
		// comparison keeps them exactly.
		String shown = "我负责编写了转弯程序|导师陈静的评价|陈静　　　　　 转弯程序写得很清楚|";
		idleUntil(() -> texts(recordList).contains(shown));
		// Once the record is evaluated, its evaluate button is gone.
		assertFalse(texts(recordList).contains("写评价"));

		// Signed in as that student, the same evaluation text appears in their own records.
		login("13800000002");
		assertTrue(texts(list(withMyfiles(records(0)), R.id.listview_with_myfiles)).contains(shown));
	}

	@Test
	public void activityRowEvaluationRefusesShortCommentThenShowsOnResume() throws Exception {
		login(TEACHER);
		// The controller is kept so the screen can later be paused and resumed.
		ActivityController<MyprofileActivity> files = Robolectric.buildActivity(MyprofileActivity.class,
				new Intent().putExtra("userSid", 1001L)).setup();
		ListView activities = list(files.get(), R.id.myprofile_listview);
		idleUntil(() -> loaded(activities));
		// Row 1 is the activity with the student's own text, and its button opens the activity
		// evaluation.
		row(activities, 1).findViewById(R.id.btn_myprofile_to_evaluation).performClick();
		EvaluateStudentActivity evaluate = evaluate(shadowOf(files.get()).getNextStartedActivity());
		assertTrue(texts(evaluate.findViewById(R.id.layout_wai)).contains("是否积极参与团队活动|王小明的活动评价|这次夏令营让我学会了合作|"));
		assertEquals(1, ((ViewGroup) evaluate.findViewById(R.id.layou_add_img_teaher)).getChildCount());

		((TextView) evaluate.findViewById(R.id.tv_add_file_message_teach)).setText("很好");
		// A two-character comment is refused with a toast, and nothing is saved.
		shadowOf(evaluate).clickMenuItem(R.id.menu_opt_seve);
		assertEquals("请输入正确的评语再保存", ShadowToast.getTextOfLatestToast());
		save(evaluate, "很好的感悟");
		// The list reloads on resume, which is how the new evaluation reaches it without a pull.
		files.pause().resume();
		idleUntil(() -> texts(activities).contains("导师陈静的评价|陈静　　　　　很好的感悟|"));
		// The evaluated activity no longer offers its evaluate button.
		assertFalse(texts(activities).contains("去评价"));
		// a course record the teacher has evaluated offers no button either
		assertFalse(texts(list(withMyfiles(records(1001L)), R.id.listview_with_myfiles)).contains("写评价"));
	}

	@Test
	public void studentWhoWroteNothingCannotBeEvaluated() throws Exception {
		login(TEACHER);
		// Type 1 with ename 301 asks to evaluate the activity itself, for the student who has no
		// record in it.
		EvaluateStudentActivity evaluate = Robolectric.buildActivity(EvaluateStudentActivity.class, new Intent()
				.putExtra("targetSid", 1003L).putExtra("ename", 301L).putExtra("type", 1).putExtra("targetName", "张伟"))
				.setup().get();
		// The screen finishes on its own with a toast, because there is nothing to evaluate.
		idleUntil(evaluate::isFinishing);
		assertEquals("当前学生无活动记录", ShadowToast.getTextOfLatestToast());
		// A save on the finished screen neither refuses nor succeeds: the last toast is unchanged
		// and no prompt dialog opens.
		shadowOf(evaluate).clickMenuItem(R.id.menu_opt_seve); // nothing to evaluate: no refusal, no save
		idleFor(500);
		assertEquals("当前学生无活动记录", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof RegisterePromptDialog);
	}

	@Test
	public void teacherAddFileChoosesItemAndStudentThenEvaluates() throws Exception {
		HomeActivity home = home(null);
		// Page 2 is the teacher's add-file page.
		home.homePager.setCurrentItem(2);
		TextView item = home.findViewById(R.id.sp_choice_course_activity);
		TextView student = home.findViewById(R.id.tv_evaluate_student);
		// Choosing a student before an activity only shows a prompt dialog.
		student.performClick();
		assertEquals("请先选择活动", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.that_text));

		// The click is repeated inside the wait, because the choice dialog opens only after the
		// items have loaded.
		idleUntil(() -> {
			item.performClick(); // the list dialog is there once the items have loaded
			return ShadowDialog.getLatestDialog() instanceof ListViewDialog;
		});
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView options = choices.findViewById(R.id.listview_dialog);
		idleUntil(() -> options.getChildCount() == 3);
		assertEquals("2024少年大学夏令营|机器人编程|野外生存训练|", texts(options));
		// Row 1 picks the course, and the sure button confirms it into the text view.
		options.performItemClick(row(options, 1), 1, 1);
		choices.findViewById(R.id.layout_listview_dialog_sure).performClick();
		idleUntil(() -> "机器人编程".equals(item.getText().toString()));
		// Next with no student chosen only gives a toast.
		home.findViewById(R.id.btn_add_file_teacher_next).performClick();
		assertEquals("请选择一个同学评价", ShadowToast.getTextOfLatestToast());

		student.performClick();
		// The student click starts NameListActivity for a result. The request is captured so its
		// result can be handed back later.
		IntentForResult toNames = shadowOf(home).getNextStartedActivityForResult();
		NameListActivity names = Robolectric.buildActivity(NameListActivity.class, toNames.intent).setup().get();
		ListView nameList = names.findViewById(R.id.country_lvcountry);
		idleUntil(() -> nameList.getChildCount() == 3);
		assertEquals("L|李华|W|王小明|Z|张伟|", texts(nameList));
		// Row 0 is the first name under L. Its confirm dialog sets result 0x11 (17).
		nameList.performItemClick(row(nameList, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_sure).performClick();
		assertEquals(0x11, shadowOf(names).getResultCode());
		// Hands the name list's result to the home screen, which then shows the chosen student.
		shadowOf(home).receiveResult(toNames.intent, 0x11, shadowOf(names).getResultIntent());
		assertEquals("李华", student.getText().toString());

		home.findViewById(R.id.btn_add_file_teacher_next).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EvaluateStudentActivity.class.getName(), next.getComponent().getClassName());
		// The course path sends type 2 with ename 401, the chosen course, where the activity path
		// above used type 1 with 301.
		assertEquals("1002 2 401 李华", next.getLongExtra("targetSid", 0) + " " + next.getIntExtra("type", 0) + " "
				+ next.getLongExtra("ename", 0) + " " + next.getStringExtra("targetName"));
	}

	@Test
	public void courseCentreTaskOpensEvaluationAndLeavesWhenDone() throws Exception {
		HomeActivity home = home(null);
		// Page 3 is the course centre.
		home.homePager.setCurrentItem(3);
		ListView tasks = home.findViewById(R.id.center_listview);
		idleUntil(() -> tasks.getChildCount() == 2);
		assertEquals("评价王小明的活动感悟|评价李华的《机器人编程》课程记录|", texts(tasks));
		// The target line shows the selected task, the first one by default. Clicking row 1
		// switches it, and row 0 switches it back before the task is done.
		assertEquals("是否积极参与团队活动", text(home.getWindow().getDecorView(), R.id.tv_course_center_target));
		assertEquals("2", home.cBadgeView.getText().toString());
		tasks.performItemClick(row(tasks, 1), 1, 1);
		assertEquals("能否独立完成小程序", text(home.getWindow().getDecorView(), R.id.tv_course_center_target));
		tasks.performItemClick(row(tasks, 0), 0, 0);

		home.findViewById(R.id.btn_todo_task).performClick();
		// Doing the task starts the evaluation for a result, so the centre learns when it is done.
		IntentForResult toEvaluate = shadowOf(home).getNextStartedActivityForResult();
		EvaluateStudentActivity evaluate = evaluate(toEvaluate.intent);
		assertTrue(texts(evaluate.findViewById(R.id.layout_wai)).contains("王小明的活动评价|这次夏令营让我学会了合作|"));
		save(evaluate, "合作意识很强");
		// The evaluation's result code and intent are passed back by hand. After that the list
		// drops to one task and the badge to 1.
		shadowOf(home).receiveResult(toEvaluate.intent, shadowOf(evaluate).getResultCode(), shadowOf(evaluate).getResultIntent());
		idleUntil(() -> tasks.getAdapter().getCount() == 1);
		assertEquals("1", home.cBadgeView.getText().toString());
	}

	/** HomeActivity started with the login screen's intent, or as the signed-in teacher; its pages built. */
	private static HomeActivity home(Intent intent) throws Exception {
		// A null intent means no login screen was used, so the teacher is signed in directly.
		if (intent == null) {
			login(TEACHER);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// The pager adapter exists only after setup has built the pages, and tests reach into it
		// and into homePager.
		idleUntil(() -> home.homeTabPagerAdapter != null);
		return home;
	}

	/** What MyprofileActivity sends for that student's records in activity 301. */
	private static Intent records(long userSid) {
		// Activity 301 and its title, plus the student whose records the teacher or student is
		// opening.
		return new Intent().putExtra("activitySid", 301L).putExtra("activityTitle", "2024少年大学夏令营").putExtra("userSid", userSid);
	}

	private static WithMyfilesActivity withMyfiles(Intent intent) {
		WithMyfilesActivity with = Robolectric.buildActivity(WithMyfilesActivity.class, intent).setup().get();
		// Waits for a real row beyond the header and footer, so tests can read rows straight away.
		idleUntil(() -> loaded(list(with, R.id.listview_with_myfiles)));
		return with;
	}

	private static EvaluateStudentActivity evaluate(Intent intent) {
		EvaluateStudentActivity evaluate = Robolectric.buildActivity(EvaluateStudentActivity.class, intent).setup().get();
		// The weather field fills once the record details have loaded, which marks the form as
		// ready.
		idleUntil(() -> ((TextView) evaluate.findViewById(R.id.tv_weather)).length() > 0);
		return evaluate;
	}

	/** Types the comment, saves and confirms the success dialog, which closes the screen with result 257. */
	private static void save(EvaluateStudentActivity evaluate, String comment) {
		((TextView) evaluate.findViewById(R.id.tv_add_file_message_teach)).setText(comment);
		// Saving goes through the options menu item. The success dialog arrives asynchronously.
		shadowOf(evaluate).clickMenuItem(R.id.menu_opt_seve);
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RegisterePromptDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("提交成功", text(done.getWindow().getDecorView(), R.id.that_text));
		// Confirming the dialog is what finishes the screen with result 257.
		done.findViewById(R.id.that_btn).performClick();
		assertTrue(evaluate.isFinishing());
		assertEquals(257, shadowOf(evaluate).getResultCode());
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** A pull-to-refresh list showing at least one item besides its header and footer rows. */
	private static boolean loaded(ListView list) {
		// Count > 2 because the adapter always counts the header and footer rows. The child check
		// makes sure something is drawn.
		return list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 0;
	}

	private static View row(ListView list, int position) {
		// Child index = adapter position minus first visible position, as ListView keeps children
		// only for visible rows.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int avatar(ListView students, int position) {
		// The resource the avatar drawable came from, so the placeholder can be told apart from a
		// loaded picture.
		return shadowOf(((ImageView) row(students, position).findViewById(R.id.img_student_list_head)).getDrawable())
				.getCreatedFromResId();
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x is fixed at 5, so only y matters, and every event in a sequence gets its own time.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the shown, non-empty text views under root, each followed by "|". */
	private static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		// Hidden views and empty text views are skipped, so a button the row hides does not show
		// up in the string.
		if (root instanceof TextView && root.isShown() && ((TextView) root).length() > 0) {
			sb.append(((TextView) root).getText()).append('|');
		}
		// Children are walked depth-first in order, so the string follows the layout's own order
		// of views.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) root).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test
	public void refusedProfileRefreshEndsAndSideBarBeforeNamesLoadStays() throws Exception {
		login(TEACHER);
		MyprofileActivity files = Robolectric.buildActivity(MyprofileActivity.class, new Intent().putExtra("userSid", 1001L))
				.setup().get();
		PullToRefreshListView pull = files.findViewById(R.id.myprofile_listview);
		idleUntil(() -> loaded(pull.getRefreshableView()));
		// Restarting ends the teacher's session, so both the refresh below and the name list's
		// load are refused.
		stubserver.StubServer.start(); // the session ends: the refresh and the name list are refused
		for (int[] m : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } }) {
			touch(pull, m[0], m[1]);
		}
		assertTrue(pull.isRefreshing());
		// A refused refresh must still end the refreshing state.
		idleUntil(() -> !pull.isRefreshing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		NameListActivity names = Robolectric.buildActivity(NameListActivity.class, new Intent().putExtra("type", 1)
				.putExtra("sid", 301L)).setup().get();
		// Two toasts: the refused refresh and the name list's refused load.
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		View sideBar = names.findViewById(R.id.sidrbar);
		// Touching the side bar's middle while no names are loaded must leave the screen running.
		touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getHeight() / 2f);
		assertFalse(names.isFinishing());
	}

	@Test
	public void aStudentWithoutUserInfoDoesNotStopTheListDrawing() throws Exception {
		SortModel li = new SortModel();
		li.setName("李华");
		li.setSortLetters("L");
		// User 1004 comes first and has no userInfo. The row for 李华 must still show the school of
		// user 1002, so the lookup gets past the bare entry without failing.
		List<OCUser> users = Arrays.asList(
				new OCUser(new JSONObject("{\"id\":1004}")),
				new OCUser(new JSONObject("{\"id\":1002,\"userInfo\":{\"realName\":\"李华\",\"school\":\"实验中学\"}}")));
		View row = new StudentListAdapter(Collections.singletonList(li),
				Robolectric.setupActivity(Activity.class), users).getView(0, null, null);
		assertEquals("实验中学", text(row, R.id.tv_student_school));
	}
}
