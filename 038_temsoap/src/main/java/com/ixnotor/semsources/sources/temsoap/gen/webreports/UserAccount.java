package com.ixnotor.semsources.sources.temsoap.gen.webreports;

/**
 * Bean type of the web reports service; no caller reads its members, so it carries none.
 */
public class UserAccount implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
}
