/*
 * Checked exception that carries the numeric type the factory could not map to a class.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

public class TextAreaObjectTypeNotSupportedException extends Exception {
	private static final long serialVersionUID = 3150924037260779723L;
	
	/**
	 * Exposed through getObjectType so callers can report which type was skipped.
	 */
	private int objectType;
	
	public TextAreaObjectTypeNotSupportedException(int unsupportedObjectType) {
		objectType = unsupportedObjectType;
	}
	
	public int getObjectType() {
		return objectType;
	}
}
