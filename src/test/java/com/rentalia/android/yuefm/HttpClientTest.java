/*
 * Exercises the base library's HttpClient against an in-process LocalServer that reports back what
 * it received. For every request, the handler stores the api-version and Content-Type headers and
 * the raw body in two volatile fields, which each test reads once its call returns. Paths of the
 * form "/s/<code>" are answered with that status and the text "body<code>"; every other path gets
 * 200 "ok". The tests cover query and form encoding with default headers and auth values, the
 * mapping from status to exception together with connection release, BaseTask toasts, abort,
 * multipart upload with progress, MIME lookup, and HTTPS trust limited to a certificate asset.
 * Each test gets a fresh server, which stop closes afterwards.
 */
package com.rentalia.android.yuefm;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.content.res.AssetManager;

import com.rentalia.android.base.exception.*;
import com.rentalia.android.base.http.HttpClient;
import com.rentalia.android.base.http.HttpResponse;
import com.rentalia.android.base.utils.FileUtils;
import com.rentalia.android.yuefm.utils.YUEFMTask;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import javax.net.ssl.*;

import org.apache.http.conn.params.ConnManagerParams;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Base library: HTTP calls and their failures (HttpClient, BaseTask), uploads with progress, HTTPS, file types. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	/**
	 * Written on the server's executor thread and read on the test thread, hence volatile. It
	 * holds "version|type", e.g. "v1|application/x-www-form-urlencoded"; a missing header comes
	 * out as "null" in its half.
	 */
	private volatile String lastHeader;
	/**
	 * The full body of the latest request, read before the reply is sent.
	 */
	private volatile byte[] lastBody;
	private final HttpClient client = new HttpClient();
	private final LocalServer server = new LocalServer(ex -> {
		String path = ex.getRequestURI().getPath();
		// "/s/404" gives substring(3) = "404", so the status is 404. Any path outside "/s/" gets
		// 200.
		int code = path.startsWith("/s/") ? Integer.parseInt(path.substring(3)) : 200;
		lastHeader = ex.getRequestHeaders().getFirst("api-version") + "|" + ex.getRequestHeaders().getFirst("Content-Type");
		lastBody = ex.getRequestBody().readAllBytes();
		// Added to every response so that the 302 case carries a redirect target;
		// statusCodesMapAsWritten then checks that the target is never requested.
		ex.getResponseHeaders().add("Location", "/echo");
		// A 304 gets an empty array, which makes reply send no body at all. Every other status
		// gets "body<code>" under "/s/", or "ok" elsewhere.
		LocalServer.reply(ex, code, code == 304 ? new byte[0] : (path.startsWith("/s/") ? "body" + code : "ok").getBytes(UTF_8));
	});

	/**
	 * Declared to throw because the LocalServer field initialiser creates an HttpServer, which can
	 * fail with IOException.
	 */
	public HttpClientTest() throws IOException {
	}

	@After
	public void stop() {
		// Closing also releases any handler still parked on a "/slow" path, so no server thread
		// outlives the test.
		server.close();
	}

	@Test
	public void getAndPostSendTheCallersValuesWithTheDefaults() throws Exception {
		client.getDefaultHeaders().put("api-version", "v1");
		// The auth values are sent with POST but not with GET, as the assertions below show.
		client.setDefaultAuthMap(new HashMap<String, Object>(Map.of("token", "t0", "uid", "u0")));
		// A List and an array each expand into repeated parameters. "a b" is form-encoded as
		// "a+b", and the non-ASCII value becomes its UTF-8 percent escapes.
		Map<String, Object> query = new HashMap<String, Object>(Map.of("id", List.of(1, 2), "tag", new String[] {"a b", "中"}));
		assertEquals("ok", client.get(server.url("/echo"), query).asString());
		String line = server.requests.get(0);
		// The absence of "token" shows that the default auth map is not added to GET queries.
		assertTrue(line, line.startsWith("GET /echo?") && line.contains("&id=1&id=2")
				&& line.contains("&tag=a+b&tag=%E4%B8%AD") && !line.contains("token"));

		// The caller's uid "mine" must replace the default "u0", while token "t0" is still added
		// from the defaults.
		client.post(server.url("/echo"), new HashMap<String, Object>(Map.of("uid", "mine", "name", "王小明")));
		// The whole body is decoded and then split on '&'. This works here only because no value
		// contains '&' or '='.
		List<String> fields = Arrays.asList(URLDecoder.decode(new String(lastBody, UTF_8), "UTF-8").split("&"));
		assertEquals(Set.of("token=t0", "uid=mine", "name=王小明"), new HashSet<String>(fields));
		// A size of three proves that uid was sent once: the caller's value replaced the default
		// instead of being added next to it.
		assertEquals(3, fields.size());
		// startsWith, because the Content-Type may carry a charset suffix after the media type.
		assertTrue(lastHeader, lastHeader.startsWith("v1|application/x-www-form-urlencoded"));
	}

	@Test
	public void statusCodesMapAsWritten() throws Exception {
		// These statuses return normally. The body check is skipped for 304 because that reply has
		// no body.
		for (int code : new int[] {200, 201, 202, 304, 400}) {
			HttpResponse rsp = client.get(server.url("/s/" + code));
			if (code != 304) {
				assertEquals("body" + code, rsp.asString());
			}
		}
		// Each row holds the status, the exact exception class expected, and whether the message
		// must end with "\n" plus the response body. For 403 and 5xx, the body stays out of the
		// message.
		Object[][] failures = {{401, HttpAuthException.class, true}, {403, HttpRefusedException.class, false},
				{404, HttpException.class, true}, {406, HttpException.class, true}, {500, HttpServerException.class, false},
				{502, HttpServerException.class, false}, {503, HttpServerException.class, false}, {302, HttpException.class, true}};
		// Twice, with a short wait for a pooled connection: each failure must give its connection back.
		ConnManagerParams.setTimeout(client.getClient().getParams(), 2000);
		for (int round = 0; round < 2; round++) {
			for (Object[] f : failures) {
				try {
					client.get(server.url("/s/" + f[0]));
					fail(f[0] + " passed");
				} catch (HttpException e) {
					// Class equality rather than instanceof, so a subclass thrown in place of
					// plain HttpException fails the test.
					assertEquals(f[1], e.getClass());
					assertEquals(f[0], e.getStatusCode());
					// The third column decides whether the response text has to be appended to the
					// message.
					assertEquals(e.getMessage(), f[2], e.getMessage().endsWith("\nbody" + f[0]));
				}
			}
		}
		// The 302 reply points to "/echo", so a followed redirect would have recorded a "GET
		// /echo" line.
		assertTrue("a 3xx is not followed", server.requests.stream().allMatch(r -> r.startsWith("GET /s/")));
	}

	@Test
	public void baseTaskShowsEachFailureAsItsMessage() throws Exception {
		// A real Activity context, so the task can show its progress dialog and its toasts.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[][] cases = {{"/s/401", "你无权访问该页面。"}, {"/s/403", "服务器拒绝访问。"},
				{"/s/503", "系统调用异常， 服务器返回代码：503"}, {"/s/404", "404:The URI requested"}, {null, "网络错误，请稍后再试。"}};
		for (int i = 0; i < cases.length; i++) {
			// A new task for each case, because an AsyncTask instance can be executed only once.
			new GetTask(activity, client).execute(cases[i][0] == null ? "http://127.0.0.1:1/" : server.url(cases[i][0]));
			// An effectively final copy for the lambda: each case adds exactly one toast, so case
			// i waits for a count of i + 1.
			int shown = i + 1;
			TestSupport.idleUntil(() -> ShadowToast.shownToastCount() == shown);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(cases[i][1]));
			// The loading dialog must be dismissed after a failure as well.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void abortEndsARunningRequest() throws Exception {
		// Wrapping the call in a FutureTask lets the test read the exception from its own thread.
		// The call blocks, because LocalServer holds every "/slow" request.
		FutureTask<Object> call = new FutureTask<Object>(() -> client.get(server.url("/slow")));
		new Thread(call).start();
		// arrived is counted down only once the request is inside the server, so abort hits a
		// request that is in flight.
		assertTrue(server.arrived.await(10, SECONDS));
		client.abort();
		try {
			call.get(5, SECONDS);
			fail("the request went on");
		} catch (ExecutionException e) {
			// FutureTask wraps whatever the call threw, so the IOException is the cause.
			assertTrue(e.getCause().toString(), e.getCause() instanceof IOException);
		}
	}

	@Test
	public void uploadSendsFilesAndTextAndReportsProgress() throws Exception {
		File dir = Files.createTempDirectory("upload").toFile();
		// The space in "a b.jpg" tests how file names are written into the part headers.
		File pic = file(dir, "a b.jpg", "JPEGDATA"), one = file(dir, "1.png", "PNG-ONE"), two = file(dir, "2.txt", "TEXT-TWO");
		List<long[]> progress = new ArrayList<long[]>();
		// The map mixes a text value, a single File and a List of Files. The callback records each
		// (done, total) pair it receives.
		client.upload(server.url("/upload"), new HashMap<String, Object>(Map.of("content", "今天", "pic", pic, "pics", List.of(one, two))),
				(done, total) -> progress.add(new long[] {done, total}));

		String body = new String(lastBody, UTF_8);
		assertTrue(lastHeader, lastHeader.contains("multipart/form-data; boundary="));
		// The fragments expected in the body: the space in the file name is sent as '+', both
		// files in the list share the field name "pics", and each part's Content-Type follows its
		// file extension.
		for (String part : new String[] {"name=\"content\"", "今天", "name=\"pic\"; filename=\"a+b.jpg\"\r\nContent-Type: image/jpeg",
				"JPEGDATA", "name=\"pics\"; filename=\"1.png\"\r\nContent-Type: image/png", "PNG-ONE",
				"name=\"pics\"; filename=\"2.txt\"\r\nContent-Type: text/plain", "TEXT-TWO"}) {
			assertTrue(part + " in " + body, body.contains(part));
		}
		// The last report must show done == total == the number of body bytes the server received,
		// so total covers the whole multipart body, boundaries included.
		assertArrayEquals(new long[] {lastBody.length, lastBody.length}, progress.get(progress.size() - 1));
	}

	@Test
	public void fileTypesFromTheNameWithTheOctetStreamFallback() {
		// Only the text after the last dot of the file name counts; the dot in the folder "a.b" is
		// ignored.
		assertEquals("gz", FileUtils.getFileExtension(new File("/sdcard/a.b/photos.tar.gz")));
		assertEquals("image/jpeg", FileUtils.getFileMimeType(new File("/sdcard/DCIM/IMG_1.jpg")));
		// An extension with no known type falls back to application/octet-stream.
		assertEquals("application/octet-stream", FileUtils.getFileMimeType(new File("/sdcard/notes.yuefmx")));
	}

	/**
	 * Job 5. src/test/resources/https (keytool, password changeit): ca.der, a CA; server.p12, CN=localhost signed by
	 * it; other.p12, a self-signed CN=localhost. No app ships the asset: ca.der goes into a small apk that the
	 * context's asset manager reads.
	 */
	@Test
	public void sslClientTrustsOnlyTheCertificateInTheAsset() throws Exception {
		// A zip file used as an asset path: entries under "assets/" become assets, so the CA is
		// readable as "certs/ca.der".
		File apk = Files.createTempFile("assets", ".apk").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/certs/ca.der"));
			getClass().getResourceAsStream("/https/ca.der").transferTo(zip);
		}
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		// The wrapper returns the AssetManager built above, so the client loads its certificate
		// from the temporary zip and not from the application's own assets.
		HttpClient ssl = new HttpClient(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}, "certs/ca.der");
		// Two HTTPS servers on separate ephemeral ports, both presenting localhost certificates.
		// Only the first chains to the CA in the asset.
		try (LocalServer good = https("server.p12"); LocalServer other = https("other.p12")) {
			assertEquals("hello", ssl.get("https://localhost:" + good.server.getAddress().getPort() + "/").asString());
			try {
				// The self-signed server has to fail the handshake with an SSLException.
				ssl.get("https://localhost:" + other.server.getAddress().getPort() + "/");
				fail("a certificate from outside the asset was trusted");
			} catch (SSLException expected) {
			}
		}
	}

	private LocalServer https(String keyStore) throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(getClass().getResourceAsStream("/https/" + keyStore), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are given: the server presents its certificate and checks none from
		// the client.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return new LocalServer(https, ex -> LocalServer.reply(ex, 200, "hello".getBytes(UTF_8)));
	}

	/**
	 * Writes the text as UTF-8 to dir/name and returns that File.
	 */
	private static File file(File dir, String name, String text) throws IOException {
		return Files.write(new File(dir, name).toPath(), text.getBytes(UTF_8)).toFile();
	}

	/**
	 * The smallest YUEFMTask possible: doInBack runs one GET, and any failure is left to the base
	 * task, which shows the toasts that baseTaskShowsEachFailureAsItsMessage checks. onSuccess is
	 * empty because only failures are tested.
	 */
	private static class GetTask extends YUEFMTask<String, Void, String> {
		private final HttpClient client;

		GetTask(Context context, HttpClient client) {
			super(context, "加载中…");
			this.client = client;
		}

		@Override
		protected String doInBack(String... urls) throws HttpException, IOException {
			return client.get(urls[0]).asString();
		}

		@Override
		protected void onSuccess(String result) {
		}
	}

	@Test
	public void jsonWithoutACharsetIsReadAsUtf8() throws Exception {
		// reply sets no Content-Type header at all, so the client itself must fall back to UTF-8
		// to read the JSON.
		try (LocalServer json = new LocalServer(ex -> LocalServer.reply(ex, 200, "{\"name\":\"王小明\"}".getBytes(UTF_8)))) {
			assertEquals("王小明", client.get(json.url("/")).asJSONObject().getString("name"));
		}
	}

	@Test
	public void sslClientWithoutItsCertificateAssetFailsWhenBuilt() throws Exception {
		try {
			// The try covers both construction and the GET, so the IllegalArgumentException is
			// accepted from either.
			new HttpClient(RuntimeEnvironment.getApplication(), "certs/none.der").get(server.url("/echo"));
			fail("a client without its certificate was built");
		} catch (IllegalArgumentException expected) {
		}
	}
}
