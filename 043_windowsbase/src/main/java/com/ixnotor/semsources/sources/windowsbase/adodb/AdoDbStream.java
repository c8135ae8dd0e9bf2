package com.ixnotor.semsources.sources.windowsbase.adodb;

import com.ixnotor.semsources.sources.windowsbase.dcom.ComServerProxy;
import com.ixnotor.semsources.sources.windowsbase.dcom.DComWrapperException;
import com.ixnotor.semsources.sources.windowsbase.dcom.ScriptableComObject;

import org.jinterop.dcom.core.JIString;
import org.jinterop.dcom.core.JIUnsignedByte;
import org.jinterop.dcom.core.JIVariant;
import org.jinterop.dcom.impls.automation.IJIDispatch;

/**
 * Binds this wrapper to the ADODB.Stream ProgID.
 */
@ComServerProxy(progid = "ADODB.Stream")
public class AdoDbStream extends ScriptableComObject {

    // Stream is opened through the Open() method on the Stream object, and the Mode property.
    public enum StreamMode {
        Unset(0),
        ReadOnly(1),
        Write(2),
        ReadWrite(3),
        ExclusiveRead(4),
        ExclusiveWrite(8),
        ExclusiveReadWrite(12),
        Share(16),
        /**
         * 4 * 1024 * 1024 = 4194304.
         */
        Recursive(4 * 1024 * 1024);

        StreamMode(int modeIndex) {
            _index = modeIndex;
        }

        public int getIndex() {
            return _index;
        }
        private int _index;
    }

    // These are the only two options for the data type, which defines what Read() and ReadText() do
    public enum StreamDataType {
        Binary(1),
        Text(2);

        StreamDataType(int modeIndex) {
            _index = modeIndex;
        }

        public int getIndex() {
            return _index;
        }
        private int _index;
    }

    /**
     * Set only by open() and openFileReadOnly() and cleared by close(); only loadFromFile() checks
     * it.
     */
    private boolean _open = false;

    public AdoDbStream(IJIDispatch disp) {
        super(disp);
    }

    public void open() throws DComWrapperException {
        try {
            _IDispatch.callMethodA("Open");
            _open = true;
        } catch (Exception e) {
            // Any failure, checked or unchecked, leaves this class as a DComWrapperException.
            throw new DComWrapperException("Open() failed.", e);
        }
    }

    public void openFileReadOnly(String file) {
        try {
            _IDispatch.callMethodA("Open",
                                    new Object[] {new JIVariant(new JIString(file)),  // Source
                                                  new JIVariant(StreamMode.Share.getIndex()+StreamMode.ReadOnly.getIndex()),   // Mode
                                                  JIVariant.OPTIONAL_PARAM(),         // Options
                                                  JIVariant.OPTIONAL_PARAM(),         // user
                                                  JIVariant.OPTIONAL_PARAM()} );      // password
            _open = true;
        } catch (Exception e) {
            throw new DComWrapperException("Open() failed.", e);
        }
    }

    public void setCharSet(String charSetEncoding) {
        try {
            _IDispatch.put("Charset", new JIVariant(new JIString(charSetEncoding)));
        } catch (Exception e) {
            throw new DComWrapperException("setCharSet() failed.", e);
        }
    }

    /**
     * The result is the stream's EOS property read from the remote object, not a local flag.
     */
    public Boolean isAtEndOfStream() {
        try {
            JIVariant eos =  _IDispatch.get("EOS");
            return eos.getObjectAsBoolean();
        } catch (Exception e) {
            throw new DComWrapperException("isEndOfStream() failed", e);
        }
    }

    // Using the Mode property, open stream in different security contexts
    // Call this method BEFORE open()
    public void setMode(StreamMode mode) {
        try {
            _IDispatch.put("Mode", (new Object[] { new Integer(mode.getIndex()) }));
        } catch (Exception e) {
            throw new DComWrapperException("setMode() failed. (Be sure it is called before open())", e);
        }
    }

    // To work with a stream as binary or text data
    public void setType(StreamDataType dataType) {
        try {
            _IDispatch.put("Type", new JIVariant(dataType.getIndex()));
        } catch (Exception e) {
            throw new DComWrapperException("setType() failed.", e);
        }
    }

    // For text type, this is number of chars, for binary type, this is in bytes
    public Integer getSize() {
        try {
            JIVariant size = _IDispatch.get("Size");
            return size.getObjectAsInt();
        } catch (Exception e) {
            throw new DComWrapperException("getSize() failed", e);
        }
    }

    // Sets the position of the read pointer (0-indexed) expressed in bytes for a binary type stream or chars for text strem (not ANSI encoded)
    // EOS property is set to true when an attempt is
    // made to read past the end of the stream.
    // By using the Position property, you can search for a specific location in the stream.
    public void setPosition(Integer position) {
        try {
            _IDispatch.put("Position", new JIVariant(position.intValue()));
        } catch (Exception e) {
            throw new DComWrapperException("setPosition() failed.", e);
        }
    }

    public Integer getPosition() {
        try {
            JIVariant pos =  _IDispatch.get("Position");
            return pos.getObjectAsInt();
        } catch (Exception e) {
            throw new DComWrapperException("getPosition() failed", e);
        }
    }

    public void close() {
        try {
            _IDispatch.callMethodA("Close");
            _open = false;
        } catch (Exception e) {
            throw new DComWrapperException("close() failed.", e);
        }
    }

    /**
     * A null charCount fails inside the try, so it also surfaces as a DComWrapperException.
     */
    public String readText(Integer charCount) {
        try {
            return _IDispatch.callMethodA("ReadText",
                                            new Object[] {new JIVariant(charCount.intValue())   // NumChars
                                                         })[0].getObjectAsString2();
        } catch (Exception e) {
            throw new DComWrapperException("readText() failed.", e);
        }
    }

    // Reads bytes from the stream, converting the returned unsigned bytes to Java bytes
    public byte[] read(int bytesToRead) {
        try {
            JIUnsignedByte[] array = (JIUnsignedByte[]) _IDispatch.callMethodA("Read",
                    new Object[] {new JIVariant(bytesToRead)})[0].getObjectAsArray().getArrayInstance();
            byte outArray[] = new byte[array.length];
            int i = 0;
            for (JIUnsignedByte b : array) {
                // Narrowing wraps values above 127 to negatives, e.g. 200 becomes -56, which keeps
                // the bit pattern.
                outArray[i++] = b.getValue().byteValue();
            }

            return outArray;
        } catch (Exception e) {
            throw new DComWrapperException("read() failed.", e);
        }
    }

    // This helper relieves you from having to manage the Size property for a text stream and use that as the numchars parameter
    public static final int READTEXT_ALL = -1;
    public static final int READTEXT_LINE = -2;

    public String readAllText() {
        return readText(READTEXT_ALL);
    }

    public String readLine() {
        return readText(READTEXT_LINE);
    }

    /**
     * Can be passed to read() to request every remaining byte.
     */
    public static final int READBINARY_ALL = -1;

    // This method should be passed a fully-qualified file name (e.g. c:\\foo\\bar.txt)
    public void loadFromFile(String filename) {
        // The check runs before any remote call, so a stream never opened fails without a round
        // trip.
        if (!_open)
            throw new DComWrapperException("LoadFromFile() failed: stream was not open.  Make sure open() is called before attempting to load from file.  See http://msdn.microsoft.com/en-us/library/ms677570(VS.85).aspx");
        try {
            _IDispatch.callMethodA("LoadFromFile", new Object[] { new JIString(filename) });

        } catch (Exception e) {
            throw new DComWrapperException("LoadFromFile() failed.", e);
        }
    }
}
