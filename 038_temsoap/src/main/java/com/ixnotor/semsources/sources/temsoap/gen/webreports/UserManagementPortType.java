/*
 * Remote contract with a single call that submits a user account and returns a boolean.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface UserManagementPortType extends Remote {
    public boolean createUser(UserAccount account) throws RemoteException;
}
