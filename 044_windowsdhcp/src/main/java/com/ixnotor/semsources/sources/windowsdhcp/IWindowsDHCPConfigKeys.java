/*
 * Declares no keys of its own; every key comes from the SMB tail key interface.
 */
package com.ixnotor.semsources.sources.windowsdhcp;

import com.ixnotor.semsources.sources.smbtail.ISmbTailConfigKeys;

public interface IWindowsDHCPConfigKeys extends ISmbTailConfigKeys
{
}
