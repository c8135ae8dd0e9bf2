package com.ixnotor.semsources.sources.remote.eventgenerator.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Character counterpart of BufferedLineAsBytesReader. It uses the same chunk and marker rules, but
 * has no limit on line length.
 */
public class BufferedLineReader {


    private  FileReader in;
    private  char cb[];
    private  int cbSize;
    private  int countChars;
    private  int bufferMarker;
    private  int bufferEnd;

    private  StringBuffer sb;

    private  static int DEFAULT_BUFFER_SIZE = 8 * 1024;


    /** Creates a buffering character-input stream that uses an input buffer of
     * the specified size.
     *
     * @param  file   A File to be used
     * @param  sz     Input-buffer size
     */
    public BufferedLineReader(File file, int sz) throws FileNotFoundException, IOException {
        cbSize = sz;
        cb = new char[cbSize];

        in = new FileReader( file );
        bufferEnd = -1;
        bufferMarker = 0;
        // -1 until the first readLine.
        countChars = -1;
    }

    /** Creates a buffering character-input stream that uses a default-sized
     * input buffer.
     *
     * @param  file  A File 
     */
    public BufferedLineReader(File file) throws FileNotFoundException, IOException {
        cbSize = DEFAULT_BUFFER_SIZE;
        cb = new char[cbSize];

        in = new FileReader( file );
        bufferEnd = -1;
        bufferMarker = 0;
        countChars = -1;
    }




    /** Reads a line of text.  A line is considered to be terminated by any one
     * of a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return     A String containing the contents of the line, not including
     *             any line-termination characters, or null if the end of the
     *             stream has been reached
     *
     * @exception  IOException  If an I/O error occurs
     */
    public String readLine() throws IOException {
        sb = new StringBuffer();
        countChars = 0;

        boolean divine = true;

        do
        {

            // need to read an new chunk
            if (bufferMarker > bufferEnd)
            {
                // Only a call that finds the chunk used up reaches this, so an empty file yields null.
                if (grabChunk() == false)
                {
                    return null;   
                }
            }

            // Inclusive, because bufferEnd holds the last valid index rather than a count.
            while( bufferMarker <= bufferEnd )
            {
                char visiting = cb[ bufferMarker++ ];
                if( visiting == '\n')
                {
                    // Terminators are counted but not appended, so getLastLineCharLength reports
                    // the characters actually consumed.
                    countChars += 1;
                    return sb.toString();
                }
                else if (visiting == '\r')
                {
                    countChars += 1;


                    // A CR that is the last char of the chunk forces a refill so the LF check
                    // below can look at cb[0].
                    if (bufferMarker > (bufferEnd))
                    {
                        divine = grabChunk();

                    }

                    if ( (divine == true) && (cb[bufferMarker] == '\n'))
                    {
                        countChars += 1;
                        
                        bufferMarker += 1;

                    }

                    return sb.toString();


                }

                // go ahead
                else
                {
                    sb.append( visiting );
                    countChars += 1;
                }

            }
        } while( grabChunk() );

        // grabChunk is returning false, no more to deal with, get what we have
        if( countChars > 0 )
        {
            return sb.toString();
        }

        return null;
    }

    /*
     * Generalized chunk grabber.
     * Returns true if possible to get more data.
     */
    private boolean grabChunk() throws IOException {
        // bufferEnd is the last valid index. A read of -1 at end of stream turns into -2.
        bufferEnd = (in.read(cb, 0, cbSize)) - 1;
        if( bufferEnd != -2) {
            bufferMarker = 0;
            return true;
        }

        return false;
    }

    /**
     * Characters consumed by the last line including its terminators, or -1 before any read.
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
