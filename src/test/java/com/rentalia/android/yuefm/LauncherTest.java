/*
 * Checks that the manifest's launcher intent resolves to LoginActivity and that, started with that
 * intent, it shows the mobile-login and register buttons.
 */
package com.rentalia.android.yuefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.rentalia.android.yuefm.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherFromTheManifestIsLoginShowingItsChoices() {
		TestSupport.startServer();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setPackage limits the query to this app, and get(0) takes the first matching activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
		// Gives work posted during startup time to run before the visibility checks.
		TestSupport.idleFor(200);
		assertTrue(activity.findViewById(R.id.btn_login_mobile).isShown());
		assertTrue(activity.findViewById(R.id.btn_register).isShown());
	}
}
