package com.ixnotor.semsources.sources.remote.preprocessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

/**
 * An input stream filter for reading an input stream of bytes stream
 * in the GZIP file formats which can contain a concatenation of
 * more files - gzip -c <a.txt> <b.txt>
 * Each further member is read through a child stream registered on the
 * first stream.
 */
public class MultipleFileGzipInputStream extends GZIPInputStream {


    private MultipleFileGzipInputStream parentStream;
    private MultipleFileGzipInputStream childStream;

    private static final int DEFAULT_BUFFER_SIZE = 1024;


    /**
     * -1 means child streams use the GZIPInputStream default buffer size.
     */
    private int bufferSize = -1;


    private boolean reachedEndOfStream;

    public MultipleFileGzipInputStream(InputStream in) throws IOException {
        // The pushback stream lets bytes read past the end of one member be returned for the next
        // member to read.
        super(new PushbackInputStream(in, DEFAULT_BUFFER_SIZE));
    }

    public MultipleFileGzipInputStream(InputStream in, int size) throws IOException {
        super(new PushbackInputStream(in, Math.max(size, DEFAULT_BUFFER_SIZE)), size);

        this.bufferSize = size;
    }


    // used to copy state from our current stream to new stream
    private MultipleFileGzipInputStream(MultipleFileGzipInputStream parentStream) throws IOException {
        // Children share the first stream's pushback stream, which getPushbackStream casts back
        // to.
        super(parentStream.in);
        // Every child links to the first stream, whose childStream is replaced by the newest
        // member. Reads on the first stream therefore always reach the current member.
        this.parentStream = (parentStream.parentStream == null) ? parentStream : parentStream.parentStream;
        if (this.parentStream.childStream != null) {
            this.parentStream.childStream.inf.end();
        }
        this.parentStream.childStream = this;


    }

    private MultipleFileGzipInputStream(MultipleFileGzipInputStream parentStream, int size) throws IOException {
        super(parentStream.in, size);
        this.bufferSize = size;
        this.parentStream = (parentStream.parentStream == null) ? parentStream : parentStream.parentStream;
        if (this.parentStream.childStream != null) {
            this.parentStream.childStream.inf.end();
        }
        this.parentStream.childStream = this;
    }

    @Override
    public void close() throws IOException {
        if (childStream != null) {
            childStream.inf.end();
        }
        super.close();
    }

    private PushbackInputStream getPushbackStream() {
        return (PushbackInputStream) in;
    }


    @Override
    public int read(byte[] inputBuffer, int inputBufferOffset, int inputBufferLen) throws IOException {

        // Once the end is reached, every later read returns -1 without touching the stream.
        if (reachedEndOfStream)
        {
            // nothing more to read
            return -1;
        }
        if (childStream != null) {
            //return data from my child
            return childStream.read(inputBuffer, inputBufferOffset, inputBufferLen);
        }

        int charsRead = super.read(inputBuffer, inputBufferOffset, inputBufferLen);
        if (charsRead != -1)
        {
            // get data from myself
            return charsRead;
        }
        // The first 8 remaining inflater bytes are treated as the member trailer (CRC-32 and
        // size). Anything beyond them starts the next member, so 20 remaining pushes back 12 bytes
        // from the end of buf.
        int remainingBytes = inf.getRemaining() - 8;
        if (remainingBytes > 0) {
            // put remaining bytes back on the stack
            getPushbackStream().unread(buf, (len - remainingBytes), remainingBytes);
        } else {
            // read the first byte of the next member and put it on the stack
            byte byteBuffer[] = new byte[1];
            // With nothing buffered past the trailer, one byte is read to tell end of file from
            // another member.
            int numBytesRead = in.read(byteBuffer, 0, 1);
            if( numBytesRead == -1)
            {
                //THE END
                reachedEndOfStream = true;
                return -1;
                
            }
            getPushbackStream().unread(byteBuffer, 0, 1);
        }

        // new member has started, create new self + read
        return createChildStream().read(inputBuffer,inputBufferOffset, inputBufferLen);
    }

    private MultipleFileGzipInputStream createChildStream() throws IOException {
        if( bufferSize == -1)
        {
            return new MultipleFileGzipInputStream(this);
        }
        else
            return new MultipleFileGzipInputStream(this, bufferSize);
    }



}
