/*
 * Walks a student through the add-file screens: choosing a course or activity on HomeActivity, and
 * writing a record with album and camera pictures. It also covers a custom activity, words to a
 * classmate picked from a letter-indexed list, and the multi-picture album itself. The Images
 * provider answers the device's image queries under the authority "media", and picture writes real
 * image files and lists them there, so the album and the upload scale real bitmaps. Helpers open
 * each screen with the intent the previous one started and answer its request with the next
 * screen's result. The tests then check what the server kept, through Business or the screens that
 * list it.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static com.rentalia.android.yuefm.TestSupport.idleUntil;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.util.*;
import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentalia.android.yuefm.activity.*;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.Course;
import com.rentalia.android.yuefm.domain.RecourdDto;
import com.rentalia.android.yuefm.view.*;

import org.json.JSONObject;

/** The student's "add file" jobs, pictures included. */
@RunWith(RobolectricTestRunner.class)
public class AddFileJobsTest {

	/** The device's image store: a _data row for each picture the test wrote. */
	public static class Images extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates and the test share one list; it is
		 * cleared before each test.
		 */
		static final List<String> paths = new ArrayList<String>();
		/**
		 * Holds the last query's URI, columns and order, for
		 * albumPickerTakesAtMostMaxpicNewestFirst to check.
		 */
		static String asked;

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			asked = uri + " " + Arrays.toString(columns) + " " + order;
			MatrixCursor cursor = new MatrixCursor(columns);
			// Each row holds one value, so callers must ask for exactly one column. Rows come back
			// in the order they were added, whatever sort order is asked for.
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String w, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String w, String[] a) { return 0; }
	}

	@Before
	public void setUp() {
		TestSupport.startServer();
		Images.paths.clear();
		// Registering under "media" routes MediaStore queries to Images.
		Robolectric.setupContentProvider(Images.class, "media");
		// Reports external storage as mounted for the picture and camera code.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void courseRecordFromTheAddFilePageWithAlbumAndCameraPictures() throws Exception {
		ActivityController<HomeActivity> home = addFilePage(TestSupport.STUDENT);
		HomeActivity page = home.get();
		assertTrue(page.findViewById(R.id.layout_my_message).isShown());
		page.findViewById(R.id.btn_activi_files).performClick();
		// Waits for the dialog brought up by the tap to be dismissed.
		idleUntil(() -> !getLatestDialog().isShowing());
		shadowOf(page).clickMenuItem(R.id.menu_opt_next);
		// Next with nothing chosen is refused with a toast.
		assertEquals("请选择一个活动或者课程", getTextOfLatestToast());
		page.findViewById(R.id.sp_addfile_left).performClick();
		Dialog choice = getLatestDialog();
		ListView items = choice.findViewById(R.id.listview_dialog);
		assertEquals(1, items.getCount()); // the course 401 already has this student's record
		assertEquals("野外生存训练", items.getItemAtPosition(0));
		shadowOf(items).performItemClick(0);
		choice.findViewById(R.id.layout_listview_dialog_sure).performClick();
		assertEquals("野外生存训练", text(page, R.id.tv_addfile_title));
		assertEquals("学会搭建帐篷", text(page, R.id.tv_addfile_target));
		shadowOf(page).clickMenuItem(R.id.menu_opt_next);
		Intent next = shadowOf(page).getNextStartedActivity();
		// Type 2 marks a course; ename carries the chosen item's id and activitySid the activity
		// around it.
		assertEquals(2, next.getIntExtra("type", 0));
		assertEquals(402, next.getLongExtra("ename", 0));
		assertEquals(301, next.getLongExtra("activitySid", 0));

		AddActiviFileAttivity add = open(AddActiviFileAttivity.class, next);
		assertEquals("野外生存训练", text(add, R.id.tv_title));
		shadowOf(add).clickMenuItem(R.id.menu_opt_seve);
		assertEquals("请输入评价内容", getTextOfLatestToast());
		picture("wide.jpg", 1000, 600);
		picture("tall.jpg", 300, 800);
		// Cells 0 and 1 are wide.jpg and tall.jpg, in the order picture added them.
		pickFromAlbum(add, 0, 1);
		add.findViewById(R.id.btn_addimg).performClick();
		getLatestDialog().findViewById(R.id.show_sallalbum).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs here, so the test puts a 2000 × 1500 JPEG at the file named by
		// EXTRA_OUTPUT before reporting success.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 2000, 1500);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		ViewGroup pictures = add.findViewById(R.id.layou_add_img);
		assertEquals(3 + 1, pictures.getChildCount());
		pictures.getChildAt(0).performClick(); // the photo, newest first: removed again
		assertEquals(2 + 1, pictures.getChildCount());
		save(add, "搭好了帐篷");

		Intent files = new Intent().putExtra("activitySid", 301L).putExtra("activityTitle", "2024少年大学夏令营");
		WithMyfilesActivity records = open(WithMyfilesActivity.class, files);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview_with_myfiles)).getRefreshableView();
		idleUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("搭好了帐篷", text(row, R.id.tv_cours_content_my));
		assertEquals(2, ((ViewGroup) row.findViewById(R.id.course_detailed_flowlayout)).getChildCount());
		String[] uploaded = ((RecourdDto) list.getAdapter().getItem(1)).getPicList();
		// Scaling 1000 × 600 so the longer side is 480 gives a factor of 0.48, so 288. 300 × 800
		// scales by 0.6 to 180 × 480.
		assertEquals("480x288", served(uploaded[0])); // copies scaled to 480 on the longer side
		assertEquals("180x480", served(uploaded[1]));

		home.pause().resume(); // back on the add-file page the list is asked again: nothing is left
		idleUntil(() -> "当前没有可填写的活动或者课程".equals(getTextOfLatestToast()));
	}

	@Test
	public void customActivityForAStudentWithoutARunningActivity() throws Exception {
		String phone = "13800000009";
		// A new account registered through Business has no running activity, so the page offers a
		// custom one.
		Business.sendValidateCode(phone, 1);
		assertTrue(Business.register(stubserver.StubServer.lastCode(phone), phone, TestSupport.PASSWORD).isSuccess());
		HomeActivity page = addFilePage(phone).get();
		idleUntil(() -> page.findViewById(R.id.layout_custom_activi).isShown());
		page.findViewById(R.id.btn_custom_activi).performClick();
		((EditText) page.findViewById(R.id.edt_activi_title)).setText("爬山");
		shadowOf(page).clickMenuItem(R.id.menu_opt_next);
		// A two-character title is refused; the four-character one below is accepted.
		assertEquals("请输入正确活动名称", getTextOfLatestToast());
		((EditText) page.findViewById(R.id.edt_activi_title)).setText("周末爬山");
		page.findViewById(R.id.tv_activi_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) getLatestDialog();
		int today = picker.getDatePicker().getDayOfMonth();
		picker.updateDate(2099, 0, 1);
		assertEquals(today, picker.getDatePicker().getDayOfMonth()); // no future date
		// Months are zero-based, so (2025, 2, 7) is 7 March. It is sent as "2025-03-7" with an
		// unpadded day, which the next screen shows as "2025-03-07".
		picker.updateDate(2025, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(50);
		shadowOf(page).clickMenuItem(R.id.menu_opt_next);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("周末爬山", next.getStringExtra("title"));
		assertEquals("2025-03-7", next.getStringExtra("time"));

		AddCustomActiviActivityNext custom = open(AddCustomActiviActivityNext.class, next);
		assertEquals("2025-03-07", text(custom, R.id.tv_time));
		shadowOf(custom).clickMenuItem(R.id.menu_opt_seve);
		assertEquals("请输入活动内容", getTextOfLatestToast());
		picture("top.jpg", 640, 640);
		pickFromAlbum(custom, 0);
		save(custom, "山顶风景很好");

		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		idleUntil(() -> again.findViewById(R.id.myprofile_listview) != null); // the pages come with home's task
		ListView profile = ((PullToRefreshListView) again.findViewById(R.id.myprofile_listview)).getRefreshableView();
		idleUntil(() -> profile.getAdapter() != null);
		// Row 1 of the profile list is the new activity, with a count of one record.
		View row = profile.getAdapter().getView(1, null, profile);
		assertEquals("周末爬山", text(row, R.id.tv_activity_name));
		assertEquals("1", text(row, R.id.tv_grow_number));
	}

	@Test
	public void wordsToAClassmateFromThePinyinSortedNameList() throws Exception {
		HomeActivity page = addFilePage("13800000003").get(); // 张伟: his classmates are 王小明 and 李华
		page.findViewById(R.id.btn_my_message).performClick();
		NameListActivity names = open(NameListActivity.class, shadowOf(page).getNextStartedActivity());
		ListView list = names.findViewById(R.id.country_lvcountry);
		idleUntil(() -> list.getAdapter() != null);
		// Names are ordered by their pinyin, and each row shows its letter heading as the row
		// helper reads it.
		assertEquals("李华 L", row(list, 0));
		assertEquals("王小明 W", row(list, 1));
		SideBar bar = names.findViewById(R.id.sidrbar);
		// touch aims at the middle of a band. For W, index 22, y is height × 22.5 / 27, which
		// SideBar truncates back to 22.
		touch(bar, MotionEvent.ACTION_DOWN, 22); // W
		assertEquals(1, list.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_MOVE, 0); // A: nobody, the list stays
		assertEquals(1, list.getSelectedItemPosition());
		shadowOf(list).performItemClick(1);
		Dialog confirm = getLatestDialog();
		assertEquals("王小明", text(confirm.findViewById(R.id.tv_dialog_who), 0));
		confirm.findViewById(R.id.btn_dialog_sure).performClick();
		Intent next = shadowOf(names).getNextStartedActivity();
		// 1001 is TestSupport.STUDENT's user id, as AccountJobsTest asserts after login.
		assertEquals(1001, next.getLongExtra("targetSid", 0));
		assertTrue(names.isFinishing());

		AddActiviFileAttivity add = open(AddActiviFileAttivity.class, next);
		assertEquals("@王同学：请输入同学值得钦佩的事迹", ((EditText) add.findViewById(R.id.tv_add_file_message)).getHint().toString());
		idleUntil(() -> "2024少年大学夏令营".equals(text(add, R.id.tv_title)));
		save(add, "谢谢你帮我搭帐篷");
		TestSupport.login(TestSupport.STUDENT);
		// Signing in as the classmate shows the words arrived, prefixed with the sender's name.
		assertTrue(Business.findMessageByParameters().getRecords().toString().contains("张伟对你说：谢谢你帮我搭帐篷"));
	}

	@Test
	public void albumPickerTakesAtMostMaxpicNewestFirst() throws Exception {
		picture("1.jpg", 40, 30);
		picture("2.png", 30, 40);
		String third = picture("3.jpg", 50, 50);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MultiplePicturesActivity.class).putExtra("maxpic", 2);
		MultiplePicturesActivity album = open(MultiplePicturesActivity.class, start);
		// The album asks for only the _data column, newest first by date_modified.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " [_data] date_modified desc", Images.asked);
		GridView grid = album.findViewById(R.id.gv_multiple_pictures);
		// The provider returns rows in insertion order, so cell i is the i-th picture written.
		assertEquals(3, grid.getCount());
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(1);
		shadowOf(grid).performItemClick(2);
		// A third choice beyond maxpic 2 is refused with a toast and left unselected.
		assertEquals("最多选择2张图片", getTextOfLatestToast());
		shadowOf(grid).performItemClick(0); // taps again: no longer chosen
		shadowOf(grid).performItemClick(2);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.img_multiple_pictures_select).getVisibility());
		shadowOf(album).clickMenuItem(R.id.menu_opt_seve);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The result lists paths in the order the cells were chosen: cell 1, then cell 2.
		assertEquals(Arrays.asList(Images.paths.get(1), third), shadowOf(album).getResultIntent().getStringArrayListExtra("getmSelectedImage"));
	}

	@Test
	public void ninePicturesHideThePlusButtonAndTheAlbumOffersOnlyWhatIsLeft() throws Exception {
		AddActiviFileAttivity add = recordScreen(TestSupport.STUDENT); // the course 402
		// Ten pictures, one more than the screen accepts.
		for (int i = 0; i < 10; i++) {
			picture(i + ".png", 20 + i, 20);
		}
		pickFromAlbum(add, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		ViewGroup pictures = add.findViewById(R.id.layou_add_img);
		// Only nine of the ten chosen are taken, and the plus button disappears at nine.
		assertEquals(9 + 1, pictures.getChildCount());
		assertEquals(View.GONE, add.findViewById(R.id.btn_addimg).getVisibility());
		pictures.getChildAt(4).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.btn_addimg).getVisibility());
		add.findViewById(R.id.btn_addimg).performClick();
		getLatestDialog().findViewById(R.id.show_sallalbum).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(8 + 1, pictures.getChildCount()); // a cancelled photo adds nothing
		// With eight pictures kept, the album request carries maxpic 1.
		assertEquals(1, pickFromAlbum(add));
	}

	@Test
	public void activityReflectionRefusedForBlankWordsCanBeSavedAgain() throws Exception {
		AddActiviFileAttivity add = recordScreen("13800000002"); // 李华 has not written on the activity yet
		assertEquals("培养团队合作意识", text(add, R.id.tv_target));
		picture("team.jpg", 800, 800);
		assertEquals(1, pickFromAlbum(add, 0)); // one picture per pick
		((EditText) add.findViewById(R.id.tv_add_file_message)).setText("   ");
		// Selecting through a kept RoboMenu, rather than clickMenuItem, leaves the test holding
		// the item. It can then see save disabled right after the tap and enabled again once
		// idling brings the refusal.
		RoboMenu menu = new RoboMenu(add);
		add.onCreateOptionsMenu(menu);
		MenuItem saveItem = menu.findItem(R.id.menu_opt_seve);
		add.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, saveItem);
		assertFalse(saveItem.isEnabled());
		idleUntil(() -> saveItem.isEnabled());
		assertEquals("请输入内容", getTextOfLatestToast());
		save(add, "学会了合作");
		// The saved words come back as the realize content of the user's first activity.
		String realize = Business.doFindActivityByUser().getRecord().getJSONArray("activityDtoList").getJSONObject(0)
				.getJSONObject("realize").getString("content");
		assertEquals("学会了合作", realize);
	}

	/** Opens the record screen for the first item to fill, staged as AddFileFragment does. */
	private static AddActiviFileAttivity recordScreen(String phone) throws Exception {
		TestSupport.login(phone);
		// Takes the first item the server lists as still without a record for activity 301.
		JSONObject item = Business.findCurrentActivityAndCourseNoRecord(301).getRecord().getJSONArray("itemList").getJSONObject(0);
		// Type 2 means a course; anything else is staged as an activity.
		if (item.getInt("type") == 2) {
			App.setCourse(new Course(item.getJSONObject("course")));
		} else {
			// Fully qualified because android.app.Activity is imported.
			App.setActivity(new com.rentalia.android.yuefm.domain.Activity(item.getJSONObject("activity")));
		}
		return open(AddActiviFileAttivity.class, new Intent().putExtra("type", item.getInt("type"))
				.putExtra("ename", item.getLong("ename")).putExtra("activitySid", 301L));
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Signs in, opens HomeActivity, taps the add-file tab and waits for its answer. */
	private static ActivityController<HomeActivity> addFilePage(String phone) throws Exception {
		TestSupport.login(phone);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Waits until home's pager has its adapter before switching tabs.
		idleUntil(() -> home.get().homePager.getAdapter() != null);
		((RadioButton) home.get().findViewById(R.id.home_add)).setChecked(true);
		// The add-file page is ready once its scroll view exists and the latest dialog is no
		// longer showing.
		idleUntil(() -> home.get().findViewById(R.id.sview_addfile) != null && !getLatestDialog().isShowing());
		return home;
	}

	/** Plus button, album, the cells tapped, confirmed. Returns the picker's "maxpic". */
	private static int pickFromAlbum(Activity screen, int... cells) {
		screen.findViewById(R.id.btn_addimg).performClick();
		// showpic opens the album; show_sallalbum, used elsewhere, opens the camera.
		getLatestDialog().findViewById(R.id.showpic).performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		MultiplePicturesActivity album = open(MultiplePicturesActivity.class, request);
		for (int cell : cells) {
			shadowOf((GridView) album.findViewById(R.id.gv_multiple_pictures)).performItemClick(cell);
		}
		shadowOf(album).clickMenuItem(R.id.menu_opt_seve);
		// Hands the album's result code and intent back as the answer to the original request.
		shadowOf(screen).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// Returns -1 when the request carries no maxpic.
		return request.getIntExtra("maxpic", -1);
	}

	/** Types the words, saves, confirms the success dialog. */
	private static void save(Activity screen, String words) {
		((EditText) screen.findViewById(R.id.tv_add_file_message)).setText(words);
		shadowOf(screen).clickMenuItem(R.id.menu_opt_seve);
		// Waits for the success prompt, which appears once the save has come back.
		idleUntil(() -> getLatestDialog() instanceof RegisterePromptDialog);
		getLatestDialog().findViewById(R.id.that_btn).performClick();
		assertEquals(257, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	/** A real JPEG or PNG on the device, listed in the image store. */
	private static String picture(String name, int width, int height) throws Exception {
		// Written into the app's external files directory and listed in Images in creation order.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		jpeg(file, width, height);
		Images.paths.add(file.getPath());
		return file.getPath();
	}

	private static void jpeg(File file, int width, int height) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			// The compress format follows the file extension, PNG for .png and JPEG otherwise, at
			// quality 90.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String served(String path) throws Exception {
		// Fetches the uploaded picture by its path from the picture host and reports its size as
		// width x height.
		BufferedImage image = ImageIO.read(new URL("http://pics.example" + path));
		return image.getWidth() + "x" + image.getHeight();
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		View letter = row.findViewById(R.id.st_catalog);
		// A hidden letter heading reads as "-".
		return text(row, R.id.tv_student_name) + " " + (letter.getVisibility() == View.VISIBLE ? text(letter, 0) : "-");
	}

	private static void touch(SideBar bar, int action, int letter) {
		// y is the middle of the letter's band; x = 5 is just inside the left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, bar.getHeight() * (letter + 0.5f) / SideBar.letters.length, 0));
	}

	private static String text(Activity screen, int id) {
		return text(screen.findViewById(id), 0);
	}

	private static String text(View view, int id) {
		// An id of 0 means the view itself is the TextView.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}
}
