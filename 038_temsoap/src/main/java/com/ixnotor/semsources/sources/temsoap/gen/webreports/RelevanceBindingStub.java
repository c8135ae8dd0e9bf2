/*
 * Client stub of two relevance query operations. Each operation is described once in a static
 * OperationDesc table, and each call installs its description with setOperation.
 * getRelevanceResult sends three string parameters and expects a string array.
 * getStructuredRelevanceResult sends one and expects the result bean, whose type mapping is
 * registered on its call. Both go through the base class's createCall and invoke, which set the
 * endpoint, SOAP action and encoding.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.utils.JavaUtils;

/**
 * Client stub of the RelevancePort. The request elements are named after the port interface's
 * parameters.
 */
public class RelevanceBindingStub extends WebReportsBindingStub implements RelevancePortType {
    /**
     * The methods pick their description by fixed index: 0 for the plain result and 1 for the
     * structured one.
     */
    private static final OperationDesc[] _operations = new OperationDesc[2];

    static {
        OperationDesc oper = new OperationDesc();
        oper.setName("GetRelevanceResult");
        // Each parameter is an IN part with an unqualified name and xsd:string type. The two false
        // flags keep it out of the SOAP header on both request and reply.
        oper.addParameter(new ParameterDesc(new QName("", "subselectExprStr"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.addParameter(new ParameterDesc(new QName("", "lexTypeSpec"), ParameterDesc.IN, STRING, String.class, false, false));
        oper.addParameter(new ParameterDesc(new QName("", "locale"), ParameterDesc.IN, STRING, String.class, false, false));
        // The reply is a SOAP-encoded Array that maps to String[], in an element named "a".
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
        super(service);
    }

    public String[] getRelevanceResult(String subselectExprStr, String lexTypeSpec, String locale) throws RemoteException {
        // No bean type is registered here because both the parameters and the result are strings.
        Call _call = createCall(_operations[0].getName(), null);
        _call.setOperation(_operations[0]);
        Object _resp = invoke(_call, new Object[] {subselectExprStr, lexTypeSpec, locale});
        // The reply is cast directly first. If Axis produced another array or collection type, the
        // ClassCastException falls through to JavaUtils.convert.
        try {
            return (String[]) _resp;
        } catch (ClassCastException _exception) {
            return (String[]) JavaUtils.convert(_resp, String[].class);
        }
    }

    public StructuredRelevanceResult getStructuredRelevanceResult(String subselectExprStr) throws RemoteException {
        // Registering StructuredRelevanceResult lets the reply element deserialize into that bean
        // before it is converted and cast.
        Call _call = createCall(_operations[1].getName(), StructuredRelevanceResult.class);
        _call.setOperation(_operations[1]);
        return (StructuredRelevanceResult) JavaUtils.convert(invoke(_call, new Object[] {subselectExprStr}), StructuredRelevanceResult.class);
    }
}
