/*
 * Tests the personal-centre page of HomeActivity, the profile screen and the school screen against
 * the test server. openCentre logs in, builds HomeActivity, taps the personal-centre tab and waits
 * until the account name is filled, then returns the controller so tests can pause and resume.
 * centre picks the page by fragment type because another page reuses its ids. avatar reads
 * Robolectric's record of where a bitmap was decoded from. Tests check the data each role sees,
 * avatar upload from the album and the camera, and school validation with the saved value shown
 * again after resume.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.rentalia.android.yuefm.activity.HomeActivity;
import com.rentalia.android.yuefm.activity.IndividualCenterActivity;
import com.rentalia.android.yuefm.activity.MultiplePicturesActivity;
import com.rentalia.android.yuefm.activity.SetUpActivity;
import com.rentalia.android.yuefm.activity.UpdateSchoolAddressActivity;
import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.fragment.IndividualCenterFragment;

/** The personal-centre page of HomeActivity, the profile screen, the school screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {

	@Before
	public void setUp() {
		// Each test runs against a server started here.
		TestSupport.startServer();
	}

	/** Signs in, opens HomeActivity and taps the personal-centre tab until its header is filled. */
	private static ActivityController<HomeActivity> openCentre(String phone) throws Exception {
		TestSupport.login(phone);
		// The controller is returned instead of the activity so that tests can pause and resume
		// HomeActivity.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = home.get();
		TestSupport.idleUntil(() -> activity.homePager.getAdapter() != null);
		activity.findViewById(R.id.home_setup).performClick();
		// Waits until the fragment has a view and its account name is non-empty, i.e. the profile
		// has loaded.
		TestSupport.idleUntil(() -> centre(activity) != null && text(centre(activity), R.id.tv_my_account_name).length() > 0);
		return home;
	}

	/** The personal-centre page's view (another page reuses some of its ids). */
	private static View centre(HomeActivity home) {
		// Returns the first IndividualCenterFragment's view, or null while no such fragment is
		// attached.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndividualCenterFragment) {
				return f.getView();
			}
		}
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Where the avatar's bitmap was read from ("" while it shows no loaded bitmap). */
	private static String avatar(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		// The shadow bitmap's description names the source it was decoded from, so callers compare
		// its end with the image's URL path.
		return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getDescription() : "";
	}

	private static String counters(View p) {
		// Joins each label with its number, and the pairs with single spaces; a label "参加活动" and a
		// number "1" give "参加活动1".
		return text(p, R.id.tv_label_activi_number) + text(p, R.id.tv_activi_number) + " "
				+ text(p, R.id.tv_label_course_number) + text(p, R.id.tv_course_number) + " "
				+ text(p, R.id.tv_label_grow_number) + text(p, R.id.tv_grow_number) + " "
				+ text(p, R.id.tv_label_msg_number) + text(p, R.id.tv_msg_number);
	}

	/** Taps the profile's avatar and one of the AddpicDialog's choices; returns what the screen started. */
	private static IntentForResult chooseAvatar(IndividualCenterActivity profile, int choice) {
		profile.findViewById(R.id.img_individual_head).performClick();
		// The latest dialog is the chooser opened by the avatar tap.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		// Returns the intent and request code the choice started for a result.
		return shadowOf(profile).getNextStartedActivityForResult();
	}

	private static void writeJpeg(File file) throws Exception {
		// The folder is created first, since it may not exist yet when the image is written.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	private static void waitForToast(String text) {
		// Waits for an exact match on the latest toast text.
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void studentCentreShowsProfileAndCountsAndLeadsOn() throws Exception {
		HomeActivity home = openCentre(TestSupport.STUDENT).get();
		View page = centre(home);
		assertEquals("王小明", text(page, R.id.tv_my_account_name));
		assertEquals("实验中学", text(page, R.id.tv_my_school_name));
		assertEquals("参加活动1 参加课程1 成长记录2 同学寄语1", counters(page));
		// The avatar loads asynchronously, so the test waits for the decoded bitmap to come from
		// "/pic/avatar/1001.jpg".
		TestSupport.idleUntil(() -> avatar(page, R.id.img_my_head).endsWith("/pic/avatar/1001.jpg"));

		page.findViewById(R.id.img_my_head).performClick();
		assertEquals(IndividualCenterActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The options menu item must carry this title before it is clicked.
		assertEquals("设置", shadowOf(home).getOptionsMenu().findItem(R.id.individual).getTitle());
		shadowOf(home).clickMenuItem(R.id.individual);
		assertEquals(SetUpActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The growth entry switches the pager to page 0 instead of starting a screen.
		page.findViewById(R.id.layout_grow).performClick();
		TestSupport.idleFor(100);
		assertEquals(0, home.homePager.getCurrentItem());
	}

	@Test
	public void teacherCentreShowsTeacherCountsAndSchoolSendsTheProfessionalField() throws Exception {
		View page = centre(openCentre(TestSupport.TEACHER).get());
		assertEquals("陈静", text(page, R.id.tv_my_account_name));
		// For a teacher, the school name is INVISIBLE (it still takes up its space) rather than
		// GONE.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_my_school_name).getVisibility());
		assertEquals("学生人数3 活动感言1 课程感言2 同学寄语1", counters(page));

		UpdateSchoolAddressActivity school = Robolectric.buildActivity(UpdateSchoolAddressActivity.class).setup().get();
		EditText professional = school.findViewById(R.id.et_school_professional);
		// This screen shows the professional field to teachers; for a student it is GONE.
		assertEquals(View.VISIBLE, professional.getVisibility());
		((EditText) school.findViewById(R.id.et_school_address)).setText("第二中学");
		professional.setText("物理");
		shadowOf(school).clickMenuItem(R.id.menu_opt_seve);
		TestSupport.idleUntil(school::isFinishing);
		// A fresh login reads the teacher record from the server, proving that both fields were
		// saved.
		JSONObject info = Business.doLogin(TestSupport.TEACHER, TestSupport.PASSWORD).getRecord().getJSONObject("teacherInfo");
		assertEquals("第二中学 物理", info.getString("school") + " " + info.getString("professional"));
	}

	@Test
	public void albumAvatarIsUploadedShownAndKept() throws Exception {
		TestSupport.login(TestSupport.STUDENT);
		IndividualCenterActivity profile = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
		View root = profile.getWindow().getDecorView();
		assertEquals("王小明", text(root, R.id.tv_individual_name));
		IntentForResult pick = chooseAvatar(profile, R.id.showpic);
		assertEquals(MultiplePicturesActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(258, pick.requestCode);
		// getIntExtra defaults to 9 here, so the check fails if the extra is missing; 1 allows a
		// single picture.
		assertEquals(1, pick.intent.getIntExtra("maxpic", 9));

		File photo = new File(profile.getFilesDir(), "album/photo.jpg");
		writeJpeg(photo);
		// The album screen returns the chosen paths under "getmSelectedImage"; here a one-item
		// list.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra("getmSelectedImage", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		waitForToast("头像上传成功");
		String image = App.getCurrentUser().getUserInfo().getImage();
		// Only the "avatar/1001_" prefix is checked, because the rest of the stored name is not
		// fixed by this test.
		assertTrue(image, image.startsWith("avatar/1001_"));
		TestSupport.idleUntil(() -> avatar(root, R.id.img_individual_head).endsWith("/pic/" + image));
		// A second login returns the same name, so the server kept the new avatar.
		assertEquals(image, TestSupport.login(TestSupport.STUDENT).getUserInfo().getImage());
	}

	@Test
	public void cameraPhotoIsUploadedOnlyWhenTaken() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // else it writes the host's /storage
		TestSupport.login(TestSupport.TEACHER);
		IndividualCenterActivity profile = Robolectric.buildActivity(IndividualCenterActivity.class).setup().get();
		IntentForResult shot = chooseAvatar(profile, R.id.show_sallalbum);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(259, shot.requestCode);
		// The output Uri is where the camera would write; the JPEG written there stands in for the
		// shot.
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()));

		// A cancelled result with null data must upload nothing, so the image stays "".
		shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_CANCELED, null);
		TestSupport.idleFor(300);
		assertEquals("", App.getCurrentUser().getTeacherInfo().getImage());
		// An OK result with null data still uploads, reading the photo from the output path.
		shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
		waitForToast("头像上传成功");
		assertTrue(App.getCurrentUser().getTeacherInfo().getImage().startsWith("avatar/2001_"));
	}

	@Test
	public void schoolIsCheckedSavedAndShownInTheCentre() throws Exception {
		ActivityController<HomeActivity> home = openCentre(TestSupport.STUDENT);
		// Paused, as when the profile screen opens over it; resumed at the end to check the
		// refresh.
		home.pause();
		ActivityController<IndividualCenterActivity> profile = Robolectric.buildActivity(IndividualCenterActivity.class).setup();
		profile.get().findViewById(R.id.layout_individual_school).performClick();
		Intent started = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals(UpdateSchoolAddressActivity.class.getName(), started.getComponent().getClassName());
		profile.pause();

		UpdateSchoolAddressActivity school = Robolectric.buildActivity(UpdateSchoolAddressActivity.class, started).setup().get();
		// Hidden for a student, as opposed to the teacher case.
		assertEquals(View.GONE, school.findViewById(R.id.et_school_professional).getVisibility());
		EditText input = school.findViewById(R.id.et_school_address);
		shadowOf(school).clickMenuItem(R.id.menu_opt_seve);
		assertEquals("学校地址不能为空!", ShadowToast.getTextOfLatestToast());
		// Ten characters repeated five times plus one gives 51, one over the 50-character limit.
		input.setText("一二三四五六七八九十".repeat(5) + "一");
		shadowOf(school).clickMenuItem(R.id.menu_opt_seve);
		assertEquals("学校地址不能超过50个字符!", ShadowToast.getTextOfLatestToast());
		// Spaces pass both local checks; the refusal arrives as a later toast, and the screen
		// stays open.
		input.setText("  ");
		shadowOf(school).clickMenuItem(R.id.menu_opt_seve);
		waitForToast("请输入学校名称");
		assertFalse(school.isFinishing());

		input.setText("第二中学");
		shadowOf(school).clickMenuItem(R.id.menu_opt_seve);
		TestSupport.idleUntil(school::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Resuming the profile must show the new school without rebuilding the screen.
		profile.resume();
		assertEquals("第二中学", text(profile.get().getWindow().getDecorView(), R.id.tv_individual_school));
		// HomeActivity refreshes its centre page on resume, so the new school is shown there too.
		home.resume();
		assertEquals("第二中学", text(centre(home.get()), R.id.tv_my_school_name));
	}
}
