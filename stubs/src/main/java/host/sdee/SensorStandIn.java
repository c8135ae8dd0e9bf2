/* Stand-in for an IPS sensor's SDEE/RDEP event web service (a device that can't be had here).
 * Plain HTTP on loopback: every request needs Basic authentication; action=open answers with a
 * session cookie and the RDEP parameters header naming the subscription; action=get hands out the
 * evAlert/evStatus/evError elements of the events file that no get has had yet (the file is read
 * again on each get, so appended events are served too), as the subscription's events= and
 * alertSeverities= filters allow, at most maxNbrOfEvents; cancel and close; faults are RDEP
 * <error><errorMessage name=...>. A subscription is dropped after a given number of gets
 * (0: never), so the next get fails with errNotFound. Each request target is logged on stderr.
 * Run: java -cp 'start/target/lib/*' host.sdee.SensorStandIn <port> <user> <password> <events.xml> [getsPerSubscription]
 */
package host.sdee;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensorStandIn implements Closeable {
    private static final Pattern EVENT = Pattern.compile("<(evAlert|evStatus|evError)\\b(?:[^>]*/>|.*?</\\1>)", Pattern.DOTALL);
    private static final Pattern SEVERITY = Pattern.compile("^<evAlert\\b[^>]*\\bseverity=\"([^\"]*)\"");

    /** The target (path and query) of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final String authorization;
    private final Path eventsFile;
    private final int getsPerSubscription;
    private final Map<String, String[]> subscriptions = new HashMap<>(); // id -> session, events, severities, gets left
    private int served, opened;

    public SensorStandIn(int port, String user, String password, Path eventsFile, int getsPerSubscription) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.eventsFile = eventsFile;
        this.getsPerSubscription = getsPerSubscription;
        Thread t = new Thread(this::serve, "sdee-sensor-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] a) throws Exception {
        SensorStandIn s = new SensorStandIn(Integer.parseInt(a[0]), a[1], a[2], Paths.get(a[3]), a.length > 4 ? Integer.parseInt(a[4]) : 0);
        System.err.println("sdee sensor listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                handle(s);
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("sdee sensor: " + e);
            }
        }
    }

    private synchronized void handle(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine(), auth = null;
        if (line == null) return;
        for (String h; (h = in.readLine()) != null && !h.isEmpty(); )
            if (h.regionMatches(true, 0, "Authorization:", 0, 14)) auth = h.substring(14).trim();
        String target = line.split(" ")[1];
        requests.add(target);
        System.err.println("sdee sensor: " + target + (authorization.equals(auth) ? "" : " (not authorized)"));
        if (!authorization.equals(auth)) {
            reply(s, "401 Unauthorized", "Unauthorized", "WWW-Authenticate: Basic realm=\"sensor\"");
            return;
        }
        Map<String, String> q = new HashMap<>();
        int mark = target.indexOf('?');
        for (String kv : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        String action = q.getOrDefault("action", ""), id = q.get("subscriptionId");
        String[] sub = subscriptions.get(id);
        if (action.equals("open")) {
            id = "sub" + ++opened;
            String session = "ses" + opened + "x" + System.nanoTime() % 100000;
            subscriptions.put(id, new String[] {session, q.getOrDefault("events", ""), q.getOrDefault("alertSeverities", ""),
                Integer.toString(getsPerSubscription)});
            reply(s, "200 OK", "<?xml version=\"1.0\"?><subscription opened=\"" + id + "\"/>",
                "Set-Cookie: sessionId=" + session + "; Path=/", "X-Cisco-Rdep-Parameters: subscriptionId=" + id);
        } else if (sub == null || !sub[0].equals(q.get("sessionId"))) {
            fault(s, "errNotFound", "subscription " + id + " not found");
        } else if (action.equals("get")) {
            if (sub[3].equals("1")) subscriptions.remove(id);
            else if (!sub[3].equals("0")) sub[3] = Integer.toString(Integer.parseInt(sub[3]) - 1);
            reply(s, "200 OK", "<?xml version=\"1.0\"?><events>" + next(sub, Integer.parseInt(q.getOrDefault("maxNbrOfEvents", "100"))) + "</events>");
        } else if (action.equals("cancel") || action.equals("close")) {
            if (action.equals("close")) subscriptions.remove(id);
            reply(s, "200 OK", "<?xml version=\"1.0\"?><" + action + "ed/>");
        } else {
            fault(s, "errInvalidQuery", "unknown action " + action);
        }
    }

    /** The events no get has had yet that the subscription asked for, at most max. */
    private String next(String[] sub, int max) throws IOException {
        Matcher m = EVENT.matcher(new String(Files.readAllBytes(eventsFile), StandardCharsets.UTF_8));
        StringBuilder out = new StringBuilder();
        for (int i = 0, n = 0; n < max && m.find(); i++) {
            if (i < served) continue;
            served++;
            Matcher sev = SEVERITY.matcher(m.group());
            if ((sub[1].isEmpty() || (" " + sub[1] + " ").contains(" " + m.group(1) + " "))
                    && (sub[2].isEmpty() || !sev.find() || (" " + sub[2] + " ").contains(" " + sev.group(1) + " "))) {
                out.append(m.group());
                n++;
            }
        }
        return out.toString();
    }

    private static void fault(Socket s, String name, String text) throws IOException {
        reply(s, "400 Bad Request", "<?xml version=\"1.0\"?><error><errorMessage name=\"" + name + "\">" + text + "</errorMessage></error>");
    }

    private static void reply(Socket s, String status, String body, String... headers) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        for (String x : headers) h.append(x).append("\r\n");
        h.append("Content-Type: text/xml\r\nContent-Length: ").append(b.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream o = s.getOutputStream();
        o.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
        o.write(b);
        o.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
