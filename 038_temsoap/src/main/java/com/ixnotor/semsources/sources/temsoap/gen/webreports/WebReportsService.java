/*
 * JAX-RPC service contract for three ports, each with an address getter and two factory methods:
 * one uses the service's stored address, the other takes an explicit URL. Both factories may throw
 * ServiceException.
 */
package com.ixnotor.semsources.sources.temsoap.gen.webreports;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface WebReportsService extends Service {
    public String getDashboardVariablePortAddress();

    public DashboardVariablePortType getDashboardVariablePort() throws ServiceException;

    public DashboardVariablePortType getDashboardVariablePort(URL portAddress) throws ServiceException;

    public String getRelevancePortAddress();

    public RelevancePortType getRelevancePort() throws ServiceException;

    public RelevancePortType getRelevancePort(URL portAddress) throws ServiceException;

    public String getUserManagementPortAddress();

    public UserManagementPortType getUserManagementPort() throws ServiceException;

    public UserManagementPortType getUserManagementPort(URL portAddress) throws ServiceException;
}
