/* Stand-in for the host platform: the table and column that own a status record. */
package com.ixnotor.semsources.sources.base.status;

public class StatusOwnerType {
	private final String table;
	private final String column;

	public StatusOwnerType(String table, String column) { this.table = table; this.column = column; }
	public String getTable() { return table; }
	public String getColumn() { return column; }
}
