/*
 * Client stub for two operations that each take a variable identifier, one of them also a string
 * value, and return a boolean. Both public methods pass an operation name and an argument array to
 * the private invoke. That method builds the call through the base class with the identifier bean
 * registered, declares the parameters, and converts the reply to a primitive boolean.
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
 * Client stub of the DashboardVariablePort.
 */
public class DashboardVariableBindingStub extends WebReportsBindingStub implements DashboardVariablePortType {

    public DashboardVariableBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this(service);
        // The endpoint goes into the base field cachedEndpoint. createCall checks that field on
        // every call and throws when it is null.
        super.cachedEndpoint = endpointURL;
    }

    public DashboardVariableBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        super(service);
    }

    private boolean invoke(String operation, Object[] args) throws RemoteException {
        Call _call = createCall(operation, DashboardVariableIdentifier.class);
        _call.addParameter("variableID", new QName(NS, "DashboardVariableIdentifier"), ParameterMode.IN);
        // Only StoreSharedVariable passes two arguments, so it alone declares the value parameter.
        // Parameters are declared in the same order as the argument array.
        if (args.length > 1) {
            _call.addParameter("lexVariableValue", STRING, ParameterMode.IN);
        }
        _call.setReturnType(BOOLEAN, Boolean.class);
        // The reply is converted to Boolean before unboxing.
        return ((Boolean) JavaUtils.convert(invoke(_call, args), boolean.class)).booleanValue();
    }

    public boolean deleteSharedVariable(DashboardVariableIdentifier variableID) throws RemoteException {
        return invoke("DeleteSharedVariable", new Object[] {variableID});
    }

    public boolean storeSharedVariable(DashboardVariableIdentifier variableID, String lexVariableValue) throws RemoteException {
        return invoke("StoreSharedVariable", new Object[] {variableID, lexVariableValue});
    }
}
