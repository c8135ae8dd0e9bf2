/*
 * Mutable settings holder for one remote stream, filled only through its setters with no
 * validation. It groups the remote connection (address, port, user, password, transfer protocol,
 * remote and local directories), the scheduling inputs (file filter, start time, recurrence,
 * run-on-save flags), the processing choices (preprocessor and event generator types, recursive)
 * and the log source identity. RemoteStreamHandler reads it during initialize to build its
 * preprocessor, event generator and JobScheduler. It then keeps reading it for file paths and
 * launch decisions. Fields left unset stay null, false or 0, and callers must cope with those
 * defaults.
 */
package com.ixnotor.semsources.sources.remote;

import com.ixnotor.sem.types.DeviceProtocol;
import com.ixnotor.semsources.sources.remote.eventgenerator.EventGeneratorType;
import com.ixnotor.semsources.sources.remote.preprocessor.PreprocessorType;
import com.ixnotor.semsources.sources.remote.transferprotocol.AvailableProtocols;

import java.net.InetAddress;

public class RemoteStreamConfig {

    // remote host parameters
    private InetAddress remoteHost = null;
    private int remotePort = 0;
    private String remoteUser = null;
    private String remotePass = null;
    /**
     * RemoteStreamHandler joins this with "/" and a reference's local file name, so "/data" and
     * "a.gz" give "/data/a.gz", the file it extracts from and later deletes.
     */
    private String localDir = null;
    private AvailableProtocols serviceProtocol;
    private String remoteDir;

    // remote stream parameters
    private String fileFilter;
    /**
     * When this is null, RemoteStreamHandler.waitForLaunchTime skips its scheduling loop entirely
     * and only sleeps 30 seconds before reporting whether the session should go on.
     */
    private String startTime;
    private String recurrence;
    /**
     * When true, the handler launches at once if the scheduler has not yet done its initial job or
     * judges runOnSaveHelper to have changed.
     */
    private boolean runOnSave;
    /**
     * Passed to the scheduler's runOnSaveHelperChanged on every wait-loop pass; it only matters
     * while runOnSave is true.
     */
    private boolean runOnSaveHelper;

    /**
     * initialize calls createInstance on this type; any failure there is reported as a
     * RemoteStreamException naming the type.
     */
    private PreprocessorType preProcessor;
    /**
     * Also instantiated in initialize and then initialized with this same config, session and
     * status proxy.
     */
    private EventGeneratorType eventGenerator;
    private boolean recursive;

    // log source parameters
    private String logSourceIdentifier;
    private DeviceProtocol protocol;
    private String folderSeparator;

	public boolean isRunOnSaveHelper() {
		return runOnSaveHelper;
	}

	public void setRunOnSaveHelper(boolean runOnSaveHelper) {
		this.runOnSaveHelper = runOnSaveHelper;
	}

	public boolean isRunOnSave() {
		return runOnSave;
	}

	public void setRunOnSave(boolean runOnSave) {
		this.runOnSave = runOnSave;
	}

	public DeviceProtocol getProtocol() {
		return protocol;
	}

	public void setProtocol(DeviceProtocol protocol) {
		this.protocol = protocol;
	}

	public String getLogSourceIdentifier() {
		return logSourceIdentifier;
	}

	public void setLogSourceIdentifier(String logSourceIdentifier) {
		this.logSourceIdentifier = logSourceIdentifier;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public InetAddress getRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(InetAddress remoteHost) {
		this.remoteHost = remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public String getRemoteUser() {
		return remoteUser;
	}

	public void setRemoteUser(String remoteUser) {
		this.remoteUser = remoteUser;
	}

	public String getRemotePass() {
		return remotePass;
	}

	public void setRemotePass(String remotePass) {
		this.remotePass = remotePass;
	}

	public String getLocalDir() {
		return localDir;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public AvailableProtocols getServiceProtocol() {
		return serviceProtocol;
	}

	public void setServiceProtocol(AvailableProtocols serviceProtocol) {
		this.serviceProtocol = serviceProtocol;
	}

	public String getRemoteDir() {
		return remoteDir;
	}

	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	public String getFileFilter() {
		return fileFilter;
	}

	public void setFileFilter(String fileFilter) {
		this.fileFilter = fileFilter;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(String recurrence) {
		this.recurrence = recurrence;
	}

	public PreprocessorType getPreProcessor() {
		return preProcessor;
	}

	public void setPreProcessor(PreprocessorType preProcessor) {
		this.preProcessor = preProcessor;
	}

	public EventGeneratorType getEventGenerator() {
		return eventGenerator;
	}

	public void setEventGenerator(EventGeneratorType eventGenerator) {
		this.eventGenerator = eventGenerator;
	}

	public String getFolderSeparator() {
		return folderSeparator;
	}

	public void setFolderSeparator(String folderSeparator) {
		this.folderSeparator = folderSeparator;
	}
}
