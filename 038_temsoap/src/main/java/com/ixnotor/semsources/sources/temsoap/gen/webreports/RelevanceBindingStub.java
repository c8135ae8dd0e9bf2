package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Client stub of the RelevancePort (rpc/encoded, in the namespace of WebReportsServiceLocator).
 * The request elements are named after the port interface's parameters.
 */
public class RelevanceBindingStub extends Stub implements RelevancePortType {
    static final String NS = new WebReportsServiceLocator().getServiceName().getNamespaceURI();
    static final QName STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

    private static final OperationDesc[] _operations = new OperationDesc[2];

    static {
        OperationDesc oper = new OperationDesc();
        oper.setName("GetRelevanceResult");
        oper.addParameter(new ParameterDesc(new QName("", "subselectExprStr"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.addParameter(new ParameterDesc(new QName("", "lexTypeSpec"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.addParameter(new ParameterDesc(new QName("", "locale"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.setReturnType(new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array"));
        oper.setReturnClass(String[].class);
        oper.setReturnQName(new QName("", "a"));
        _operations[0] = oper;

        oper = new OperationDesc();
        oper.setName("GetStructuredRelevanceResult");
        oper.addParameter(new ParameterDesc(new QName("", "subselectExprStr"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.setReturnType(new QName(NS, "StructuredRelevanceResult"));
        oper.setReturnClass(StructuredRelevanceResult.class);
        oper.setReturnQName(new QName("", "StructuredRelevanceResult"));
        _operations[1] = oper;
    }

    public RelevanceBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this(service);
        super.cachedEndpoint = endpointURL;
    }

    public RelevanceBindingStub(javax.xml.rpc.Service service) throws AxisFault {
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

    private Object invoke(int operation, Object[] args) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(_operations[operation]);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI(NS + "/" + _operations[operation].getName());
        _call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName(NS, _operations[operation].getName()));
        if (operation == 1) {
            _call.registerTypeMapping(StructuredRelevanceResult.class, new QName(NS, "StructuredRelevanceResult"),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
        }
        setRequestHeaders(_call);
        setAttachments(_call);
        Object _resp = _call.invoke(args);
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        return _resp;
    }

    public String[] getRelevanceResult(String subselectExprStr, String lexTypeSpec, String locale) throws RemoteException {
        Object _resp = invoke(0, new Object[] {subselectExprStr, lexTypeSpec, locale});
        try {
            return (String[]) _resp;
        } catch (ClassCastException _exception) {
            return (String[]) JavaUtils.convert(_resp, String[].class);
        }
    }

    public StructuredRelevanceResult getStructuredRelevanceResult(String subselectExprStr) throws RemoteException {
        return (StructuredRelevanceResult) JavaUtils.convert(invoke(1, new Object[] {subselectExprStr}), StructuredRelevanceResult.class);
    }
}
