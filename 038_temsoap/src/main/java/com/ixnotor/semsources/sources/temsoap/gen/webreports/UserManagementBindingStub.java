/*
 * Client stub for the single CreateUser operation. It registers the account bean, declares the
 * account as the only input, and reads back a boolean through the base class's invoke.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.utils.JavaUtils;

/**
 * Client stub of the UserManagementPort.
 */
public class UserManagementBindingStub extends WebReportsBindingStub implements UserManagementPortType {

    public UserManagementBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this(service);
        // createCall needs cachedEndpoint to be set, or it throws before building the call.
        super.cachedEndpoint = endpointURL;
    }

    public UserManagementBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
    }

    public boolean createUser(UserAccount account) throws RemoteException {
        Call _call = createCall("CreateUser", UserAccount.class);
        // The parameter type QName matches the namespace plus simple class name that createCall
        // registered for UserAccount, so the account is sent through the bean serializer.
        _call.addParameter("account", new QName(NS, "UserAccount"), ParameterMode.IN);
        _call.setReturnType(BOOLEAN, Boolean.class);
        return ((Boolean) JavaUtils.convert(invoke(_call, new Object[] {account}), boolean.class)).booleanValue();
    }
}
