/*
 * Holds a constant version string; OverrideTypeImpl references this class.
 */
package com.ixnotor.semsources.sources.build.gen.impl;

public class JAXBVersion
{
    public final static String version = "1.0.2";
}
