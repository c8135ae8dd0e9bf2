/*
 * Decodes a three-field identifier: an 8-byte owner buffer, then a number, then a version, read in
 * that order. collectParameters and toString report the same three fields under the same names.
 */
package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

import java.io.UnsupportedEncodingException;

public class SSID extends HPTandemElement {

    private byte[] ssidOwner;
    private short ssidNumber;
    private int ssidVersion;
    
    public SSID() {
    	super();
    	this.ssidOwner = new byte[8];
    }
    
	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
    	// The owner is read into the 8-byte array made by the constructor. The order of the three
    	// reads here has to follow the order of the fields in the stream.
    	this.read_DDL_BUFFER(stm, this.ssidOwner);
    	this.ssidNumber = this.read_DDL_INT(stm);
    	// The version is held in an int and reported with addInteger, while the number stays a
    	// short and goes through addShort.
    	this.ssidVersion = this.read_DDL_UINT(stm);
	}
  
	@Override
	public void collectParameters(IParameterMap parameters) throws NoTranslationAvailableException {
		parameters.addStringBuffer("ssidOwner", this.ssidOwner);
		parameters.addShort("ssidNumber", this.ssidNumber);
		parameters.addInteger("ssidVersion", this.ssidVersion);
	}
    
    public byte[] getSsidOwner() {
    	return this.ssidOwner;
    }
    
    public short getSsidNumber() {
    	return this.ssidNumber;
    }
    
    public int getSsidVersion() {
    	return this.ssidVersion;
    }
    
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		try {
			result.append("ssidOwner = " + new String(this.ssidOwner, "US-ASCII") + "\n");
			result.append("ssidNumber = " + Integer.toString(this.ssidNumber) + "\n");
			result.append("ssidVersion = " + Integer.toString(this.ssidVersion) + "\n");
		} catch (UnsupportedEncodingException e) {
			// shouldn't happen
		}
		
		return result.toString();
	}
}
