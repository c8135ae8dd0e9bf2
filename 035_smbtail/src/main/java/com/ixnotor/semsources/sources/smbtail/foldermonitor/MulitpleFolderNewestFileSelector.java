/*
 * Keeps one remembered newest file for each parent folder on top of NewestFileSelector. Before
 * each select it loads that folder's remembered file into the inherited state and lets the
 * inherited select decide. When the file is selected, it is stored as that folder's newest.
 */
package com.ixnotor.semsources.sources.smbtail.foldermonitor;

import com.ixnotor.frameworks.core.FrameworksContext;
import com.ixnotor.frameworks.logging.ILogger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * If multiple base folders are being seeded into one selector, you'll encounter a problem
 * since they will share the one newestFile.  This class will maintain a newest file per folder
 *
 */
public class MulitpleFolderNewestFileSelector extends NewestFileSelector {

	/**
	 * Keyed by the value of getParentFolder, so files in different folders never share an entry; a
	 * folder not seen yet yields null.
	 */
	private Map<String, IFilesystemObject> newestFilePerDir = new HashMap<String,IFilesystemObject>(); 

	private final static ILogger logger = FrameworksContext.getInstance().getLogger(MulitpleFolderNewestFileSelector.class);
	
	public MulitpleFolderNewestFileSelector(String pattern) {
		this(pattern, null);
	}

	public MulitpleFolderNewestFileSelector(String pattern,
			Comparator<IFilesystemObject> comparator) {
		super(pattern, comparator);
	}
	
	protected IFilesystemObject getNewestFileForDir(String dirname) {
		return newestFilePerDir.get(dirname);
	}
	
	protected void putNewestFileForDir(String dirname, IFilesystemObject file) {
		newestFilePerDir.put(dirname,file);
	}

	@Override
	public boolean select(IFilesystemObject file) {
		String parentName = file.getParentFolder();
		IFilesystemObject newest = getNewestFileForDir(parentName);
		// Replaces the inherited newest file on every call, so a value stored while judging one
		// folder's file is overwritten before a file from another folder is judged.
		setNewestFile(newest);
		boolean selected = super.select(file);
		if (selected) {
			putNewestFileForDir(parentName, file);
		}
		if (logger.isDebugEnabled()) {
			if (selected) {
				logger.debug("select - file selected: " + file.getName());		
			} else {
				logger.debug("select - file NOT selected: " + file.getName());	
			}
		}
		
		return selected;
	}
}
