/*
 * Runs every preprocessor and a set of event generators over small files built in memory, and
 * checks the events they give. Each case writes its bytes to a fresh temporary folder, builds a
 * handler whose transfer methods do nothing, and calls preProcess, startStream, nextEvent and
 * stopStream in that order. The helpers gzip, tar, record, primary and tandemFile build the
 * archive and binary formats by hand, so every byte the generators see is set by the test.
 * MapSession keeps checkpoint state in memory, and the resume cases pass the same instance to a
 * second handler to act as a restart.
 */
package com.ixnotor.semsources.sources.remote;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.remote.eventgenerator.EventGeneratorType;
import com.ixnotor.semsources.sources.remote.preprocessor.PreprocessorType;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

/** Each preprocessor and event generator on a file of its format, joined as the provider joins them. */
public class GeneratorJobsTest {
    /** The session state, kept in memory. */
    static class MapSession implements IRemoteStreamSession {
        /**
         * Holds every attribute the handler stores; restoreState and saveState do nothing, so the
         * values last exactly as long as this object, which lets one instance stand for a session
         * that outlives a handler.
         */
        final Map<String, String> state = new HashMap<String, String>();
        /**
         * Never asks for a stop, so a read goes on to the end of the file or the caller's limit.
         */
        public boolean shouldStop() { return false; }
        public void restoreState() { }
        public void saveState() { }
        public void tearDown() { }
        public void setStateAttribute(String key, String value) { state.put(key, value); }
        public String getStateAttributes(String key) { return state.get(key); }
        public void clearState() { state.clear(); }
        public boolean isPurgeOnLoad() { return false; }
        public void setPurgeOnLoad(boolean purgeOnLoad) { }
    }

    /** Downloads nothing: the file is already in localDir. */
    static RemoteStreamHandler handler(EventGeneratorType type, PreprocessorType pre, String localDir, IRemoteStreamSession session) throws Exception {
        RemoteStreamConfig c = new RemoteStreamConfig();
        c.setLocalDir(localDir);
        c.setRemoteHost(InetAddress.getByName("127.0.0.1"));
        // This identifier is the word host that the Oracle OS audit regex expects after the time
        // stamp.
        c.setLogSourceIdentifier("host");
        c.setEventGenerator(type);
        c.setPreProcessor(pre);
        c.setStartTime("00:00");
        c.setRecurrence("1D");
        RemoteStreamHandler h = new RemoteStreamHandler() {
            public boolean connect() { return true; }
            public void disconnect() { }
            public List<RemoteStreamReference> getStreamList() { return null; }
            // Handing back the reference unchanged keeps the local file name the caller set.
            public RemoteStreamReference download(RemoteStreamReference r, boolean more) { return r; }
        };
        h.initialize(c, session, new RemoteStreamProviderSystemStatus());
        return h;
    }

    /** preProcess, startStream, nextEvent until the end (or max events), stopStream, as the provider does. */
    static List<String> events(EventGeneratorType type, PreprocessorType pre, String name, byte[] data, IRemoteStreamSession session, int max) throws Exception {
        // A new temporary folder per call keeps the files of different cases apart.
        Path dir = Files.createTempDirectory("gen");
        Files.write(dir.resolve(name), data);
        RemoteStreamHandler h = handler(type, pre, dir.toString(), session);
        RemoteStreamReference ref = new RemoteStreamReference();
        ref.setRemoteFile(name);
        ref.setLocalFile(name);
        // The reference preProcess returns replaces ref and is the one used by every later call.
        ref = h.preProcess(ref);
        h.startStream(ref);
        List<String> out = new ArrayList<String>();
        byte[] e;
        // The size check comes first, so nextEvent is not called again once max events are held; a
        // null from nextEvent ends the stream.
        while (out.size() < max && (e = h.nextEvent(ref)) != null)
            out.add(new String(e, StandardCharsets.UTF_8));
        h.stopStream(ref);
        return out;
    }

    /**
     * A fresh session and no limit, so the whole file is read with no state left by another case.
     */
    static List<String> events(EventGeneratorType type, PreprocessorType pre, String name, byte[] data) throws Exception {
        return events(type, pre, name, data, new MapSession(), Integer.MAX_VALUE);
    }

    static List<String> events(EventGeneratorType type, String name, String text) throws Exception {
        return events(type, PreprocessorType.NONE, name, text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the stream before the bytes are taken writes the gzip trailer; each call makes
        // one complete member.
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(text.getBytes());
        }
        return b.toByteArray();
    }

    /** A ustar archive of files only (no folder entries), as `tar cf x.tar d/x.log` makes. */
    static byte[] tar(String name, String text) throws Exception {
        // Offsets follow the ustar header: name at 0, then mode, owner, group, size and
        // modification time at 100, 108, 116, 124 and 136, type flag at 156, magic and version at
        // 257.
        byte[] header = new byte[512], body = text.getBytes();
        System.arraycopy(name.getBytes(), 0, header, 0, name.length());
        byte[][] fields = {"0000644".getBytes(), "0000000".getBytes(), "0000000".getBytes(),
                String.format("%011o", body.length).getBytes(), "00000000000".getBytes()};
        int[] at = {100, 108, 116, 124, 136};
        for (int i = 0; i < at.length; i++)
            System.arraycopy(fields[i], 0, header, at[i], fields[i].length);
        header[156] = '0';
        // The escape \000 is one NUL, so these 8 bytes are ustar, NUL and the version 00.
        System.arraycopy("ustar\00000".getBytes(), 0, header, 257, 8);
        // The checksum sums all header bytes with its own eight counted as spaces, then is stored
        // as six octal digits, a NUL and a space.
        Arrays.fill(header, 148, 156, (byte) ' ');
        int sum = 0;
        for (byte x : header)
            sum += x & 0xff;
        System.arraycopy(String.format("%06o\0 ", sum).getBytes(), 0, header, 148, 8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(header);
        // The body is padded to whole 512-byte blocks: a 2-byte body gives (2 + 511) / 512 * 512 =
        // 512.
        b.write(Arrays.copyOf(body, (body.length + 511) / 512 * 512));
        // Two zero blocks end the archive.
        b.write(new byte[1024]);
        return b.toByteArray();
    }

    @Test
    public void preprocessors() throws Exception {
        // Two gzip members back to back: both lines come out only if the GZIP preprocessor reads
        // past the first member's end.
        ByteArrayOutputStream two = new ByteArrayOutputStream();
        two.write(gzip("one\n"));
        two.write(gzip("two\n"));
        assertEquals(Arrays.asList("one", "two"), events(EventGeneratorType.LINEBYLINE, PreprocessorType.GZIP, "a.log.gz", two.toByteArray()));
        assertEquals(Arrays.asList("t"), events(EventGeneratorType.LINEBYLINE, PreprocessorType.TAR, "a.tar", tar("d/x.log", "t\n")));
        // The tar bytes are all ASCII, so the trip through an ISO-8859-1 string and gzip's
        // getBytes keeps them byte for byte.
        assertEquals(Arrays.asList("g"), events(EventGeneratorType.LINEBYLINE, PreprocessorType.TGZ, "a.tgz", gzip(new String(tar("d/y.log", "g\n"), "ISO-8859-1"))));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One entry in a folder and one at the top; the second ends in CRLF and the expected z2
        // shows the CR is stripped too.
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("d/1.log"));
            z.write("z1\n".getBytes());
            z.putNextEntry(new ZipEntry("2.log"));
            z.write("z2\r\n".getBytes());
        }
        assertEquals(Arrays.asList("z1", "z2"), events(EventGeneratorType.LINEBYLINE, PreprocessorType.ZIP, "a.zip", zip.toByteArray()));
        // With generator NONE, CRLF is one line break and a lone CR another, so a\r\n\rb gives a,
        // an empty line and b.
        assertEquals(Arrays.asList("a", "", "b"), events(EventGeneratorType.NONE, "n.log", "a\r\n\rb"));
    }

    @Test
    public void aCarriageReturnEndingAChunkKeepsTheByteAfterIt() throws Exception {
        // 8191 bytes and the CR fill the reader's first chunk; the next chunk is the one byte b
        List<String> lines = events(EventGeneratorType.LINEBYLINE, "c.log", "a".repeat(8191) + "\rb");
        // The lines after the first are compared, so exactly one more line must follow and it must
        // be b.
        assertEquals(Arrays.asList("b"), lines.subList(1, lines.size()));
    }

    @Test
    public void textGenerators() throws Exception {
        // Lines before #Fields are dropped, and the names it lists pair in order with the
        // space-separated values.
        assertEquals(Arrays.asList("date=2024-01-01\ttime=10:00:00\tc-ip=1.2.3.4"),
                events(EventGeneratorType.W3C, "w.log", "skipped\n#Fields: date time c-ip\n2024-01-01 10:00:00 1.2.3.4\n"));
        // Names come from the line after record fields:, values from the comma-separated line, and
        // the file name leads the event.
        assertEquals(Arrays.asList("filename=a.dat\trecord-type=S\ta=1\tb=2"),
                events(EventGeneratorType.AACL, "a.dat", "Creation time: 2024\n\nrecord fields:\nrecord-type, a, b\n\nS,1,2\n"));
        // The second payload is split over two lines, and the expected split shows the pieces are
        // joined before decoding.
        assertEquals(Arrays.asList("hello", "split"), events(EventGeneratorType.QRADAR_EVENT_EXPORT, "e.xml",
                "<e><payloadAsBase64>aGVsbG8=</payloadAsBase64></e>\n<payloadAsBase64>c3Bs\naXQ=</payloadAsBase64>\n"));
        // Values split on ~; the empty value for b leaves b out, and the file name comes last.
        assertEquals(Arrays.asList("FairWarning::a=1\tc=3\tFileName=f.csv"), events(EventGeneratorType.FAIRWARNING, "f.csv", "a~b~c\n1~~3\n"));
        // The row short has fewer values than the header and yields no event.
        assertEquals(Arrays.asList("AgentDevice=JuniperSBR\tAgentLogFile=acct\tFullFileName=acct_1.log\tUser=bob\tIp=1.2.3.4"),
                events(EventGeneratorType.JUNIPER_SBR, "acct_1.log", "\"User\",\"Ip\"\n\"bob\",\"1.2.3.4\"\n\"short\"\n"));
        // An event starts at ####, keeps its inner newlines and the trailing space of more> , and
        // loses the line break that ends it.
        assertEquals(Arrays.asList("####<Jan 1> <Info>\nmore> ", "#### Audit Record Begin\nx\nAudit Record End ####"),
                events(EventGeneratorType.ORACLE_WEBLOGIC, "wl.log", "####<Jan 1> <Info>\nmore> \n#### Audit Record Begin\nx\nAudit Record End ####\n"));
        // The environment banner yields no event and the indented line joins the entry before it,
        // so three log lines give two events.
        List<String> was = events(EventGeneratorType.WAS, "was.log", "************ Start Display Current Environment ************\n"
                + "[18/03/10 8:10:19:503 GMT] 0000000a SystemOut     O ABCD1234E: started\n  at line\n"
                + "[18/03/10 8:10:20:000 GMT] 0000000b SystemOut     O plain\n");
        assertEquals(2, was.size());
        assertTrue(was.get(0), was.get(0).endsWith("EVENT_TIME=18/03/10 8:10:19:503 GMT\tEVENT_ID=ABCD1234E:\tEVENT_TYPE=O\t"
                + "RAW_EVENT=[18/03/10 8:10:19:503 GMT] 0000000a SystemOut     O ABCD1234E: started\n  at line"));
    }

    @Test
    public void fairWarningLineWithMoreValuesThanColumnsDoesNotEndTheFile() throws Exception {
        // The x has no column and is dropped, and the row 3~4 after it still yields its event.
        assertEquals(Arrays.asList("FairWarning::a=1\tb=2\tFileName=f.csv", "FairWarning::a=3\tb=4\tFileName=f.csv"),
                events(EventGeneratorType.FAIRWARNING, "f.csv", "a~b\n1~2~x\n3~4\n"));
    }

    /**
     * Records differ only in the ACTION value act plus i, which the resume check looks for; the
     * empty line ends each record.
     */
    static String osAuditRecord(int i) {
        return "Mon Jan  5 10:00:00 2024\nACTION :[7] 'act" + i + "'\nDATABASE USER:[1] '/'\nPRIVILEGE :[6] 'SYSDBA'\n"
                + "CLIENT USER:[6] 'oracle'\nCLIENT TERMINAL:[5] 'pts/1'\nSTATUS:[1] '0'\n\n";
    }

    @Test
    public void oracleOsAuditAndItsResumeOffset() throws Exception {
        List<String> one = events(EventGeneratorType.ORACLE_OS_AUDIT, "o.aud", osAuditRecord(1));
        // The event starts with three letters, two digits, a clock time and the identifier host,
        // keeps the double space of the device time and puts Action last.
        assertTrue(one.get(0), one.get(0).matches("\\w{3} \\d{2} \\d\\d:\\d\\d:\\d\\d host AgentDevice=OracleOSAudit\tSourceFile=.*o.aud\t"
                + "DeviceTime=Mon Jan  5 10:00:00 2024\tDatabaseUser='/'\tPrivilege='SYSDBA'\tClientUser='oracle'\t"
                + "ClientTerminal='pts/1'\tStatus='0'\tAction='act1'\n"));
        StringBuilder many = new StringBuilder();
        for (int i = 1; i <= 150; i++)
            many.append(osAuditRecord(i));
        // 150 records, so stopping after 120 leaves events past the 100th checkpoint.
        assertResumesAfterTheHundredth(EventGeneratorType.ORACLE_OS_AUDIT, many.toString().getBytes(), "'act101'");
        // The same resume check on an event export, each payload on its own line between the tags.
        StringBuilder export = new StringBuilder();
        for (int i = 1; i <= 150; i++)
            export.append("<e>\n<payloadAsBase64>\n").append(java.util.Base64.getEncoder().encodeToString(("ev" + i).getBytes())).append("\n</payloadAsBase64>\n</e>\n");
        assertResumesAfterTheHundredth(EventGeneratorType.QRADAR_EVENT_EXPORT, export.toString().getBytes(), "ev101");
    }

    /** Stops after 120 events; the checkpoint of the 100th lets a restart go on with the 101st. */
    static void assertResumesAfterTheHundredth(EventGeneratorType type, byte[] data, String hundredFirst) throws Exception {
        // This one session is the only thing that carries the checkpoint from the first handler to
        // the second.
        MapSession session = new MapSession();
        Path dir = Files.createTempDirectory("resume");
        Files.write(dir.resolve("f"), data);
        RemoteStreamReference ref = new RemoteStreamReference();
        ref.setRemoteFile("f");
        ref.setLocalFile("f");
        RemoteStreamHandler h = handler(type, PreprocessorType.NONE, dir.toString(), session);
        ref = h.preProcess(ref);
        h.startStream(ref);
        for (int i = 0; i < 120; i++)
            h.nextEvent(ref);
        h.stopStream(ref);
        // The second handler gets no preProcess call and reuses the reference the first one
        // returned.
        h = handler(type, PreprocessorType.NONE, dir.toString(), session);
        h.startStream(ref);
        // The 101st event is expected, not the 121st, so events read after the hundredth are read
        // again after the restart.
        String next = new String(h.nextEvent(ref), StandardCharsets.UTF_8);
        assertTrue(next, next.contains(hundredFirst));
    }

    @Test
    public void sapAuditRecords() throws Exception {
        // Six fields padded with spaces to 40, 12, 20, 40, 68 and 20 characters, written as
        // UTF-16LE at two bytes a character: 400 bytes.
        String[] fields = {"2AU520240105100000", "BOB", "SU01", "SAPMSYST", "input", "SYS1"};
        int[] chars = {40, 12, 20, 40, 68, 20};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i++)
            b.write(String.format("%-" + chars[i] + "s", fields[i]).getBytes(StandardCharsets.UTF_16LE));
        // The padding is gone from the expected values, and EventTime matches the digits
        // 20240105100000 inside the first field.
        assertEquals(Arrays.asList("EventCodeField=\"2AU520240105100000\"\tEventTime=\"2024-01-05 10:00:00\"\tUserName=\"BOB\"\t"
                + "TransactionCode=\"SU01\"\tProgramName=\"SAPMSYST\"\tInputString=\"input\"\tSystemName=\"SYS1\""),
                events(EventGeneratorType.SAP_AUDIT_LOGS, PreprocessorType.NONE, "s.aud", b.toByteArray()));
    }

    /** An audit record (026 layout, version 6): type, length, audit number, times, veracity, then the part of its type. */
    static void record(DataOutputStream out, int type, long auditNumber, byte[] rest) throws Exception {
        // The length counts the two leading shorts (4 bytes), the 26 bytes of audit number, two
        // times and veracity, and rest, but not the trailing zero; primary(0) is 380 bytes, which
        // gives the expected recordLength=410.
        out.writeShort(type);
        out.writeShort(4 + 26 + rest.length);
        out.writeLong(auditNumber);
        out.writeLong(timestamp2024());
        out.writeLong(timestamp2024());
        out.writeShort(1);
        out.write(rest);
        out.write(0);
    }

    /** 2024-01-05 10:00:00 as microseconds of the Julian day count. */
    static long timestamp2024() {
        // Seconds from 1950-01-01 to the wanted time in UTC; the constant is added and the sum
        // scaled by a million.
        long since1950 = java.time.LocalDateTime.of(2024, 1, 5, 10, 0).toEpochSecond(java.time.ZoneOffset.UTC)
                - java.time.LocalDateTime.of(1950, 1, 1, 0, 0).toEpochSecond(java.time.ZoneOffset.UTC);
        return (210235608000L + since1950) * 1000000L;
    }

    /**
     * Fields of 2 + 2 + 2 + 8 + 162 + 162 + 30 bytes, then the 12 bytes of $SYSTEM.LOGS: 380 in
     * all.
     */
    static byte[] primary(int groupCount) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(groupCount);
        d.writeShort(321);
        d.writeShort(450);
        d.write(new byte[8 + 162 + 162 + 30]);
        d.write("$SYSTEM.LOGS".getBytes());
        return b.toByteArray();
    }

    static byte[] tandemFile(int standalone) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(50);
        d.writeShort(290);
        d.writeShort(6);
        d.write(new byte[290 - 6 + 1]);
        // Records numbered 1 to standalone with group count 0, then 9999 with group count 1 and a
        // type 52 record holding the text note.
        for (int i = 1; i <= standalone; i++)
            record(d, 51, i, primary(0));
        record(d, 51, 9999, primary(1));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The two wrappers write into the same buffer in turn: two shorts, then the text.
        new DataOutputStream(text).writeShort(1);
        new DataOutputStream(text).writeShort(614);
        text.write("note".getBytes());
        record(d, 52, 9999, text.toByteArray());
        return b.toByteArray();
    }

    @Test
    public void hpTandemAuditTrailAndItsResume() throws Exception {
        List<String> events = events(EventGeneratorType.HPTANDEM, PreprocessorType.NONE, "audit", tandemFile(1));
        // One event each for the standalone record, the grouped record and the text record.
        assertEquals(3, events.size());
        assertTrue(events.get(0), events.get(0).matches("HPTandemHostname=127.0.0.1\tauditFileName=.*audit\trecordType=ZSFG_VAL_AUD_REC_PRIMARY\t"
                + "recordLength=410\tauditNumber=0000000000000001\ttimeReported=05 Jan 2024 10:00:00\t.*\toperation=ZSFG_VAL_OPER_LOGON\t.*"));
        // 9999 is printed as the sixteen hex digits 000000000000270F.
        assertTrue(events.get(2), events.get(2).contains("auditNumber=000000000000270F\t") && events.get(2).contains("textAreaObject.text=note"));
        // 0x65 is 101.
        assertResumesAfterTheHundredth(EventGeneratorType.HPTANDEM, tandemFile(150), "auditNumber=0000000000000065\t");
    }
}
