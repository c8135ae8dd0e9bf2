/* Stand-in for the report server's SOAP relevance service, which cannot be had here. It serves
   http://127.0.0.1:<port>/soap/ and answers GetRelevanceResult (rpc/encoded) with the rows of a
   rows file: each line "<text>|<row>" gives a row to every query that contains <text>; where the
   query asks for "id of it >N", only rows whose first field is a number above N. A call whose user
   or password differs from the ones it was given is answered with a fault. It logs each query on
   stderr and keeps it (queries).
   Start: java -cp 'start/target/lib/*' host.soap.RelevanceServer <port> <rows file> [user password] */
package host.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RelevanceServer implements AutoCloseable {
	private static final Pattern ID_ABOVE = Pattern.compile("id of it >\\s*(\\d+)");
	private final HttpServer server;
	private final File rowsFile;
	private final String user;
	private final String password;
	/** Every query received, in order. */
	public final List<String> queries = Collections.synchronizedList(new ArrayList<String>());

	public RelevanceServer(int port, File rowsFile, String user, String password) throws IOException {
		this.rowsFile = rowsFile;
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/soap", this::handle);
		server.start();
	}

	public int getPort() { return server.getAddress().getPort(); }

	public void close() { server.stop(0); }

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = firstElement(envelope.getElementsByTagNameNS("*", "Body").item(0));
			List<String> args = new ArrayList<String>();
			for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					args.add(n.getTextContent());
			if (!"GetRelevanceResult".equals(operation.getLocalName()) || args.size() != 3)
				throw new IllegalArgumentException("unknown operation " + operation.getLocalName());
			queries.add(args.get(0));
			System.err.println("relevance server: query [" + args.get(0) + "] from user " + args.get(1));
			// Started without a user and password, this stub accepts any credentials on every
			// call, unlike the real service, which always checks them against its own accounts;
			// the query is logged and kept in queries before this check, so refused calls are
			// recorded too.
			if ((user != null && !user.equals(args.get(1))) || (password != null && !password.equals(args.get(2))))
				throw new SecurityException("invalid user name or password");
			StringBuilder items = new StringBuilder();
			List<String> rows = rows(args.get(0));
			for (String row : rows)
				items.append("<item xsi:type=\"xsd:string\">").append(escape(row)).append("</item>");
			body = "<ns1:GetRelevanceResultResponse xmlns:ns1=\"" + operation.getNamespaceURI() + "\"><a soapenc:arrayType=\"xsd:string["
					+ rows.size() + "]\" xsi:type=\"soapenc:Array\">" + items + "</a></ns1:GetRelevanceResultResponse>";
		} catch (Exception e) {
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body soapenv:encodingStyle="
				+ "\"http://schemas.xmlsoap.org/soap/encoding/\">" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private List<String> rows(String query) throws IOException {
		Matcher above = ID_ABOVE.matcher(query);
		long min = above.find() ? Long.parseLong(above.group(1)) : Long.MIN_VALUE;
		List<String> rows = new ArrayList<String>();
		for (String line : Files.readAllLines(rowsFile.toPath(), StandardCharsets.UTF_8)) {
			int bar = line.indexOf('|');
			if (bar < 0 || line.startsWith("#") || !query.contains(line.substring(0, bar)))
				continue;
			String row = line.substring(bar + 1);
			String first = row.split(",", 2)[0].trim();
			if (min == Long.MIN_VALUE || (first.matches("\\d+") && Long.parseLong(first) > min))
				rows.add(row);
		}
		return rows;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("empty SOAP body");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		new RelevanceServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
		System.err.println("relevance server listening on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}
}
