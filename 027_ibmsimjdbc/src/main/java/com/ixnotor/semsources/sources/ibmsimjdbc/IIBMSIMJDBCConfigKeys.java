package com.ixnotor.semsources.sources.ibmsimjdbc;

import com.ixnotor.semsources.sources.jdbc.IJdbcConfigKeys;

/** Interface of keys used to identify configuration items for ibm sim jdbc. */
public interface IIBMSIMJDBCConfigKeys extends IJdbcConfigKeys
{}
