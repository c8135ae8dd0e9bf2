/* Stand-in for the virtualization manager's SDK endpoint (vim25 SOAP over HTTPS), which cannot be
   had here. It serves https://<address>:<port>/sdk with a self-signed key that keytool makes at
   start, and answers the calls the event source makes through its client library:
   RetrieveServiceContent, Login (InvalidLogin fault unless the user and password it was given),
   CurrentTime (its own clock), CreateCollectorForEvents (honouring the filter's begin/end time) and
   ReadNextEvents (the events of the events file not yet read by that collector, up to maxCount;
   the file is read again on each call, so lines appended later come out too). Without a logged-in
   session cookie a call gets a NotAuthenticated fault; dropSessions() ends every session.
   Events file: one event a line, "<event type>\t<field>=<value>\t...", e.g.
   "UserLoginSessionEvent\tcreatedTime=2012-05-07T14:17:29Z\tuserName=root\tipAddress=10.0.0.5\tfullFormattedMessage=..."
   ('#' lines are comments); the key and chainId of an event are its line number.
   Start: java -cp 'start/target/lib/*' host.vim.ManagerStandIn <address> <port> <events file> <user> <password> */
package host.vim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManagerStandIn implements AutoCloseable {
	private static final String COOKIE = "soap_session";
	private final HttpsServer server;
	private final File eventsFile;
	private final String user, password;
	private final DatatypeFactory times;
	/** Logged-in sessions, by cookie value: the user name. */
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** Event collectors by id: {begin millis, end millis, next line to read}. */
	private final Map<String, long[]> collectors = new ConcurrentHashMap<String, long[]>();

	public ManagerStandIn(String address, int port, File eventsFile, String user, String password) throws Exception {
		this.eventsFile = eventsFile;
		this.user = user;
		this.password = password;
		times = DatatypeFactory.newInstance();
		File store = File.createTempFile("manager", ".p12");
		store.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "sdk", "-keyalg", "RSA",
				"-keysize", "2048", "-dname", "CN=" + address, "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
		String out = new String(keytool.getInputStream().readAllBytes());
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "changeit".toCharArray());
		}
		store.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(address, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/sdk", this::handle);
		server.start();
	}

	/** Ends every session, as the manager does when sessions expire or it restarts. */
	public void dropSessions() { sessions.clear(); }

	public void close() { server.stop(0); }

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body, session = null;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.contains(COOKIE + "="))
			session = cookie.replaceAll(".*" + COOKIE + "=\"?([^\";]*).*", "$1");
		else
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=\"" + (session = UUID.randomUUID().toString()) + "\"; Path=/; HttpOnly");
		String op = "?";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element call = first((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
			op = call.getLocalName();
			System.err.println("manager stand-in: " + op);
			// Sessions here never expire by idle time as they do on the real manager; one ends
			// only through dropSessions(), and a client with no cookie is handed a fresh one that
			// is unauthenticated until Login succeeds.
			if (!op.equals("RetrieveServiceContent") && !op.equals("Login") && !op.equals("CurrentTime") && !sessions.containsKey(session))
				throw new Fault("NotAuthenticated", "The session is not authenticated.");
			body = answer(op, call, session);
			if (!op.equals("ReadNextEvents"))
				body = "<returnval>" + body + "</returnval>";
		} catch (Fault e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + escape(e.getMessage()) + "</faultstring><detail><"
					+ e.type + "Fault xmlns=\"urn:vim25\" xsi:type=\"" + e.type + "\"></" + e.type + "Fault></detail></soapenv:Fault>";
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>ServerFaultCode</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></soapenv:Fault>";
		}
		if (status == 200)
			body = "<" + op + "Response xmlns=\"urn:vim25\">" + body + "</" + op + "Response>";
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private String answer(String op, Element call, String session) throws Exception {
		switch (op) {
		case "RetrieveServiceContent":
			return "<rootFolder type=\"Folder\">group-d1</rootFolder><propertyCollector type=\"PropertyCollector\">propertyCollector</propertyCollector>"
					+ "<about><name>manager stand-in</name><fullName>manager stand-in 6.0</fullName><vendor>-</vendor><version>6.0.0</version>"
					+ "<build>1</build><osType>linux-x64</osType>"
					+ "<apiVersion>6.0</apiVersion></about><sessionManager type=\"SessionManager\">SessionManager</sessionManager>"
					+ "<eventManager type=\"EventManager\">EventManager</eventManager>";
		case "Login":
			String name = text(call, "userName");
			if (!name.equals(user) || !text(call, "password").equals(password))
				throw new Fault("InvalidLogin", "Cannot complete login due to an incorrect user name or password.");
			sessions.put(session, name);
			String now = time(System.currentTimeMillis());
			return "<key>" + session + "</key><userName>" + escape(name) + "</userName><fullName>" + escape(name) + "</fullName><loginTime>" + now
					+ "</loginTime><lastActiveTime>" + now + "</lastActiveTime><locale>en</locale><messageLocale>en</messageLocale>";
		case "CurrentTime":
			return time(System.currentTimeMillis());
		// Only beginTime and endTime of the filter are honoured; entity, event type, user name and
		// the other criteria the real manager applies are ignored, so every line of the events
		// file within the time range comes out.
		case "CreateCollectorForEvents":
			String id = "session[" + session + "]" + UUID.randomUUID();
			String begin = text(call, "beginTime"), end = text(call, "endTime");
			collectors.put(id, new long[] { begin == null ? Long.MIN_VALUE : millis(begin), end == null ? Long.MAX_VALUE : millis(end), 0 });
			// The collector id is returned as bare text with no type attribute, whereas the real
			// manager returns a managed object reference typed EventHistoryCollector.
			return id;
		case "ReadNextEvents":
			long[] collector = collectors.get(text(call, "_this"));
			if (collector == null)
				throw new Fault("ManagedObjectNotFound", "The object has already been deleted or has not been completely created");
			int max = Integer.parseInt(text(call, "maxCount"));
			StringBuilder events = new StringBuilder();
			List<String> lines = Files.readAllLines(eventsFile.toPath(), StandardCharsets.UTF_8);
			for (int i = (int) collector[2]; i < lines.size() && max > 0; i++) {
				String[] fields = lines.get(i).split("\t");
				collector[2] = i + 1;
				String created = fields.length > 1 ? value(fields, "createdTime") : null;
				if (lines.get(i).startsWith("#") || created == null || millis(created) < collector[0] || millis(created) > collector[1])
					continue;
				max--;
				events.append("<returnval xsi:type=\"").append(fields[0]).append("\"><key>").append(i + 1).append("</key><chainId>").append(i + 1).append("</chainId>");
				for (int f = 1; f < fields.length; f++) {
					String k = fields[f].substring(0, fields[f].indexOf('='));
					events.append('<').append(k).append('>').append(escape(fields[f].substring(k.length() + 1))).append("</").append(k).append('>');
				}
				events.append("</returnval>");
			}
			return events.toString();
		default:
			// Logout, DestroyCollector and any other method the real manager serves beyond these
			// five get a MethodNotFound fault here, so collectors are never destroyed and stay in
			// the map until the process ends.
			throw new Fault("MethodNotFound", "The method " + op + " is not served by the stand-in.");
		}
	}

	private long millis(String xsdTime) { return times.newXMLGregorianCalendar(xsdTime.trim()).toGregorianCalendar().getTimeInMillis(); }

	private String time(long millis) {
		java.util.GregorianCalendar c = new java.util.GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(millis);
		return times.newXMLGregorianCalendar(c).toXMLFormat();
	}

	private static String value(String[] fields, String key) {
		for (String f : fields)
			if (f.startsWith(key + "="))
				return f.substring(key.length() + 1);
		return null;
	}

	/** The text of the first element of that name under e, or null. */
	private static String text(Element e, String name) {
		NodeList list = e.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent();
	}

	private static Element first(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String escape(String text) { return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

	private static class Fault extends Exception {
		final String type;

		Fault(String type, String message) { super(message); this.type = type; }
	}

	public static void main(String[] args) throws Exception {
		new ManagerStandIn(args[0], Integer.parseInt(args[1]), new File(args[2]), args[3], args[4]);
		System.err.println("manager stand-in listening on https://" + args[0] + ":" + args[1] + "/sdk");
		Thread.currentThread().join();
	}
}
