package com.ixnotor.semsources.sources.remote.eventgenerator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a file line by line as raw bytes, keeping up to DEFAULT_PAYLOAD_BUFFER_MAX bytes of each
 * line. Bytes past that limit are read and dropped.
 */
public class BufferedLineAsBytesReader {

    private  FileInputStream in;
    private  byte cb[];
    private  int cbSize;
    private  int countChars;
    private  int bufferMarker;
    private int bufferEnd;

    private  ByteBuffer sb;

    private  static int DEFAULT_BUFFER_SIZE = 8 * 1024;

    /**
     * 32 * 1000 + 1 = 32001 bytes. This caps both the bytes kept per line and the count
     * getLastLineCharLength reports.
     */
    private static int DEFAULT_PAYLOAD_BUFFER_MAX = ((32 * 1000) + 1);
    private int sbSize = DEFAULT_PAYLOAD_BUFFER_MAX;

   

    /** Creates a buffering byte-input stream that uses an input buffer of
     * the specified size.
     *
     * @param  file   A File to be used
     * @param  sz     Input-buffer size
     */
    public BufferedLineAsBytesReader(File file, int sz) throws FileNotFoundException, IOException {
        cbSize = sz;
        cb = new byte[cbSize];

        in = new FileInputStream(file);
        bufferEnd = -1;
        bufferMarker = 0;
        // Stays -1 until the first readLine, so getLastLineCharLength can tell "nothing read yet"
        // apart from an empty line.
        countChars = -1;
    }

    /** Creates a buffering byte-input stream that uses a default-sized
     * input buffer.
     *
     * @param  file  A File
     */
    public BufferedLineAsBytesReader(File file) throws FileNotFoundException, IOException {
        cbSize = DEFAULT_BUFFER_SIZE;
        cb = new byte[cbSize];
        in = new FileInputStream(file);
        bufferEnd = -1;
        bufferMarker = 0;
        countChars = -1;
    }


     /** Reads a line of bytes.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return     A byte array holding the line's bytes (line terminators are
     *             counted but not copied), or null if the end
     *             of the stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public byte[] readLine() throws IOException {
        // A fresh buffer for every line, so no bytes carry over from the previous line.
        sb = ByteBuffer.allocate(sbSize);
        countChars = 0;
        boolean divine = true;

        do
        {

            // need to read an new chunk
            if (bufferMarker > bufferEnd)
            {
                if (grabChunk() == false)
                {
                    return null;
                }
            }

            // bufferEnd is the index of the last valid byte, not the count, so the test must be
            // <=.
            while( bufferMarker <= bufferEnd )
            {
                byte visiting = cb[ bufferMarker++ ];

                if( (char) visiting == '\n')
                {
                    // The count stops at sbSize, so the copy below never reads past the buffer.
                    if (countChars < sbSize)
                        {
                            countChars += 1;
                    }

                    byte[] returnArray = new byte[sb.position()];
                    System.arraycopy(sb.array(), 0, returnArray, 0, sb.position());
                    return  returnArray;
                }
                else if ((char) visiting == '\r')
                {
                    if (countChars < sbSize)
                        countChars += 1;


                        // A CR that ends the chunk needs the next chunk loaded to check for a
                        // following LF. A successful refill resets bufferMarker to 0.
                        if (bufferMarker > (bufferEnd))
                
                        {
                            divine = grabChunk();

                        }

                        // check if we have one more?
                        if ((divine == true) && (cb[bufferMarker] == (byte) '\n'))
                        {
                            if (countChars < sbSize)
                                {
                                    countChars += 1;
                           
                            }

                            bufferMarker += 1;
                        }

                    byte[] returnArray = new byte[sb.position()];
                    System.arraycopy(sb.array(), 0, returnArray, 0, sb.position());
                    return  returnArray;


                }

                // go ahead
                else
                {
                    // Content bytes beyond sbSize are skipped without being counted.
                    if (countChars < sbSize)
                    {
                        sb.put(visiting);
                        countChars += 1;
                    }
                }
            }
        } while( grabChunk() );

        // grabChunk is returning false, no more to deal with, get what we have
        if( countChars > 0 )
        {
            byte[] returnArray = new byte[countChars];
            System.arraycopy(sb.array(), 0, returnArray, 0, countChars);
            return  returnArray;

        }

        return null;
    }

    /*
     * Generalized chunk grabber.
     * Returns true if possible to get more data.
     */
    private boolean grabChunk() throws IOException {
        // read returns -1 at end of stream, so bufferEnd becomes -2 there. A full read of 8192
        // bytes gives bufferEnd 8191.
        bufferEnd = (in.read(cb, 0, cbSize)) - 1;
        if( bufferEnd != -2) {
            bufferMarker = 0;
            return true;
        }

        return false;
    }

    /**
     * Bytes consumed by the last line, terminators included: 1 for LF or CR, 2 for CRLF. The count
     * is capped at sbSize.
     */
    public int getLastLineCharLength()
    {
        return countChars;
    }

    public void skip(long numBytes) throws IOException {
        in.skip(numBytes);
    }

    public void close() throws IOException {
        in.close();
    }


}
