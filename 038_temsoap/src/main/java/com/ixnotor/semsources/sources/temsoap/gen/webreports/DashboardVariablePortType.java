/*
 * Remote contract for storing or deleting a shared dashboard variable by its identifier; each call
 * returns a boolean and may throw RemoteException.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DashboardVariablePortType extends Remote {
    public boolean deleteSharedVariable(DashboardVariableIdentifier variableID) throws RemoteException;
    public boolean storeSharedVariable(DashboardVariableIdentifier variableID, String lexVariableValue) throws RemoteException;
}
