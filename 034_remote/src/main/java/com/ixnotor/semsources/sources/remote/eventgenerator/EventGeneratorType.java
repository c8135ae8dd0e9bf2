/*
 * Maps each event generator kind to a lookup name, the class that implements it and a display
 * text, and can build an instance of that class by reflection.
 */
package com.ixnotor.semsources.sources.remote.eventgenerator;

public enum EventGeneratorType {
	/**
	 * NONE uses the same class as LINEBYLINE, so an unknown name still yields a line-by-line
	 * generator.
	 */
	NONE("", "com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext.LineByLineEventGenerator", "NONE"),
	LINEBYLINE("LINEBYLINE", "com.ixnotor.semsources.sources.remote.eventgenerator.linebylinetext.LineByLineEventGenerator", "LINEBYLINE"),
	AACL("DPI subscriber data", "com.ixnotor.semsources.sources.remote.eventgenerator.AACL.AACLEventGenerator", "DPI subscriber data"),
	QRADAR_EVENT_EXPORT("QRadar Event Export", "com.ixnotor.semsources.sources.remote.eventgenerator.export.QRadarEventExportEventGenerator", "QRadar Event Export"),
	WAS("WebSphere Application Server", "com.ixnotor.semsources.sources.remote.eventgenerator.WAS.WASEventGenerator", "WebSphere Application Server"),
	W3C("W3C", "com.ixnotor.semsources.sources.remote.eventgenerator.w3c.W3CEventGenerator", "W3C"),
	FAIRWARNING("Fair Warning", "com.ixnotor.semsources.sources.remote.eventgenerator.fairwarning.FairWarningEventGenerator", "Fair Warning"),
	ORACLE_OS_AUDIT("Oracle OS Audit", "com.ixnotor.semsources.sources.remote.eventgenerator.oracleosaudit.OracleOSAuditEventGenerator", "Oracle OS Audit"),
	HPTANDEM("HPTANDEM", "com.ixnotor.semsources.sources.remote.eventgenerator.hptandem.HPTandemEventGenerator", "HPTANDEM"),
	JUNIPER_SBR("Juniper SBR", "com.ixnotor.semsources.sources.remote.eventgenerator.junipersbr.JuniperSbrEventGenerator", "Juniper SBR"),
	ORACLE_WEBLOGIC("Oracle BEA WebLogic", "com.ixnotor.semsources.sources.remote.eventgenerator.oracleweblogic.OracleWebLogicEventGenerator", "Oracle BEA WebLogic"),
	SAP_AUDIT_LOGS("SAP Audit Logs", "com.ixnotor.semsources.sources.remote.eventgenerator.sap.SAPEventGenerator", "SAP Audit Logs");

	
	/**
	 * Distinct from the enum constant's own name: AACL.getName() gives "DPI subscriber data" while
	 * AACL.name() gives "AACL".
	 */
	private String name;
	private String className;
	private String displayText;

	EventGeneratorType(String name, String className, String displayName) {
		this.name = name;
		this.className = className;
		this.displayText = displayName;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return this.className;
	}
	
	public String getDisplayText() {
		return this.displayText;
	}

	/**
	 * Matching is exact and case-sensitive on the name field, and checks constants in declaration
	 * order. An empty string matches NONE, and any unmatched name also falls back to NONE.
	 */
	public static EventGeneratorType getByName(String name) {
		for (EventGeneratorType type:EventGeneratorType.values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return NONE;
	}

	/**
	 * Loads the class by name and calls its no-argument constructor. The class must implement
	 * IEventGenerator, or the cast fails, and loading or construction errors are thrown to the
	 * caller.
	 */
	public IEventGenerator createInstance() throws Exception {
		Class<?> clazz = Class.forName(this.className);
		IEventGenerator proc = (IEventGenerator)clazz.newInstance();
		return proc;
	}


}
