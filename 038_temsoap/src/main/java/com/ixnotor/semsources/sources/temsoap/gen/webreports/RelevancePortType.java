/*
 * Remote contract that sends an expression string and gets back either a string array, shaped by a
 * type spec and locale, or a structured result.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RelevancePortType extends Remote {
    public String[] getRelevanceResult(String subselectExprStr, String lexTypeSpec, String locale) throws RemoteException;
    public StructuredRelevanceResult getStructuredRelevanceResult(String subselectExprStr) throws RemoteException;
}
