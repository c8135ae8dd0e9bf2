/*
 * Axis client service that hands out stubs for the three ports declared by WebReportsService. Each
 * port keeps a mutable address string and a port name. The no-argument getters parse the stored
 * address into a URL and pass it to the URL overload, which builds a binding stub with this
 * service and sets its port name. getPort finds a stub by interface or by qualified port name, and
 * setEndpointAddress sends an address to the matching port by local name. Addresses and port names
 * are read when a stub is built, so set them before requesting it.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class WebReportsServiceLocator extends Service implements WebReportsService {

    /**
     * The three constructors differ only in how the Axis Service superclass is set up; every port
     * field starts at its declared default either way.
     */
    public WebReportsServiceLocator() {
    }


    public WebReportsServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * The WSDL location and service QName go only to the superclass; this class still starts from
     * its own default port addresses.
     */
    public WebReportsServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DashboardVariablePort
    private String DashboardVariablePort_address = "http://172.16.75.205:80/soap";

    /**
     * Returns the stored string unchanged; its URL syntax is checked only when a stub is
     * requested.
     */
    public String getDashboardVariablePortAddress() {
        return DashboardVariablePort_address;
    }

    // The WSDD service name defaults to the port name.
    private String DashboardVariablePortWSDDServiceName = "DashboardVariablePort";

    public String getDashboardVariablePortWSDDServiceName() {
        return DashboardVariablePortWSDDServiceName;
    }

    /**
     * Applied to each new stub through setPortName, so a change reaches only stubs created after
     * it.
     */
    public void setDashboardVariablePortWSDDServiceName(String name) {
        DashboardVariablePortWSDDServiceName = name;
    }

    /**
     * A malformed address fails here, before any stub exists; for example, a string with no scheme
     * such as "localhost/soap" makes the URL constructor throw, and that is wrapped in
     * ServiceException.
     */
    public DashboardVariablePortType getDashboardVariablePort() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(DashboardVariablePort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDashboardVariablePort(endpoint);
    }

    /**
     * Builds a new stub on every call and passes this service to it; an AxisFault during
     * construction returns null instead of throwing, so callers must check for null.
     */
    public DashboardVariablePortType getDashboardVariablePort(URL portAddress) throws ServiceException {
        try {
            DashboardVariableBindingStub _stub = new DashboardVariableBindingStub(portAddress, this);
            // The name is set after construction, so a name given through the setter applies to
            // this stub.
            _stub.setPortName(getDashboardVariablePortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Only replaces the stored string; it is not validated until the next getDashboardVariablePort
     * call.
     */
    public void setDashboardVariablePortEndpointAddress(String address) {
        DashboardVariablePort_address = address;
    }


    // Use to get a proxy class for RelevancePort
    private String RelevancePort_address = "http://172.16.75.205:80/soap";

    /**
     * The relevance port repeats the dashboard port's address, name and stub pattern, with its own
     * separate state.
     */
    public String getRelevancePortAddress() {
        return RelevancePort_address;
    }

    // The WSDD service name defaults to the port name.
    private String RelevancePortWSDDServiceName = "RelevancePort";

    public String getRelevancePortWSDDServiceName() {
        return RelevancePortWSDDServiceName;
    }

    public void setRelevancePortWSDDServiceName(String name) {
        RelevancePortWSDDServiceName = name;
    }

    public RelevancePortType getRelevancePort() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(RelevancePort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getRelevancePort(endpoint);
    }

    /**
     * As with the other ports, an AxisFault yields null, so getRelevancePort() can return null
     * even when the address parses.
     */
    public RelevancePortType getRelevancePort(URL portAddress) throws ServiceException {
        try {
            RelevanceBindingStub _stub = new RelevanceBindingStub(portAddress, this);
            _stub.setPortName(getRelevancePortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setRelevancePortEndpointAddress(String address) {
        RelevancePort_address = address;
    }


    // Use to get a proxy class for UserManagementPort
    private String UserManagementPort_address = "http://172.16.75.205:80/soap";

    public String getUserManagementPortAddress() {
        return UserManagementPort_address;
    }

    // The WSDD service name defaults to the port name.
    private String UserManagementPortWSDDServiceName = "UserManagementPort";

    public String getUserManagementPortWSDDServiceName() {
        return UserManagementPortWSDDServiceName;
    }

    public void setUserManagementPortWSDDServiceName(String name) {
        UserManagementPortWSDDServiceName = name;
    }

    public UserManagementPortType getUserManagementPort() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(UserManagementPort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getUserManagementPort(endpoint);
    }

    public UserManagementPortType getUserManagementPort(URL portAddress) throws ServiceException {
        try {
            UserManagementBindingStub _stub = new UserManagementBindingStub(portAddress, this);
            _stub.setPortName(getUserManagementPortWSDDServiceName());
            return _stub;
        } catch (AxisFault e) {
            return null;
        }
    }

    public void setUserManagementPortEndpointAddress(String address) {
        UserManagementPort_address = address;
    }


    /* For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    @SuppressWarnings("rawtypes")
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        // Interfaces are checked in a fixed order and the first match wins; because
        // isAssignableFrom is used, an interface that extends a port type also matches. Any
        // failure here, including a malformed address or an AxisFault, is wrapped in
        // ServiceException, unlike the named getters, which return null on AxisFault.
        try {
            if (DashboardVariablePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                DashboardVariableBindingStub _stub = new DashboardVariableBindingStub(new java.net.URL(DashboardVariablePort_address), this);
                _stub.setPortName(getDashboardVariablePortWSDDServiceName());
                return _stub;
            }
            if (RelevancePortType.class.isAssignableFrom(serviceEndpointInterface)) {
                RelevanceBindingStub _stub = new RelevanceBindingStub(new java.net.URL(RelevancePort_address), this);
                _stub.setPortName(getRelevancePortWSDDServiceName());
                return _stub;
            }
            if (UserManagementPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                UserManagementBindingStub _stub = new UserManagementBindingStub(new java.net.URL(UserManagementPort_address), this);
                _stub.setPortName(getUserManagementPortWSDDServiceName());
                return _stub;
            }
        } catch (java.lang.Throwable t) {
            throw new ServiceException(t);
        }
        // Reached when the class matches none of the three port types.
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /* For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    @SuppressWarnings("rawtypes")
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // With no port name, lookup falls back to the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        // Only the local part is compared, so the namespace is ignored: a QName in any namespace
        // with local part RelevancePort returns the relevance stub, and the interface argument is
        // not used in the three named branches, which can also return null.
        String inputPortName = portName.getLocalPart();
        if ("DashboardVariablePort".equals(inputPortName)) {
            return getDashboardVariablePort();
        } else if ("RelevancePort".equals(inputPortName)) {
            return getRelevancePort();
        } else if ("UserManagementPort".equals(inputPortName)) {
            return getUserManagementPort();
        } else {
            // For an unknown name, the stub is found by interface and then given the full QName as
            // its port name, replacing the name set in getPort(Class).
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    /**
     * A new QName is built on each call; QName equality compares namespace and local part, so
     * identity does not matter.
     */
    public QName getServiceName() {
        return new QName("http://schemas.bigfix.com/Relevance", "WebReportsService");
    }

    /**
     * Filled on the first getPorts call and reused afterwards; it holds three QNames in the
     * service's namespace.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        // Later calls return a fresh iterator over the same set, and HashSet iteration order is
        // unspecified.
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://schemas.bigfix.com/Relevance", "DashboardVariablePort"));
            ports.add(new QName("http://schemas.bigfix.com/Relevance", "RelevancePort"));
            ports.add(new QName("http://schemas.bigfix.com/Relevance", "UserManagementPort"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Matching is exact and case-sensitive; for example, "relevanceport" falls through to the
        // exception, and a known port's address is stored without validation.
        if ("DashboardVariablePort".equals(portName)) {
            setDashboardVariablePortEndpointAddress(address);
        } else if ("RelevancePort".equals(portName)) {
            setRelevancePortEndpointAddress(address);
        } else if ("UserManagementPort".equals(portName)) {
            setUserManagementPortEndpointAddress(address);
        } else {
            // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace is dropped, as in getPort(QName, Class), and a null portName throws
        // NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
