package com.ixnotor.semsources.sources.hptandem.commonobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;

import java.util.Arrays;

/**
 * The number that ties a primary record to its secondary records. Fixed layout: 8 raw bytes,
 * shown as hex. Equal bytes make equal numbers, so it can key the map of open groups.
 */
public class AuditNumber extends HPTandemElement {

	private byte[] auditNumber = new byte[8];

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		read_DDL_BUFFER(stm, this.auditNumber);
	}

	@Override
	public void collectParameters(IParameterMap parameters) {
		// an empty name stores the value under the child's own path, e.g. "auditNumber"
		parameters.addString("", stringifyAuditNumber());
	}

	public String stringifyAuditNumber() {
		return stringifyByteBuffer(this.auditNumber);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AuditNumber && Arrays.equals(this.auditNumber, ((AuditNumber) obj).auditNumber);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(this.auditNumber);
	}

	@Override
	public String toString() {
		return stringifyAuditNumber();
	}
}
