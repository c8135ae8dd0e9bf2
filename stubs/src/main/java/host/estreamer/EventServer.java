/* Stand-in for the binary event-streaming server (a server that can't be had here). TLS on
 * loopback, the client presenting its certificate (JKS stores, password "estreamer", made with
 * the JDK's keytool by makeKeys). Per connection it reads the 12-byte stream request
 * (u16 1, u16 2, i32 8, i32 start seconds, i32 flags; anything else closes), then sends the
 * messages of the script, each as u16 1, u16 type, i32 body length, body, and reads the client's
 * 8-byte ack after each. Script lines ('#' starts a comment):
 *   null                        keep-alive (type 0, no body)
 *   error <code> <text>         error (type 1): i32 code, then the text
 *   metadata <recordType> <f..> event data (type 4): u32 record type, u32 record length, record
 *   event <recordType> <f..>    the same, with the u32 timestamp and u32 unused pair that event
 *                               records carry ahead of the record, not counted in its length
 *   message <type> <f..>        any other message type, the fields as its body
 *   close                       ends this connection; the next connection gets the lines after it
 * Fields: u8:N u16:N u32:N ip:A.B.C.D mac:AA:BB:CC:DD:EE:FF hex:00FF.. s16:text (u16 length, bytes)
 * s:text (bytes only); text is URL-decoded (%20 a space); "{N" ... "}" is a data block of type N
 * (u32 N, u32 body length, body). The last part of the script stays open after its messages until
 * the client closes. Each request and connection end is logged on stderr.
 * Run: java -cp 'start/target/lib/*' host.estreamer.EventServer <port> <keyDir> <script>
 */
package host.estreamer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class EventServer implements Closeable {
    public static final String PASSWORD = "estreamer";

    /** "start=<seconds> flags=<flags>" for each stream request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<List<byte[]>> parts = new ArrayList<>();
    private final SSLServerSocket server;

    public static void main(String[] args) throws Exception {
        EventServer s = new EventServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.err.println("event server on 127.0.0.1:" + s.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    public EventServer(int port, Path keyDir, Path script) throws Exception {
        makeKeys(keyDir);
        List<byte[]> part = new ArrayList<>();
        parts.add(part);
        for (String line : Files.readAllLines(script)) {
            line = line.replaceAll("#.*", "").trim();
            if (line.isEmpty())
                continue;
            if (line.equals("close"))
                parts.add(part = new ArrayList<>());
            else
                part.add(message(line));
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init((KeyManager[]) managers(keyDir.resolve("server.jks"), true),
                (TrustManager[]) managers(keyDir.resolve("server-trust.jks"), false), null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(port, 5, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        Thread t = new Thread(this::serve, "event server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private Object[] managers(Path store, boolean keys) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        if (keys) {
            KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            f.init(ks, PASSWORD.toCharArray());
            return f.getKeyManagers();
        }
        TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        f.init(ks);
        return f.getTrustManagers();
    }

    private void serve() {
        for (int n = 0; !server.isClosed(); n++) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                int version = in.readUnsignedShort(), type = in.readUnsignedShort(), len = in.readInt();
                if (version != 1 || type != 2 || len != 8) {
                    System.err.println("event server: bad request header " + version + "," + type + "," + len);
                    continue;
                }
                requests.add("start=" + in.readInt() + " flags=" + in.readInt());
                System.err.println("event server: request " + requests.get(requests.size() - 1));
                boolean last = n >= parts.size() - 1;
                for (byte[] m : n < parts.size() ? parts.get(n) : new ArrayList<byte[]>()) {
                    out.write(m);
                    out.flush();
                    in.readFully(new byte[8]);
                }
                if (last)
                    while (in.read() >= 0) { }
                System.err.println("event server: connection " + (n + 1) + " ends");
            } catch (IOException e) {
                if (!server.isClosed())
                    System.err.println("event server: connection " + (n + 1) + ": " + e);
            }
        }
    }

    /** One message of a script line, header included. */
    public static byte[] message(String line) throws IOException {
        String[] w = line.split("\\s+");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        int type;
        switch (w[0]) {
            case "null":
                type = 0;
                break;
            case "error":
                type = 1;
                b.writeInt(Integer.parseInt(w[1]));
                b.write(URLDecoder.decode(w.length > 2 ? w[2] : "", StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
                break;
            case "metadata":
            case "event":
                type = 4;
                byte[] record = fields(Arrays.asList(w).subList(2, w.length).iterator());
                b.writeInt(Integer.parseInt(w[1]));
                b.writeInt(record.length);
                if (w[0].equals("event")) {
                    b.writeInt((int) (System.currentTimeMillis() / 1000));
                    b.writeInt(0);
                }
                b.write(record);
                break;
            case "message":
                type = Integer.parseInt(w[1]);
                b.write(fields(Arrays.asList(w).subList(2, w.length).iterator()));
                break;
            default:
                throw new IOException("unknown script line: " + line);
        }
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(msg);
        m.writeShort(1);
        m.writeShort(type);
        m.writeInt(body.size());
        body.writeTo(m);
        return msg.toByteArray();
    }

    /** The bytes of the fields up to the end or to a closing "}". */
    private static byte[] fields(Iterator<String> it) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        while (it.hasNext()) {
            String f = it.next();
            if (f.equals("}"))
                break;
            if (f.startsWith("{")) {
                byte[] block = fields(it);
                d.writeInt(Integer.parseInt(f.substring(1)));
                d.writeInt(block.length);
                d.write(block);
                continue;
            }
            String kind = f.substring(0, f.indexOf(':')), v = f.substring(f.indexOf(':') + 1);
            switch (kind) {
                case "u8": d.writeByte(Integer.parseInt(v)); break;
                case "u16": d.writeShort(Integer.parseInt(v)); break;
                case "u32": d.writeInt((int) Long.parseLong(v)); break;
                case "ip": d.write(InetAddress.getByName(v).getAddress()); break;
                case "mac": d.write(hex(v.replace(":", ""))); break;
                case "hex": d.write(hex(v)); break;
                case "s16":
                case "s":
                    byte[] text = URLDecoder.decode(v, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
                    if (kind.equals("s16"))
                        d.writeShort(text.length);
                    d.write(text);
                    break;
                default: throw new IOException("unknown field: " + f);
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Makes, unless there, server.jks, client.jks and each side's trust store holding the
     *  other's certificate, with keytool. */
    public static void makeKeys(Path dir) throws Exception {
        if (Files.exists(dir.resolve("client-trust.jks")))
            return;
        Files.createDirectories(dir);
        for (String[] p : new String[][] { { "server", "client" }, { "client", "server" } }) {
            keytool(dir, "-genkeypair", "-alias", p[0], "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + p[0], "-keystore", p[0] + ".jks", "-keypass", PASSWORD);
            keytool(dir, "-exportcert", "-alias", p[0], "-keystore", p[0] + ".jks", "-file", p[0] + ".cer");
        }
        for (String[] p : new String[][] { { "server", "client" }, { "client", "server" } })
            keytool(dir, "-importcert", "-noprompt", "-alias", p[1], "-file", p[1] + ".cer", "-keystore", p[0] + "-trust.jks");
    }

    private static void keytool(Path dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(Arrays.asList(args));
        cmd.addAll(Arrays.asList("-storetype", "JKS", "-storepass", PASSWORD));
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
            throw new IOException("keytool failed: " + out);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
