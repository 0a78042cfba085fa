// Stand-in for the school's SOAP server (appService.asmx, image uploads and downloads), written for tests and the demo.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Runs a local fake of the school's web service for this JVM. It starts a plain HTTP server, an
 * HTTPS server using a keystore created by keytool, and a CONNECT tunnel on free loopback ports;
 * use() then points the JVM's proxy properties at them. start() does both steps. Every request
 * goes through route(), which sends SOAP posts to the handler class that has a public method of
 * the called name taking a Map, found by reflection in HANDLERS order. It stores uploads in Store
 * and serves other paths from Store's files. Handler calls run while holding the Store.class lock,
 * and their JSON results are wrapped in the errors/values envelope unless the method is listed in
 * RAW.
 */
public class StubServer {
	static final String[] HANDLERS = { "LoginMethods", "BookMethods", "CalendarMethods", "PhotoMethods",
			"MessageMethods", "SchoolMethods", "OptionMethods" };
	static final List<String> RAW = Arrays.asList("Get_EndTime", "Get_InternalPermissions", "Get_SchoolPermissions");

	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket tunnel;
	private final List<Object> handlers = new ArrayList<Object>();

	private StubServer() throws Exception {
		for (String name : HANDLERS) {
			handlers.add(Class.forName("stubserver." + name).newInstance());
		}
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					route(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					try {
						send(ex, 500, "text/plain", String.valueOf(t));
					} catch (Exception e) {
					}
				} finally {
					ex.close();
				}
			}
		};
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		// The SOAP service is https: the same handler behind TLS, with a key made for the service's
		// host, reached through a CONNECT tunnel that stands as the JVM's https proxy.
		SSLContext ssl = ssl();
		// Every HttpsURLConnection in the JVM then trusts only the certificates in this keystore,
		// so https calls to hosts other than the stub fail the handshake.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		tls.createContext("/", handler);
		tls.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true)
						connect(tunnel.accept());
				} catch (Exception e) {
				}
			}
		});
	}

	/** Starts a server on 127.0.0.1 (free ports) and points the JVM's HTTP and HTTPS proxies at it. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			s.use();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Points the JVM's proxies at this server (tests in another sandbox have another). */
	public void use() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
	}

	/** The key and certificate of school-service.example (made once by keytool), trusted by this JVM's https calls. */
	private static SSLContext ssl() throws Exception {
		File file = new File("target/stub-server.p12");
		char[] pass = "stubserver".toCharArray();
		if (!file.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				file.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "stub", "-keyalg", "RSA",
				"-validity", "3650", "-dname", "CN=school-service.example", "-ext", "SAN=dns:school-service.example")
				.inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			keys.load(in, pass);
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, pass);
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		return ssl;
	}

	/** Answers a CONNECT (request line and headers, to the empty line) and pipes both ways to the TLS server. */
	private void connect(final Socket client) throws Exception {
		final Socket to = new Socket("127.0.0.1", tls.getAddress().getPort());
		InputStream in = client.getInputStream();
		// The CONNECT request's target host is read and thrown away, so every tunnel leads to the
		// local TLS server, unlike a real proxy, which connects to the requested host.
		for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0;)
			ends = b == '\r' || b == '\n' ? ends + 1 : 0;
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
		pipe(client, to);
		pipe(to, client);
	}

	private static void pipe(final Socket from, final Socket to) {
		daemon(new Runnable() {
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
				} catch (Exception e) {
				}
				try {
					from.close();
					to.close();
				} catch (Exception e) {
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		t.start();
	}

	private void route(HttpExchange ex) throws Exception {
		// Through the proxy the request URI is absolute (http://files.example/upload/x.jpg): keep its path.
		String path = ex.getRequestURI().getPath();
		byte[] body = read(ex.getRequestBody());
		if (ex.getRequestMethod().equals("POST") && path.endsWith("/appService.asmx")) {
			soap(ex, new String(body, "UTF-8"));
		} else if (ex.getRequestMethod().equals("POST") && (path.endsWith("/UpClassImg.aspx") || path.endsWith("/UpPhotoImg.aspx"))) {
			send(ex, 200, "text/plain; charset=utf-8", upload(ex, body, path.endsWith("/UpClassImg.aspx")));
		} else {
			byte[] data = Store.file(path);
			if (data == null) {
				send(ex, 404, "text/plain", "not found");
			} else {
				ex.getResponseHeaders().set("Content-Type", path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
				ex.sendResponseHeaders(200, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
		}
	}

	private void soap(HttpExchange ex, String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element call;
		try {
			call = firstChild(firstChild(f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement(), "Body"), null);
		} catch (org.xml.sax.SAXException e) {
			fault(ex, "bad request: " + e.getMessage());
			return;
		}
		if (call == null) {
			fault(ex, "no method in soap:Body");
			return;
		}
		String name = call.getLocalName().trim();
		// a real .asmx routes by SOAPAction: it must name the body's method exactly
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
		if (!action.equals("http://tempuri.org/" + name)) {
			fault(ex, "unknown SOAPAction: " + action);
			return;
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		Object target = null;
		Method m = null;
		for (Object h : handlers) {
			try {
				m = h.getClass().getMethod(name, Map.class);
				target = h;
				break;
			} catch (NoSuchMethodException e) {
			}
		}
		if (m == null) {
			fault(ex, "no such method: " + name);
			return;
		}
		Object result;
		try {
			synchronized (Store.class) {
				result = m.invoke(target, p);
			}
		} catch (InvocationTargetException e) {
			e.getCause().printStackTrace();
			fault(ex, name + ": " + e.getCause());
			return;
		}
		String text;
		if (RAW.contains(name))
			text = result == null ? "" : result.toString();
		else if (result == null)
			text = "{\"errors\":{\"error\":\"10404\"}}";
		else
			text = "{\"errors\":{\"error\":\"10200\"},\"values\":{\"value\":" + (result instanceof String ? JSONObject.quote((String) result) : result.toString()) + "}}";
		send(ex, 200, "text/xml; charset=utf-8", envelope("<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
				+ escape(text) + "</" + name + "Result></" + name + "Response>"));
	}

	private static Element firstChild(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static void fault(HttpExchange ex, String message) throws Exception {
		send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
				+ "</faultstring></soap:Fault>"));
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * multipart/form-data: every file part is stored under upload/; the answer is the stored path
	 * ("upload/NAME"), one line per file. A class picture keeps the name the app gives it (the
	 * app names it again in Set_ClassNote); an album photo gets a fresh name.
	 */
	private String upload(HttpExchange ex, byte[] body, boolean keepName) throws Exception {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0)
			return "";
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String text = new String(body, "ISO-8859-1"); // one char per byte, so indexes are byte offsets
		StringBuilder answer = new StringBuilder();
		for (int at = text.indexOf(boundary); at >= 0;) {
			int next = text.indexOf(boundary, at + boundary.length());
			if (next < 0)
				break;
			String part = text.substring(at + boundary.length(), next);
			at = next;
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split);
			String fileName = attribute(head, "filename");
			if (fileName == null)
				continue;
			// the app's key ("<crc>.jpg", "a_.jpg") is the file name
			String key = fileName.substring(fileName.lastIndexOf('/') + 1);
			String ext = key.contains(".") ? key.substring(key.lastIndexOf('.')) : ".jpg";
			String stored = "upload/" + (keepName && !key.equals("") ? key : Store.newKey() + ext);
			byte[] data = part.substring(split + 4, part.length() - 2).getBytes("ISO-8859-1"); // less the CRLF before the boundary
			Store.putFile(stored, data);
			if (answer.length() > 0)
				answer.append("\n");
			answer.append(stored);
		}
		return answer.toString();
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
		byte[] data = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
