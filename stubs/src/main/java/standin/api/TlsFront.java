package standin.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the TLS side of the app's API server ("https://app2.apihost.example"). The app reaches it
 * through the JVM's https proxy setting (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT): it asks this
 * front to CONNECT, the front takes the TLS session with the stand-in certificate for app2.apihost.example
 * and test.apihost.example (stubs/tls.p12, password "standin"; the app's side trusts stubs/tls-trust.p12
 * through -Djavax.net.ssl.trustStore) and hands the plain HTTP on to the ApiServer on 127.0.0.1.
 */
final class TlsFront {

	private final ServerSocket listener;
	private final SSLSocketFactory tls;
	private final int target;

	TlsFront(int port, int target) throws IOException {
		try (InputStream in = new FileInputStream(System.getProperty("standin.tls", "stubs/tls.p12"))) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, "standin".toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot read the stand-in certificate", e);
		}
		this.target = target;
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "tls-front");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return listener.getLocalPort();
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				Thread t = new Thread(() -> serve(s), "tls-front-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return; // stopped
			}
		}
	}

	/** Answers the CONNECT, then carries the decrypted bytes both ways between the app and the server. */
	private void serve(Socket raw) {
		try (Socket client = raw) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int c = in.read();
				if (c < 0) return;
				head.append((char) c);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			try (SSLSocket ssl = (SSLSocket) tls.createSocket(client, "127.0.0.1", client.getPort(), false);
					Socket server = new Socket("127.0.0.1", target)) {
				ssl.setUseClientMode(false);
				Thread up = new Thread(() -> copy(ssl, server), "tls-front-up");
				up.setDaemon(true);
				up.start();
				copy(server, ssl);
			}
		} catch (IOException e) {
			// the app or the server closed the connection
		}
	}

	private static void copy(Socket from, Socket to) {
		byte[] buf = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
		try {
			to.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
