/*
 * Decodes an OSS process group text area object that holds a single int, the process group id,
 * read with read_DDL_INT2. The value is then emitted as one integer parameter or as one text line.
 * getType reports ZSFG_VAL_TEXT_OSSPROCESSGROUP, which is 627.
 */
package com.ixnotor.semsources.sources.hptandem.textareaobject;

import com.ixnotor.semsources.sources.hptandem.DataStreamCursor;
import com.ixnotor.semsources.sources.hptandem.HPTandemElement;
import com.ixnotor.semsources.sources.hptandem.IParameterMap;
import com.ixnotor.semsources.sources.hptandem.exception.NoTranslationAvailableException;

public class OSSProcGrpSubRec extends HPTandemElement implements ITextAreaObject {

	private int processGroupId;

	@Override
	public void read(DataStreamCursor stm, short recordVersion) throws Exception {
		// The field stays 0 until read runs, because the class has no setter.
		this.processGroupId = read_DDL_INT2(stm);
	}

	@Override
	public void collectParameters(IParameterMap parameters)
			throws NoTranslationAvailableException {
		parameters.addInteger("processGroupId", processGroupId);
	}

	@Override
	public int getType() {
		return ITextAreaObject.ZSFG_VAL_TEXT_OSSPROCESSGROUP;
	}
	
	/**
	 * @return the processGroupId
	 */
	public int getProcessGroupId() {
		return processGroupId;
	}

	
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("processGroupId = " + Integer.toString(processGroupId) + "\n");
		return result.toString();
	}
}
