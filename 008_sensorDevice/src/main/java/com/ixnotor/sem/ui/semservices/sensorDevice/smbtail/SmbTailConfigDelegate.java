/*
 * Gives the inherited config delegate logic the resource path of the SMB tail XML configuration.
 */
package com.ixnotor.sem.ui.semservices.sensorDevice.smbtail;

import com.ixnotor.sem.ui.semservices.sensorDevice.AbstractConfigDelegate;

public class SmbTailConfigDelegate extends AbstractConfigDelegate {

	protected String getConfigurationFilename() {
		return "com/ixnotor/sem/ui/semservices/sensorDevice/smbtail/smbtail.properties-config.xml";
	}

}
