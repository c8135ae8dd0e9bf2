/*
 * Checked exception the VMware API layer throws when it cannot connect, carrying a message and the
 * underlying cause.
 */
package com.ixnotor.semsources.sources.vmware.api;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class VMWareException extends Exception{

	private static final long serialVersionUID = 123424L;

	/**
	 * All three constructors pass message and cause to Exception unchanged.
	 */
	public VMWareException(String string, RemoteException e) {
		super(string, e);
	}

	public VMWareException(String string, MalformedURLException e){
		super(string,e);
	}
	
	public VMWareException(String string, Exception e) {
		super(string, e);
	}

	
}
