/*
 * Base class for the web reports port stubs. It holds the shared namespace and XML Schema type
 * names and builds Axis calls for subclasses. A subclass calls createCall(operation, beanType),
 * adds parameters or an operation description, then calls invoke. createCall first copies
 * credentials, endpoint, timeout and port from Stub's cached fields, then sets up a SOAP 1.1
 * encoded call with a namespace/operation action URI. invoke sends request headers and
 * attachments, throws a RemoteException reply instead of returning it, and reads reply
 * attachments.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

/**
 * What the client stubs of the web reports ports share: rpc/encoded calls in the namespace of
 * WebReportsServiceLocator.
 */
abstract class WebReportsBindingStub extends Stub {
    /**
     * The namespace comes from the locator's service QName when the class loads. Every operation
     * name, bean QName and action URI is built on it.
     */
    static final String NS = new WebReportsServiceLocator().getServiceName().getNamespaceURI();
    static final QName STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");
    static final QName BOOLEAN = new QName("http://www.w3.org/2001/XMLSchema", "boolean");

    WebReportsBindingStub(javax.xml.rpc.Service service) throws AxisFault {
        // A null service is replaced by a new Axis client Service. The cast on the next line needs
        // an Axis client Service in either case.
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    }

    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            if (super.cachedUsername != null) {
                _call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                _call.setPassword(super.cachedPassword);
            }
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) {
                _call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            return _call;
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /** A call of the named operation, with the bean type it carries registered (when not null). */
    Call createCall(String operation, Class<?> beanType) throws RemoteException {
        // Without an endpoint no call is built. A stub made with the one-argument constructor
        // needs cachedEndpoint set before its first call.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setUseSOAPAction(true);
        // For example, the operation "CreateUser" gets the action NS + "/CreateUser".
        _call.setSOAPActionURI(NS + "/" + operation);
        _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(NS, operation));
        if (beanType != null) {
            // The bean's XML type is the namespace plus the class's simple name, such as
            // UserAccount. Subclasses must use the same QName when they declare a parameter of
            // that type.
            _call.registerTypeMapping(beanType, new QName(NS, beanType.getSimpleName()),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        return _call;
    }

    Object invoke(Call _call, Object[] args) throws RemoteException {
        // Headers and attachments are attached before sending. Reply attachments are read only
        // after a reply that is not an exception.
        setRequestHeaders(_call);
        setAttachments(_call);
        Object _resp = _call.invoke(args);
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        return _resp;
    }
}
