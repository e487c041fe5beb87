/*
 * Exercises DownloadTask with DownloadCallback, and AsynImageLoader, on the app's shared
 * HttpClient against a LocalServer. The handler sends paths containing "missing" a 404, and
 * answers other paths outside "/file" with a generated 400x200 PNG when they end in ".png", or
 * with "ok" otherwise. Paths under "/file" stream 300 KiB in two writes, and "/file/held" pauses
 * after the first 4096 bytes until held is released. Tests wait with TestSupport.idleUntil for
 * callbacks, toasts, recorded events or bitmap widths. stop releases held before closing the
 * server so no handler stays blocked.
 */
package com.rentalia.android.yuefm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.rentalia.android.base.task.DownloadTask;
import com.rentalia.android.base.utils.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Base library on the app's shared client: DownloadTask with DownloadCallback, App.imageLoader(). */
@RunWith(RobolectricTestRunner.class)
public class ImagesAndDownloadsTest {

	/**
	 * The placeholder resource id passed to every load; Recorder logs it as "holder".
	 */
	private static final int HOLDER = R.drawable.img_head_portrait;
	/**
	 * content is 300 * 1024 = 307200 bytes, filled with 7 in the constructor. png is encoded once
	 * for each test instance.
	 */
	private final byte[] png = png(), content = new byte[300 * 1024];
	private final CountDownLatch held = new CountDownLatch(1);
	/**
	 * Collects the paths handed to the download callbacks. The list is copy-on-write because other
	 * threads may add to it while idleUntil polls it.
	 */
	private final List<String> calledBack = new CopyOnWriteArrayList<String>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final LocalServer server = new LocalServer(ex -> {
		String path = ex.getRequestURI().getPath();
		if (path.contains("missing") || !path.startsWith("/file")) {
			LocalServer.reply(ex, path.contains("missing") ? 404 : 200, path.endsWith(".png") ? png : "ok".getBytes());
			return;
		}
		// A fixed length of 307200 lets the client know the total size, and shows when a stream
		// ends short.
		ex.sendResponseHeaders(200, content.length);
		try (OutputStream out = ex.getResponseBody()) {
			// The first 4096 bytes are flushed on their own so the client can start writing the
			// file before the hold.
			out.write(content, 0, 4096);
			out.flush();
			if (path.equals("/file/held")) {
				// Waits for at most 20 seconds; stop counts the latch down, so an early end does
				// not leave the handler stuck.
				held.await(20, SECONDS);
			}
			// The remaining 307200 - 4096 = 303104 bytes.
			out.write(content, 4096, content.length - 4096);
		} catch (InterruptedException e) {
		}
	});

	public ImagesAndDownloadsTest() throws IOException {
		Arrays.fill(content, (byte) 7);
	}

	@After
	public void stop() {
		// Released before the server is closed so that a handler blocked on held can return.
		held.countDown();
		server.close();
	}

	@Test
	public void downloadSavesTheFileWithItsDialogAndCallsBackWithThePath() throws Exception {
		// No "downloads" folder is made here, so this test passes only if the download creates it.
		String path = new File(activity.getCacheDir(), "downloads/app.apk").getPath();
		download("/file", path);
		// The latest dialog is the one the task opened for the download.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("文件下载中", shadowOf(dialog).getTitle());
		TestSupport.idleUntil(() -> !calledBack.isEmpty());
		// The callback receives exactly the save path, once.
		assertEquals(List.of(path), calledBack);
		assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void downloadCancelStopsTheCopyWithoutCallbackAndA404ShowsTheError() throws Exception {
		File saved = new File(activity.getCacheDir(), "held.bin");
		DownloadTask task = download("/file/held", saved.getPath());
		// The server has sent 4096 bytes and is holding, so at least 1024 bytes on disk means the
		// copy is in progress.
		TestSupport.idleUntil(() -> saved.length() >= 1024);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button is the one that cancels the download here.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper
		// Lets the server send the rest, so the only thing that keeps the file short is the
		// cancel.
		held.countDown();
		TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(dialog.isShowing());
		// A file shorter than 307200 bytes shows that the copy stopped.
		assertTrue(saved.length() < content.length);

		// A 404 on a second task has to show a toast starting "404:" and close its dialog.
		// calledBack is still empty afterwards, which covers both the cancel and the 404.
		download("/missing", new File(activity.getCacheDir(), "missing.bin").getPath());
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("404:"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(calledBack.isEmpty());
	}

	@Test
	public void httpImageIsCachedOnDiskShownAndNextTimeTakenFromMemory() throws Exception {
		ImageView view = new ImageView(activity);
		// The URL path "/pic/p1/a.png" is mirrored under the cache folder as "pic/p1/a.png".
		String url = server.url("/pic/p1/a.png");
		App.imageLoader().showImageAsyn(new SoftReference<ImageView>(view), url, HOLDER);
		// A width of 400 means the downloaded bitmap has replaced the placeholder.
		TestSupport.idleUntil(() -> width(view) == 400);
		assertArrayEquals(png, Files.readAllBytes(new File(activity.getCacheDir(), "pic/p1/a.png").toPath()));

		Recorder again = new Recorder();
		// The second load is answered at once from memory: a single "400x200" event with no
		// placeholder first, and one server request in total.
		App.imageLoader().showImageAsyn(new SoftReference<Recorder>(again), url, HOLDER);
		assertEquals("[400x200]", again.events.toString());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void imageFromAFileSizedFailingAndEscaping() throws Exception {
		File local = new File(activity.getFilesDir(), "local.png");
		Files.write(local.toPath(), png);
		AsynImageLoader loader = App.imageLoader();
		Recorder file = new Recorder(), sized = new Recorder(), missing = new Recorder(), escaping = new Recorder();
		// A plain file path, decoded from disk with no server request.
		loader.showImageAsyn(new SoftReference<Recorder>(file), local.getPath(), HOLDER);
		// Bounds of 100 x 100 on a 400 x 200 image give 100 x 50: the 2:1 ratio is kept.
		loader.showImageAsyn(new SoftReference<Recorder>(sized), server.url("/pic/big.png"), HOLDER, 100, 100);
		// The 404 gives the placeholder again after the first placeholder, and no second request.
		loader.showImageAsyn(new SoftReference<Recorder>(missing), server.url("/pic/missing.png"), HOLDER);
		// "/../../escape.png" would point outside the cache folder. It is refused before any
		// request, which is why the request list below holds only two entries.
		loader.showImageAsyn(new SoftReference<Recorder>(escaping), server.url("/../../escape.png"), HOLDER);
		TestSupport.idleUntil(() -> escaping.events.size() == 2);
		// Extra time after the last expected event, so that late events or retries would show in
		// the checks.
		TestSupport.idleFor(300);

		assertEquals("[holder, 400x200]", file.events.toString());
		assertEquals("[holder, 100x50]", sized.events.toString());
		assertEquals("failed: placeholder, no retry", "[holder, holder]", missing.events.toString());
		assertEquals("refused: placeholder", "[holder, holder]", escaping.events.toString());
		// Each entry is the method and the URI. The trailing "?" shows that the loader's GET adds
		// one even without parameters.
		assertEquals("[GET /pic/big.png?, GET /pic/missing.png?]", server.requests.toString());
	}

	@Test
	public void aScreensCallOnTheSharedClientWorksWhileAnImageDownloads() throws Exception {
		ImageView view = new ImageView(activity);
		// LocalServer holds "/slow.png" until release, keeping one image download open on the
		// shared client.
		App.imageLoader().showImageAsyn(new SoftReference<ImageView>(view), server.url("/slow.png"), HOLDER);
		assertTrue(server.arrived.await(10, SECONDS));
		// A second call on the same client must complete while the image request is still held.
		assertEquals("ok", App.client().get(server.url("/list")).asString());
		server.release.countDown();
		TestSupport.idleUntil(() -> width(view) == 400);
	}

	/**
	 * Starts a DownloadTask on the shared client that saves to savePath and adds that path to
	 * calledBack on success. The task is returned so tests can poll its status.
	 */
	private DownloadTask download(String path, String savePath) {
		DownloadTask task = new DownloadTask(activity, App.client());
		task.execute(new DownloadCallback(server.url(path), savePath, calledBack::add));
		return task;
	}

	/** A LoadCallBack that writes down what it is given. */
	static class Recorder implements AsynImageLoader.LoadCallBack {
		/**
		 * Copy-on-write, because the loader may record events off the test thread while idleUntil
		 * reads them.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		@Override
		public void setImageResource(Integer resId) {
			// resId is unboxed for the comparison; any other resource is logged with its number.
			events.add(resId == HOLDER ? "holder" : "res " + resId);
		}

		@Override
		public void setImageBitmap(Bitmap bitmap) {
			// Logged as width x height, e.g. "400x200".
			events.add(bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	/**
	 * Reads the width of the bitmap the view currently shows.
	 */
	private static int width(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Encodes a black 400x200 RGB PNG in memory. It runs as a field initialiser, so the
	 * IOException is rethrown unchecked.
	 */
	private static byte[] png() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void anImageCutOffShowsThePlaceholderOnceAndIsFetchedWholeNextTime() throws Exception {
		// Used as a one-time flag: the first response sends only 100 of png.length bytes, and
		// later ones send the whole image.
		CountDownLatch cutOnce = new CountDownLatch(1);
		try (LocalServer cut = new LocalServer(ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png, 0, cutOnce.getCount() == 1 ? 100 : png.length);
			cutOnce.countDown();
			// Closing after fewer bytes than were declared ends the response short.
			ex.close();
		})) {
			Recorder first = new Recorder(), again = new Recorder();
			App.imageLoader().showImageAsyn(new SoftReference<Recorder>(first), cut.url("/pic/cut.png"), HOLDER);
			TestSupport.idleUntil(() -> first.events.size() >= 2);
			TestSupport.idleFor(300);
			assertEquals("cut off: placeholder, no retry", "[holder, holder]", first.events.toString());

			// The second load must download again and show the full image, so the cut-off attempt
			// left nothing in the cache.
			App.imageLoader().showImageAsyn(new SoftReference<Recorder>(again), cut.url("/pic/cut.png"), HOLDER);
			TestSupport.idleUntil(() -> again.events.size() == 2);
			assertEquals("[holder, 400x200]", again.events.toString());
		}
	}

	@Test
	public void anIdleLoaderKeepsNoThreadAndStillLoadsLater() throws Exception {
		// A separate loader, so no threads from the shared one get in the way.
		AsynImageLoader loader = new AsynImageLoader(App.client(), activity);
		for (String name : new String[] {"a.png", "b.png"}) {
			File local = Files.write(new File(activity.getFilesDir(), name).toPath(), png).toFile();
			Recorder shown = new Recorder();
			loader.showImageAsyn(new SoftReference<Recorder>(shown), local.getPath(), HOLDER);
			// Waits until both events have arrived and no live thread has a frame from
			// AsynImageLoader or its nested classes. The second pass then shows that an idle
			// loader can still start work again.
			TestSupport.idleUntil(() -> shown.events.size() == 2 && Thread.getAllStackTraces().values().stream().noneMatch(
					trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith(AsynImageLoader.class.getName()))));
			assertEquals("[holder, 400x200]", shown.events.toString());
		}
	}

	@Test
	public void aDownloadCutOffShowsTheNetworkErrorWithoutCallback() throws Exception {
		// The server declares 307200 bytes, sends 4096, then closes.
		try (LocalServer cut = new LocalServer(ex -> {
			ex.sendResponseHeaders(200, content.length);
			ex.getResponseBody().write(content, 0, 4096);
			ex.close();
		})) {
			DownloadTask task = new DownloadTask(activity, App.client());
			task.execute(new DownloadCallback(cut.url("/file"), new File(activity.getCacheDir(), "cut.apk").getPath(), calledBack::add));
			TestSupport.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			// A body cut off mid-stream is shown with the network-error text, not a status
			// message.
			assertEquals("网络错误，请稍后再试。", ShadowToast.getTextOfLatestToast());
			assertTrue(calledBack.isEmpty());
		}
	}
}
