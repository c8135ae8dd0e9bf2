/* Stand-in for the host platform: one choice of a console drop-down. */
package com.ixnotor.uiframeworks.uiitems;

public class Option {
	private final String label;
	private final String value;

	public Option(String label, String value) { this.label = label; this.value = value; }
	public String getLabel() { return label; }
	public String getValue() { return value; }
	public String toString() { return label + "=" + value; }
}
