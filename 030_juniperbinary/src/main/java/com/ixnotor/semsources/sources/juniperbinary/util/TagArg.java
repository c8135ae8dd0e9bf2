package com.ixnotor.semsources.sources.juniperbinary.util;

/**
 * One attribute of a binary log message template: its vendor name and its wire type
 * (ubyte, ushort, short, uint, int, uint64, string, ipaddr, port).
 */
public class TagArg {

	private final String name;
	private final String type;

	public TagArg(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
