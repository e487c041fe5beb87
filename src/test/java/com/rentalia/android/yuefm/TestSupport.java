package com.rentalia.android.yuefm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import android.os.AsyncTask;
import android.os.Handler;

import com.rentalia.android.yuefm.business.Business;
import com.rentalia.android.yuefm.domain.JSONResult;
import com.rentalia.android.yuefm.domain.OCUser;

/** Shared steps of the tests: the stub server, waiting for the app's tasks, signing in. */
public final class TestSupport {

	public static final String STUDENT = "13800000001";
	public static final String TEACHER = "13900000001";
	public static final String PASSWORD = "12345678";

	/**
	 * Starts (or reseeds) the stub server and forgets the user a previous test left in App. Tasks a
	 * previous test left running are waited for, and their results dropped: their screens are gone.
	 */
	public static void startServer() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		try {
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			Field handler = AsyncTask.class.getDeclaredField("sHandler");
			handler.setAccessible(true);
			if (handler.get(null) != null) {
				((Handler) handler.get(null)).removeCallbacksAndMessages(null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		stubserver.StubServer.start();
		App.setUser(null);
	}

	/** Runs the main looper until the condition holds: the app's tasks finish on real threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending tasks run for a while (for checks that nothing changes). */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		idleUntil(() -> System.currentTimeMillis() >= end);
	}

	/** Signs in as LoginForMobileActivity does: Business.doLogin, then App.setUser. */
	public static OCUser login(String phone) throws Exception {
		JSONResult result = Business.doLogin(phone, PASSWORD);
		assertTrue(result.getMsg(), result.isSuccess());
		OCUser user = new OCUser(result.getRecord());
		App.setUser(user);
		return user;
	}
}
