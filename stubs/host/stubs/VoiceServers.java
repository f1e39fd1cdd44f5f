package stubs;

import com.evtatra.voicechat.contants.VoiceMessageParam;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the voice chat's servers: the config page (/voiceWeb/getconf.php, on the web hosts'
 * server) naming the login server; the login server (TCP, on this machine), which takes one
 * protocol version, logs the client in and gives the voice server's address; and the voice server
 * (TCP), which keeps each upload under a new id and serves it back by id.
 */
public class VoiceServers {
	/** The protocol version that the login server takes. */
	public static int version = 20140403;
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final Map<Long, byte[]> voices = new ConcurrentHashMap<>();
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private static ServerSocket login;
	private static ServerSocket voice;

	private interface Session {
		void serve(DataInputStream in, OutputStream out) throws IOException;
	}

	/** Starts the login and voice servers once; gives the login server's port. */
	public static synchronized int start() throws IOException {
		if (login == null) {
			login = listen(VoiceServers::login);
			voice = listen(VoiceServers::voice);
		}
		return login.getLocalPort();
	}

	static void register(HttpServer server) {
		server.createContext("/voiceWeb/getconf.php", exchange -> WebHosts.answer(exchange, 200,
				"{\"servers\":[{\"ip\":\"127.0.0.1\",\"port\":" + start() + "}]}", false));
	}

	private static ServerSocket listen(Session session) throws IOException {
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					pool.execute(() -> {
						try (socket) {
							session.serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
						} catch (IOException e) {
							// the client has gone
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
		return server;
	}

	/** A request: size head, command, request number, user id, its fields. */
	private static ByteBuffer read(DataInputStream in) throws IOException {
		int size = Integer.reverseBytes(in.readInt());
		byte[] request = new byte[size];
		in.readFully(request, 4, size - 4);
		return ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The answer's head: size, command, the request's number plus one, the request's user id. */
	private static ByteBuffer answer(ByteBuffer request, int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).putInt(size).put(request.get(4))
				.put((byte) (request.get(5) + 1)).putInt(request.getInt(6));
	}

	private static void login(DataInputStream in, OutputStream out) throws IOException {
		boolean verified = false;
		boolean loggedIn = false;
		while (true) {
			ByteBuffer request = read(in);
			switch (request.get(5)) {
			case VoiceMessageParam.eVmp_ReqUserVerifyVoiceMessage:
				verified = request.getInt(10) == version;
				out.write(answer(request, 16).put((byte) (verified ? 1 : 0)).putInt(version).array());
				break;
			case VoiceMessageParam.eVMP_ReqLoginVoiceMessageLoadServer:
				loggedIn = verified;
				out.write(answer(request, 11).put((byte) (loggedIn ? 1 : 0)).array());
				break;
			case VoiceMessageParam.eVMP_ReqVoiceMessageServerAddr:
				if (!loggedIn) {
					return;
				}
				int ip = ByteBuffer.wrap(voice.getInetAddress().getAddress()).getInt();
				out.write(answer(request, 17).put((byte) 1).putInt(ip).putShort((short) voice.getLocalPort()).array());
				break;
			default:
				return;
			}
		}
	}

	private static void voice(DataInputStream in, OutputStream out) throws IOException {
		ByteBuffer request = read(in);
		if (request.get(5) != VoiceMessageParam.eVMP_ReqLoginVoiceMesageServer) {
			return;
		}
		out.write(answer(request, 11).put((byte) 1).array());
		ByteArrayOutputStream upload = new ByteArrayOutputStream();
		while (true) {
			request = read(in);
			if (request.get(5) == VoiceMessageParam.eVMP_ReqUploadVoiceMessage) {
				upload.write(request.array(), 14, request.capacity() - 14);
				if (upload.size() >= request.getInt(10)) {
					long id = ids.incrementAndGet();
					voices.put(id, upload.toByteArray());
					upload.reset();
					out.write(answer(request, 18).putLong(id).array());
				}
			} else if (request.get(5) == VoiceMessageParam.eVMP_ReqDownLoadVoiceMessage) {
				byte[] data = voices.getOrDefault(request.getLong(10), new byte[0]);
				int offset = 0;
				do {
					int n = Math.min(data.length - offset, VoiceMessageParam.eVMP_Max - 14);
					out.write(answer(request, 14 + n).putInt(data.length).put(data, offset, n).array());
					offset += n;
				} while (offset < data.length);
			} else {
				return;
			}
		}
	}
}
