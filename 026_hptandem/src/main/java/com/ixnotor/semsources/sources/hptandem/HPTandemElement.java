/*
 * Base for parsed elements that form a tree. Each element reads its fields from a DataStreamCursor
 * through the typed read_DDL_* helpers and registers nested elements with addChild. visit walks
 * the tree depth-first, calling onEnterElement before the children in insertion order and
 * onLeaveElement after them. The helpers map each field type to a fixed-width cursor read:
 * BOOLEAN, ENUM and INT use two signed bytes, UINT two unsigned bytes, INT2 four, and TIMESTAMP
 * eight. All of them throw PartialElementReadException when the fence leaves too few bytes.
 */
package com.ixnotor.semsources.sources.hptandem;

import com.ixnotor.frameworks.logging.ILogger;
import com.ixnotor.frameworks.logging.LoggerFactory;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;
import com.ixnotor.semsources.sources.hptandem.visitor.IElementVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// base class of all elements read from an HP Tandem file; holds the contained child elements
public abstract class HPTandemElement extends HPTandemUtil {

	/**
	 * Insertion order from addChild is the order in which visit descends.
	 */
	private List<HPTandemElement> lstContainedElements = new ArrayList<HPTandemElement>();

	private ILogger logger = null;

	// not truly used yet
	private short currentRecordVersion = 6;

	public HPTandemElement ()
	{
		logger = LoggerFactory.getLogger (getClass());
	}

	protected ILogger getLogger () {
		return logger;
	}

	protected void addChild (HPTandemElement child) {
		lstContainedElements.add (child);
	}

	protected int getChildCount ()
	{
		return lstContainedElements.size ();
	}
	
	/**
	 * HPTandemFile overrides this and calls super, which drops every child; other overrides need
	 * the same super call.
	 */
	protected void reset () {
		lstContainedElements = new ArrayList<HPTandemElement> ();
	}

	// Visitor pattern implementation for sub-classes
	public void visit (IElementVisitor visitor) {

		visitor.onEnterElement (this);

		for (HPTandemElement e : lstContainedElements)
		{
			e.visit (visitor);
		}

		visitor.onLeaveElement (this);
	}

	// Stores parameters for this element into the given IParameterMap
	public abstract void collectParameters (IParameterMap parameters) throws NoTranslationAvailableException;

	// Reads this element from the given cursor
	public abstract void read(DataStreamCursor stm, short recordVersion) throws Exception;

	public short getCurrentRecordVersion ()
	{
		return currentRecordVersion;
	}
	
	protected void setCurrentRecordVersion (short newRecordVersion)
	{
		currentRecordVersion = newRecordVersion;
	}

	protected boolean read_DDL_BOOLEAN(DataStreamCursor stm) throws IOException
	{
		return stm.readBoolean ();
	}


	protected short read_DDL_ENUM(DataStreamCursor stm) throws IOException
	{
		return stm.readShort ();
	}

	protected short read_DDL_INT (DataStreamCursor stm) throws IOException
	{
		return stm.readShort ();
	}

	protected int read_DDL_UINT (DataStreamCursor stm) throws IOException
	{
		return stm.readUnsignedShort ();
	}

	protected int read_DDL_INT2 (DataStreamCursor stm) throws IOException
	{
		return stm.readInt ();
	}
	
	protected long read_DDL_TIMESTAMP (DataStreamCursor  stm) throws IOException
	{
		return stm.readLong ();
	}

	// reads a nested element
	protected void read_DDL_ELEMENT (DataStreamCursor  stm, HPTandemElement element, short recordVersion) throws Exception
	{
		// The nested element reads within the caller's current fence. It is not added as a child
		// here, so the caller must call addChild if it should be visited.
		element.read (stm, recordVersion);
	}

	protected void read_DDL_BUFFER (DataStreamCursor  stm, byte [] buffer) throws IOException
	{
		// The count from read is discarded, so bytes past the fence or end of stream keep their
		// previous buffer contents unnoticed.
		stm.read (buffer);
	}

}
