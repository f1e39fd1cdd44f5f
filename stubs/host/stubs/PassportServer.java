package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the passport's sign-in service (passport.example/api/game/login). The server's
 * private key can't be had, so it accepts a body that is base64 of whole RSA blocks of the key
 * in src/main/assets/server.pub, and refuses anything else with an error text.
 */
class PassportServer {
	static void register(HttpServer server) {
		server.createContext("/api/game/login", PassportServer::login);
	}

	private static void login(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		String error;
		try {
			byte[] key = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(Paths.get("src/main/assets/server.pub")), "UTF-8").trim());
			BigInteger modulus = ((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key))).getModulus();
			int size = (modulus.bitLength() + 7) / 8;
			byte[] data = Base64.getMimeDecoder().decode(body);
			error = data.length == 0 || data.length % size != 0 ? "the login is not whole RSA blocks" : null;
			for (int i = 0; error == null && i < data.length; i += size) {
				if (new BigInteger(1, Arrays.copyOfRange(data, i, i + size)).compareTo(modulus) >= 0) {
					error = "a block is not encrypted with the server's key";
				}
			}
			if (error == null) {
				WebHosts.answer(exchange, 200, "{\"code\":0,\"blocks\":" + data.length / size + "}", false);
				return;
			}
		} catch (IllegalArgumentException e) {
			error = "the login is not base64";
		} catch (Exception e) {
			throw new IOException(e);
		}
		WebHosts.answer(exchange, 200, "{\"code\":1,\"error\":" + JSONObject.quote(error) + "}", false);
	}
}
