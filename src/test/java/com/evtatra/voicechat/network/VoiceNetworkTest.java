/*
 * Runs voice upload, download and server-address lookup tasks on the shared thread pool against
 * local servers, and checks the Message each task reports to the main-looper handler. The expected
 * codes are what 1 with an id on success, 0 for an unknown id, 3 on a read timeout and 2 on
 * cancel. Reports pile up in one list across a test, so the helpers index by the count taken
 * before each task.
 */
package com.evtatra.voicechat.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.evtatra.voicechat.util.FileUtils;
import com.evtatra.voicechat.util.ThreadPoolManager;
import com.metek.mobilezt.Game;
import com.metek.mobilezt.S2Pro;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.VoiceServers;

@RunWith(RobolectricTestRunner.class)
public class VoiceNetworkTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private S2Pro game;
	private final List<Message> reports = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		// The copy is needed because the looper recycles a Message once handleMessage returns.
		public void handleMessage(Message msg) { reports.add(Message.obtain(msg)); }
	};

	@Before
	public void setUp() throws Exception {
		game = Game.start();
		// VoiceMessageParam and FileUtils hold static state, so each test resets the data
		// directory, the address and the read timeout.
		FileUtils.VOICE_DATA_DIR = dir.getRoot() + "/";
		VoiceMessageParam.voiceIp = null;
		VoiceMessageParam.SOCKET_READ_TIMEOUT = 10000;
	}

	/** As VoiceChatInterface.initWithGameId runs it. */
	private void fetchAddress() throws Exception {
		ThreadPoolManager.getInstance().execute(new GetVoiceServerIp(7, 2, "android", "1.0"));
		Game.waitFor(() -> VoiceMessageParam.voiceIp != null);
	}

	private Message run(Runnable task) throws Exception {
		// Taking the count before execute means a report that lands before waiting starts is still
		// the one returned.
		int n = reports.size();
		ThreadPoolManager.getInstance().execute(task);
		Game.waitFor(() -> reports.size() > n);
		return reports.get(n);
	}

	private Message upload(byte[] amr) throws Exception {
		File file = dir.newFile();
		Files.write(file.toPath(), amr);
		UploadVoice upload = new UploadVoice(handler, game);
		upload.setUploadFileName(file.getPath(), null);
		return run(upload);
	}

	@Test
	public void uploadedVoicesComeBackByTheirIds() throws Exception {
		fetchAddress();
		assertEquals("127.0.0.1", VoiceMessageParam.voiceIp);
		// One voice of 20000 random bytes and one of a few bytes, so both a large and a tiny file
		// make the round trip.
		byte[][] voices = { new byte[20000], "#!AMR\n".getBytes() };
		new Random().nextBytes(voices[0]);
		long[] ids = new long[2];
		for (int i = 0; i < 2; i++) {
			Message sent = upload(voices[i]);
			assertEquals(1, sent.what);
			ids[i] = sent.getData().getLong("id");
		}
		assertNotEquals(ids[0], ids[1]);
		for (int i = 0; i < 2; i++) {
			Message got = run(new DownloadVoice(handler, ids[i]));
			assertEquals(1, got.what);
			assertEquals(ids[i], got.getData().getLong("id"));
			// Each download is expected in the data directory as "<id>.amr", holding exactly the
			// uploaded bytes.
			assertArrayEquals(voices[i], Files.readAllBytes(new File(dir.getRoot(), ids[i] + ".amr").toPath()));
		}
		// An id that was never uploaded is expected to report what 0, with the id echoed back.
		Message unknown = run(new DownloadVoice(handler, 42));
		assertEquals(0, unknown.what);
		assertEquals(42, unknown.getData().getLong("id"));
	}

	@Test
	public void anotherVersionGetsNoAddressAndADeadServerIsPassedBy() throws Exception {
		VoiceServers.version = 1;
		new GetVoiceServerIp(7, 2, "android", "1.0").run();
		// The version is restored before the assertion, so a failure here does not leave it
		// changed for other tests.
		VoiceServers.version = VoiceMessageParam.VOICE_CHAT_VERSION;
		assertNull(VoiceMessageParam.voiceIp);

		int dead;
		// Binding port 0 and then closing the socket gives a port nothing listens on. The first
		// listed server therefore refuses connections, and the lookup is expected to settle on the
		// second.
		try (ServerSocket closed = new ServerSocket(0)) {
			dead = closed.getLocalPort();
		}
		byte[] config = ("{\"servers\":[{\"ip\":\"127.0.0.1\",\"port\":" + dead + "},{\"ip\":\"127.0.0.1\",\"port\":"
				+ VoiceServers.start() + "}]}").getBytes();
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, config.length);
			exchange.getResponseBody().write(config);
			exchange.close();
		});
		web.start();
		System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
		fetchAddress();
		web.stop(0);
		assertEquals("127.0.0.1", VoiceMessageParam.voiceIp);

		// no config to be had: the default server, set to this machine's, is tried
		VoiceMessageParam.voiceIp = null;
		VoiceMessageParam.setServerAddress("127.0.0.1", VoiceServers.start());
		fetchAddress();
	}

	@Test
	public void aStalledServerTimesOutAndCancelStops() throws Exception {
		// This socket never calls accept, so connections complete in its backlog but get no
		// answer. With a 300 ms read timeout, both upload and download are expected to report 3.
		try (ServerSocket stalled = new ServerSocket(0)) {
			VoiceMessageParam.voiceIp = "127.0.0.1";
			VoiceMessageParam.voicePort = stalled.getLocalPort();
			VoiceMessageParam.SOCKET_READ_TIMEOUT = 300;
			assertEquals(3, upload(new byte[10]).what);
			assertEquals(3, run(new DownloadVoice(handler, 5)).what);
			DownloadVoice download = new DownloadVoice(handler, 5);
			ThreadPoolManager.getInstance().execute(download);
			Game.waitFor(() -> download.isDownloading);
			download.cancelDownload();
			// The two timed-out tasks already reported, so the third report is the cancelled
			// download's, expected as what 2.
			Game.waitFor(() -> reports.size() == 3);
			assertEquals(2, reports.get(2).what);
		}
	}
}
