package com.ixnotor.semsources.sources.windowsbase.dcom;

/**
 * Simple factory pattern for constructing new instances of DComSession
 * instances. A factory instance encapsulates security credentials and
 * connection parameters that an operation or component may use to
 * communicate with a COM server.
 *
 */
public class DComSessionFactory {

	private final String _host;
	private final String _domain;
	private final String _user;
	private final String _pass;

	/**
	 * Holds the values only. No connection is made until a session created here is bound.
	 */
	public DComSessionFactory(String domain, String host, String username, String password){
		_domain = domain;
		_host=host;
		_user=username;
		_pass=password;
	}

	/**
	 * Create and return a new DCOM Session instance encapsulating the specified
     * server and windows-level authentication credentials.
	 * @return A DComSession instance which may be used for binding
     * remote DCOM server objects.
	 */
	public DComSession makeNewSession(){
		// Each call returns a separate, unbound session; sessions share nothing but the values
		// copied here.
		return new DComSession(_domain,_host,_user,_pass);
	}

	/**
	 * Create and return a new DCOM Session instance encapsulating the specified
	 * server and windows-level authentication credentials, though the new session
     * may be used to bind a different remote DCOM server (so long as it can use
     * the same credentials).
	 * @param host Name or IP address of remote DCOM server to bind in the newly-created
     * DCOM session
	 * @return A DComSession instance which may be used for binding
	 * remote DCOM server objects.
	 */
	public DComSession makeNewSession(String host){
		// Same domain and credentials, but with the given host.
		return new DComSession(_domain,host,_user,_pass);
	}
}
