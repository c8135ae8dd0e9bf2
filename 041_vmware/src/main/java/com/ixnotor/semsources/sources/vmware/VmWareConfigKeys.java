/*
 * Holds the fixed identity of the VMware protocol and the three configuration fields it takes.
 * getName is the key that both the provider and the protocol classes pass to
 * DeviceProtocol.getByName. getFields gives the field list that VmWareAPIProvider walks to read
 * parameters and to build its log string.
 */
package com.ixnotor.semsources.sources.vmware;

import com.ixnotor.sem.ui.semservices.sensorDevice.IProtocolConfigDelegate;
import com.ixnotor.semsources.sources.vmware.ui.ErrorCheck;
import com.ixnotor.semsources.sources.vmware.ui.ErrorCheckType;
import com.ixnotor.semsources.sources.vmware.ui.IParamField;
import com.ixnotor.semsources.sources.vmware.ui.UIParamFields;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class VmWareConfigKeys {
	
	private static final String VERSION = "1";
	private static final String NAME = "EMCVmWareProtocol";
	private static final String DISPLAYNAME = "EMC Vm Ware Protocol";
	private static final String RPMNAME = "EMCVmWareProtocol";
	private static final String LEEF_VENDOR = "EMC";
	private static final String LEEF_PRODUCT = "VMWare";
	private static final int id = 34;
	
	/**
	 * Directory for the per-host properties files kept by VmApi. It ends in a separator so a file
	 * name can be appended directly, giving /store/ec/vmware/ on a system whose separator is '/'.
	 */
	public static final String TMP_LOCATION = File.separator + "store" +File.separator +"ec" + File.separator +"vmware"+ File.separator;
	
	/**
	 * The host to connect to; VmWareAPIProvider copies its value into serverIp, and VmApi builds
	 * the https URL from it.
	 */
	public static final UIParamFields ESXIP = new UIParamFields(
			"ESXIP", "ESX IP", "", 27902,
			new ErrorCheck[]{
					new ErrorCheck(ErrorCheckType.IS_IP, null)
			},IProtocolConfigDelegate.Param.ParamType.TEXT);
	
	public static final UIParamFields USERNAME = new UIParamFields(
			"USERNAME", "User Name","root", 27900,
			new ErrorCheck[]{
					new ErrorCheck(ErrorCheckType.LENGTH_AT_LEAST, "255"),
					
			},IProtocolConfigDelegate.Param.ParamType.TEXT);
	
	/**
	 * VmWareAPIProvider masks this field in logs by matching its display name.
	 */
	public static final UIParamFields PASSWORD = new UIParamFields(
			"PASSWORD", "Password", "", 27901,
			new ErrorCheck[]{
					new ErrorCheck(ErrorCheckType.LENGTH_AT_LEAST, "255")
			}, IProtocolConfigDelegate.Param.ParamType.PASSWORD);

	
	

	
	/**
	 * getFields returns this same list, not a copy, so any change a caller makes is seen by every
	 * reader. Its order sets the order of parameters in the provider's log string.
	 */
	public static final  List<IParamField> FIELDS = new LinkedList<IParamField>();
	
	static{
	    FIELDS.add(ESXIP);
		FIELDS.add(USERNAME);
		FIELDS.add(PASSWORD);
	};
	
	public static List<IParamField> getFields(){
		return FIELDS;
	}
	
	public static String getLeefVendor(){
		return LEEF_VENDOR;
	}
	
	public static String getLeefProduct(){
		return LEEF_PRODUCT;
	}
	
	public static String getName(){
		return NAME;
	}
	
	public static String getVersion(){
		return VERSION;
	}
	
	public static String getDisplayName(){
		return DISPLAYNAME;
	}
	
	public static String getRPMName(){
		return RPMNAME;
	}
	
	public static int getId(){
		return id;
	}
	


}
