/*
 * Immutable pair of a numeric field id and its length in bytes, both set once in the constructor.
 */
package com.ixnotor.semsources.sources.nsel.fields;

public class Field {
	
	private int fieldID;
	private int fieldLength;
	
	public Field(int id, int len){
		fieldID=id;
		fieldLength = len;
	}

	public int getFieldID() {
		return fieldID;
	}

	public int getFieldLength() {
		return fieldLength;
	}
	
}
