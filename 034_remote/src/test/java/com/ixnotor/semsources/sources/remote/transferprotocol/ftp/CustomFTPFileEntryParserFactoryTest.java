/*
 * Checks which listing parser each system type gets from CustomFTPFileEntryParserFactory, through
 * both its string and its FTPClientConfig entry points, and that UnknownFTPFileEntryParserFactory
 * keeps a line's raw text.
 */
package com.ixnotor.semsources.sources.remote.transferprotocol.ftp;

import static org.junit.Assert.*;

import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser.OS4690FTPEntryParser;
import com.ixnotor.semsources.sources.remote.transferprotocol.ftp.entryparser.SSeriesG06FTPEntryParser;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.junit.Test;

public class CustomFTPFileEntryParserFactoryTest {
    @Test
    public void picksTheParserBySystemType() throws Exception {
        CustomFTPFileEntryParserFactory f = new CustomFTPFileEntryParserFactory();
        // UNIX Type names neither 4690 nor G06, so the commons-net default parser reads the line.
        FTPFile unix = f.createFileEntryParser("UNIX Type: L8").parseFTPEntry("-rw-r--r-- 1 bob bob 14 Jan  5 10:00 app.log");
        assertEquals("app.log", unix.getName());
        // The key contains 4690, so the own parser reads a line of size, DIR, date, time and name.
        FTPFile os4690 = f.createFileEntryParser("IBM 4690").parseFTPEntry("  2048  DIR 01-05-2024 10:00 LOGS");
        assertTrue(f.createFileEntryParser(new FTPClientConfig("OS/4690")) instanceof OS4690FTPEntryParser);
        assertEquals("LOGS", os4690.getName());
        assertTrue(os4690.isDirectory());
        assertTrue(f.createFileEntryParser("NONSTOP G06") instanceof SSeriesG06FTPEntryParser);
        try {
            // Neither own parser matches and commons-net knows no such system, so the default
            // factory throws.
            f.createFileEntryParser("NO SUCH SYSTEM");
            fail();
        } catch (ParserInitializationException expected) {
        }
        assertEquals("x y", new UnknownFTPFileEntryParserFactory().createFileEntryParser("ANY").parseFTPEntry("x y").getRawListing());
    }
}
